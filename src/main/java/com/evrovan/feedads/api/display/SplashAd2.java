/*
 * Collects splash settings (whether skipping is allowed, countdown, custom skip view, download
 * listener) and builds one AdTrackingView from them the first time the app asks for the view.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.api.view.AdTrackingView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class SplashAd2 implements SGSplashAd {
  private Context context;

  private boolean canSkip = true;
  private static final int MIN_COUNTDOWN = 3;
  private static final int MAX_COUNTDOWN = 5;
  private int countDownTime = MAX_COUNTDOWN;
  private AdInfoList adInfoList;
  private SGAppDownloadListener downloadListener;
  private AdTrackingView splashView;
  private View skipView = null;

  public SplashAd2(AdInfoList adInfoList, Context context) {
    this.context = context;
    this.adInfoList = adInfoList;
  }

  @Override
  public View getSGSplashView(AdInteractionListener listener) {
    // Settings are applied only when the view is first built; later calls to setCanSkip,
    // setCountDownTime or setSkipView do not reach an existing view.
    if (splashView == null) {
      splashView = new AdTrackingView(context);
      splashView.setCountDownTime(countDownTime);
      splashView.setSgAdBaseInteractionListener(listener);
      splashView.cancelable(canSkip);
      if (skipView != null) {
        splashView.setSkipView(skipView);
      }

      if (downloadListener != null) {
        splashView.setSgAppDownloadListener(downloadListener);
      }
      splashView.setAdData(adInfoList);
    }
    return splashView;
  }

  @Override
  public SGSplashAd setCanSkip(boolean skip) {
    canSkip = skip;
    return this;
  }

  @Override
  public SGSplashAd setCountDownTime(int second) {
    // Values outside 3 to 5 become 5; for example, 2 or 10 give 5, while 4 stays 4.
    if (second < MIN_COUNTDOWN || second > MAX_COUNTDOWN) {
      second = MAX_COUNTDOWN;
    }
    this.countDownTime = second;
    return this;
  }

  @Override
  public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
    this.downloadListener = downloadListener;
    // Also pushed to a view that is already built, so this listener works whether it is set before
    // or after getSGSplashView.
    if (splashView != null) {
      splashView.setSgAppDownloadListener(downloadListener);
    }
  }

  @Override
  public SGSplashAd setSkipView(View skipView) {
    this.skipView = skipView;
    return this;
  }
}
