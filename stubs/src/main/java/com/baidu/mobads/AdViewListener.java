/* Stand-in for the older Baidu mobads ad SDK (com.baidu.mobads): no network; shows a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
