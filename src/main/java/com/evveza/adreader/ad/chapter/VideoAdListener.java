/*
 * Callback contract for video ad slots; here RewardVideoAd2 calls completion, show and error, and
 * VipVideoAd calls completion.
 */
package com.evveza.adreader.ad.chapter;

import android.content.Context;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;

public interface VideoAdListener {

    void onVideoCompleted(Context context, AdContent content);

    void onVideoSkipped(Context context, AdContent content);

    void onVideoShow(Context context, AdContent content);

    void onVideoError(AdContent content);

    void adConfLoaded(AdContentList list);

    void adClosed(AdContent content);
}
