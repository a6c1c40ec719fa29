/* Stand-in for the Alipay SDK (com.alipay.sdk): no payment is made; every pay answers "cancelled by the user" (unpaid). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Result status of a payment the user cancelled. */
    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers at once, unpaid: resultStatus STATUS_CANCELLED, an empty result, and a memo saying why. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "cancelled: no payment service");
        return result;
    }
}
