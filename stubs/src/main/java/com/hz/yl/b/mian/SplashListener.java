/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b.mian;

public interface SplashListener {
    void onPresent();

    void onNoAD(String reason);

    void OnClicked();
}
