package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;

import com.evveza.adreader.service.api.action.ActionUrl;

/**
 * The welfare (benefit) page: sign-in, coin tasks and cash-out, a full-screen web page opened from
 * the shelf's sign-in bar and benefit icon, the profile tab and the account screen.
 */
public class BenefitActivity extends WebViewActivity {

    private static final String BENEFIT_URL = ActionUrl.URL_BENEFIT + "?YYFullScreen=1";

    /**
     * trace is the report key of the click that opened the page.
     */
    public static void startBenefitActivity(Activity activity, String trace) {
        if (activity == null) {
            return;
        }
        activity.startActivity(buildIntent(activity, trace));
    }

    /**
     * As startBenefitActivity, for a result to the opening screen.
     */
    public static void showForResult(Activity activity, int requestCode, String key) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(buildIntent(activity, key), requestCode);
    }

    private static Intent buildIntent(Activity activity, String trace) {
        Intent intent = new Intent(activity, BenefitActivity.class);
        intent.putExtra("url", BENEFIT_URL);
        intent.putExtra("from", "benefit");
        intent.putExtra("trace", trace);
        return intent;
    }
}
