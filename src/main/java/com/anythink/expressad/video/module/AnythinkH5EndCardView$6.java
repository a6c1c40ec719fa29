/*
 * Forwards feedback-alert status changes from the end card to the page in its web view. Each
 * callback builds a small JSON object, Base64-encodes its text and fires the same
 * "onFeedbackAlertStatusNotify" JS event. The callbacks differ only in the status number they
 * report.
 */
package com.anythink.expressad.video.module;

import android.util.Base64;

import com.anythink.core.common.base.SdkCore;
import com.anythink.expressad.atsignalcommon.windvane.JsEventSender;
import com.anythink.expressad.foundation.feedback.FeedbackAlertListener;
import com.anythink.expressad.foundation.helper.LogUtil;

import org.json.JSONObject;

final class AnythinkH5EndCardView$6 implements FeedbackAlertListener {
    /**
     * Owning end card; its webView field is the target of every event fired here.
     */
    final /* synthetic */ AnythinkH5EndCardView endCardView;

    AnythinkH5EndCardView$6(AnythinkH5EndCardView endCardView) {
        this.endCardView = endCardView;
    }

    @Override
    public final void notifyFeedbackAlertStatusOne() {
        String base64feedback = "";
        try {
            JSONObject alertStatusObj = new JSONObject();
            // With no current SdkCore object the status key is skipped, so the page receives an
            // empty JSON object "{}".
            if (SdkCore.getInstance().getCurrent() != null) {
                alertStatusObj.put("status", 1);
            }
            base64feedback = alertStatusObj.toString();
        } catch (Throwable e) {
            LogUtil.error("AnythinkBaseView", e.getMessage(), e);
        }
        // Flag 2 is Base64.NO_WRAP, keeping the string on one line for the JS call; if JSON
        // building failed, the empty fallback string is still encoded and sent.
        base64feedback = Base64.encodeToString(base64feedback.getBytes(), 2);
        JsEventSender.getInstance();
        JsEventSender.fireEvent(this.endCardView.webView, "onFeedbackAlertStatusNotify", base64feedback);
    }

    @Override
    public final void notifyFeedbackAlertStatusTwo() {
        String base64feedback = "";
        try {
            JSONObject alertStatusObj = new JSONObject();
            if (SdkCore.getInstance().getCurrent() != null) {
                alertStatusObj.put("status", 2);
            }
            base64feedback = alertStatusObj.toString();
        } catch (Throwable e) {
            LogUtil.error("AnythinkBaseView", e.getMessage(), e);
        }
        base64feedback = Base64.encodeToString(base64feedback.getBytes(), 2);
        JsEventSender.getInstance();
        JsEventSender.fireEvent(this.endCardView.webView, "onFeedbackAlertStatusNotify", base64feedback);
    }

    /**
     * Reports the same status 2 as notifyFeedbackAlertStatusTwo, so the page cannot tell the two
     * calls apart.
     */
    @Override
    public final void notifyFeedbackAlertStatusTwoAgain() {
        String base64feedback = "";
        try {
            JSONObject alertStatusObj = new JSONObject();
            if (SdkCore.getInstance().getCurrent() != null) {
                alertStatusObj.put("status", 2);
            }
            base64feedback = alertStatusObj.toString();
        } catch (Throwable e) {
            LogUtil.error("AnythinkBaseView", e.getMessage(), e);
        }
        base64feedback = Base64.encodeToString(base64feedback.getBytes(), 2);
        JsEventSender.getInstance();
        JsEventSender.fireEvent(this.endCardView.webView, "onFeedbackAlertStatusNotify", base64feedback);
    }
}
