/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
