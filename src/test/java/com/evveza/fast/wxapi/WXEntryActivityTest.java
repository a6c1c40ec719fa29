/*
 * Builds the intent WeChat delivers after an approved login, checks that the app's package-named
 * entry resolves to WXEntryActivity, and runs it. WXEntryActivity must finish at once, while
 * AccountManagerActivity, built before the answer, sends the code to the server and shows its
 * bound-account options. The server's hit count for the WeChat login path is read before and
 * polled after, so earlier calls in the same run do not matter.
 */
package com.evveza.fast.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ui.user.account.AccountManagerActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * What WeChat sends back after the user allowed the login: the answer's bundle, addressed to
     * <package>.wxapi.WXEntryActivity and signed as the OpenSDK checks it.
     */
    private static Intent wechatAnswer(Application app, BaseResp resp) {
        Bundle bundle = new Bundle();
        // resp writes its fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        String content = "";
        // content, sdkVersion and wechat each go into their own extra and into the checksum call
        // below, so any change must keep both uses equal.
        int sdkVersion = 638058496;
        String wechat = "com.tencent.mm";
        return new Intent()
                .setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
    }

    @Test
    public void aWechatLoginCodeReachesTheAccountScreenWhichSignsInWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Hits before the answer, so the wait below looks for exactly one more call.
        int logins = TestEvveZaApplication.SERVER.hits("/goway/uc/app/user/login/loginByWechatCode");

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code-1";
        resp.state = "account_manager_wechat_login";
        Intent answer = wechatAnswer(app, resp);
        ActivityInfo entry = app.getPackageManager().getActivityInfo(answer.getComponent(), 0);
        // targetActivity is set only for an activity alias, so this proves the manifest maps the
        // package-named entry onto WXEntryActivity in this package.
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry activity must already have called finish by the end of setup, before any
        // server reply.
        assertTrue(activity.isFinishing());
        // The login call is counted on the server; the screen that acts on it is the
        // AccountManagerActivity built above, since WXEntryActivity has already finished.
        ScreenWait.until("the account screen signs in with the code", () ->
                TestEvveZaApplication.SERVER.hits("/goway/uc/app/user/login/loginByWechatCode") == logins + 1);
        ScreenWait.until("the bound account's options show", () ->
                account.findViewById(R.id.g_account_manager).getVisibility() == View.VISIBLE);
    }
}
