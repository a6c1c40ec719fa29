/* Stand-in for the older Baidu mobads ad SDK (com.baidu.mobads): no network; shows a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
