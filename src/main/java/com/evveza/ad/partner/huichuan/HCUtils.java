/*
 * Static helpers that read type, image, price, id, validity and expiry fields from the partner
 * SDK's native, rewarded-video and splash ads. They also translate internal bidding loss reasons
 * into SDK codes. Most helpers return a fixed default for a null ad, and isSpecialCreateType
 * requires a non-null one.
 */
package com.evveza.ad.partner.huichuan;

import android.text.TextUtils;

import core.sdk.metrics.network.weight.NetworkMetrics;

import com.noah.api.NativeAd;
import com.noah.api.RewardedVideoAd;
import com.noah.api.SplashAd;
import com.noah.common.Image;

import java.util.ArrayList;
import java.util.List;

public class HCUtils {

    /**
     * Returns 12 for app ads, 10 for other ads and 0 for a null ad.
     */
    public static int getAdType(NativeAd nativeAd) {
        if (nativeAd == null) {
            return 0;
        }
        NativeAd.NativeAssets adAssets = nativeAd.getAdAssets();
        if (adAssets.isAppAd()) {
            return 12;
        }
        return 10;
    }

    /**
     * When both the single cover and the first entry of the covers list have non-empty URLs, the
     * covers entry wins. If neither yields a URL, the result is null rather than an empty list; a
     * null ad gives an empty list.
     */
    public static List<String> getCoverUrls(NativeAd nativeAd) {
        if (nativeAd == null) {
            return new ArrayList<>();
        }

        List<String> imgList = null;
        NativeAd.NativeAssets adAssets = nativeAd.getAdAssets();

        if (adAssets.getCover() != null) {
            String imgUrl = adAssets.getCover().getUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                List<String> temp = new ArrayList<String>(){{add(imgUrl);}};
                imgList = temp;
            }
        }

        if (adAssets.getCovers() != null && !adAssets.getCovers().isEmpty()
                && adAssets.getCovers().get(0) != null) {
            String imgUrl = adAssets.getCovers().get(0).getUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                List<String> temp = new ArrayList<String>(){{add(imgUrl);}};
                imgList = temp;
            }
        }

        return imgList;
    }

    /**
     * 根据CP获取权重
     * @param cp 广告CP
     * @return 具体权重值
     */
    private static float getCpWeight(String cp) {
        float weightFloat = NetworkMetrics.getWeight(cp);
        // A weight of exactly 0 from NetworkMetrics is replaced by 1.
        return weightFloat == 0f ? 1f : weightFloat;
    }

    /**
     * 获取广告价格
     * @param nativeAd 原生广告对象
     * @return 价格
     */
    public static int getPrice2(NativeAd nativeAd) {
        if (nativeAd == null) {
            return 0;
        }
        // The int cast drops any fractional part of the price, e.g. 12.9 becomes 12.
        return (int) nativeAd.getAdAssets().getPrice();
    }

    public static String getAdId(NativeAd nativeAd) {
        if (nativeAd == null) {
            return "";
        }
        String adid = nativeAd.getAdId();
        String adString= "";
        try {
            // String.valueOf turns a null id into the text "null", not an empty string.
            adString = String.valueOf(adid);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return adString;
    }

    public static int getRewardedPrice(RewardedVideoAd rewardedVideoAd) {
        if (rewardedVideoAd == null) {
            return 0;
        }
        return (int)rewardedVideoAd.getPrice();
    }

    public static int getSplashPrice(SplashAd splashAd) {
        if (splashAd == null) {
            return 0;
        }
        return (int)splashAd.getPrice();
    }

    public static String getIconUrl(NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }
        Image icon = nativeAd.getAdAssets().getIcon();
        if(icon != null)return icon.getUrl();
        return null;
    }

    public static boolean isAdValid(NativeAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        return nativeAd.getAdAssets().isValid();
    }

    public static boolean isSpecialCreateType(NativeAd nativeAd) {
        // nativeAd must be non-null, because this method does not guard against null.
        NativeAd.NativeAssets adAssets = nativeAd.getAdAssets();
        int createType = adAssets.getCreateType();
        return (createType == 5 || createType == 9);
    }

    public static long getExpiredTime2(NativeAd nativeAd) {
        if (nativeAd == null) {
            // A null ad falls back to the fixed value 2700000.
            return 2700000L;
        }
        return nativeAd.getAdAssets().getExpiredTime();
    }

    public static int resolveEcpm(int ecpm, final int offerEcpm, final int price, final String cp) {
        // Returns ecpm unchanged; offerEcpm, price and cp do not affect the result.
        return ecpm;
    }

    public static int getBiddingType(NativeAd nativeAd) {
        if(nativeAd == null) {
            return 0;
        }
        // Any non-null ad gives 2 and a null ad gives 0.
        return 2;
    }

    /**
     * 将内部的竞价失败原因码转换为SDK的失败原因码
     */
    public static int mapLossReason(int reason) {
        // Maps 0 to 2 and 4 to 1; every other reason maps to 5, e.g. 3 gives 5.
        int lossReason = 5;
        if(reason == 0) {
            lossReason = 2;
        } else if(reason == 4) {
            lossReason = 1;
        }
        return lossReason;
    }

}
