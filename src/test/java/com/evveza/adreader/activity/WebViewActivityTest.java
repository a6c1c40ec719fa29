package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;
import com.evveza.adreader.view.webview.WebViewAdState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void agreementPageLoadsFromTheServerAndItsBridgeCloseClosesIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.launchLogin(host);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.tv_agreement).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        WebView web = page.findViewById(R.id.wb_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(TestEvveZaApplication.SERVER.baseUrl() + "/appProtocol.html?protocolType=2&YYFullScreen=1", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("YYApp.close()"));
        }

        // What the page's script does on its close button.
        ((WebViewAdState) shadowOf(web).getJavascriptInterface("YYApp")).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDownloadOffersVipButtonAndTheShelfsSignInOpenTheVipAndWelfarePagesFromTheServerAndTheOffersCloseClosesIt() throws Exception {
        // Robolectric's default graphics decode a cover without pixels, on which the detail header's palette finds
        // no colour: the covers stay away, as when they fail to load
        TestEvveZaApplication.SERVER.refuse("/covers/");
        // The app, started a second time, reads its config (the download offer's texts among it) from the server.
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        ScreenWait.until("the app's config", () -> AppInfoHolder.getInstance().getAppBasicInfo() != null);

        Intent detail = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        View download = book.findViewById(R.id.btn_right);
        ScreenWait.until("the detail's download button", download::hasOnClickListeners);
        download.performClick();
        ScreenWait.until("the download offer", () -> book.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag) != null);
        Dialog offer = ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag)).requireDialog();
        View window = offer.getWindow().getDecorView();
        assertEquals("开通会员无限下载 ", ((TextView) window.findViewById(R.id.tv_button_desc)).getText().toString());
        ScreenWait.savePng(book.getWindow().getDecorView(), "detail-download-offer", window);
        // the VIP words are the button a finger finds; the close mark closes the offer
        ScreenWait.tap(window, "开通会员无限下载 ");
        loadsTheServersPage(shadowOf(book).getNextStartedActivity(), "/privilegeVIP");
        ScreenWait.tap(window, "×");
        assertFalse(offer.isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sign = main.findViewById(R.id.book_shelf_sign_button);
        ScreenWait.until("the shelf's sign-in bar", () -> sign.isShown() && "去签到".contentEquals(sign.getText()));
        main.findViewById(R.id.book_shelf_sign_view).performClick();
        ScreenWait.savePng(loadsTheServersPage(shadowOf(main).getNextStartedActivity(), "/benefit").getWindow().getDecorView(), "benefit");
    }

    /**
     * What the welfare page's script asks for, each dialog-wide: the sign-in reward, whose claim plays the sign-in
     * video and, back on the page, shows the coins it paid; the sign-in streak, whose button does the same; the lottery
     * result, which 知道了 closes.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theWelfarePagesDialogsAreDialogWideAndTheirButtonsDoTheirJobs() throws Exception {
        ActivityController<? extends WebViewActivity> page = welfarePage();
        WebViewAdState bridge = bridgeOf(page.get());

        bridge.showSignReward("20", "40", "daily", "onSigned");
        // the dialog queue shows what came in within 160 ms
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        paysAfterTheVideo(page, buttonOf(page.get(), "tag_welfare_sign", R.id.welfard_dialog_reward, "welfare-sign-reward"), "+40金币");
        bridge.showSignInDays(3, 20, "daily", "onSigned");
        paysAfterTheVideo(page, buttonOf(page.get(), "dialog_app_welfare", R.id.app_welfare_dialog_ad_btn0, "welfare-sign-days"), "+20金币");
        bridge.showLotteryResult("88金币");
        buttonOf(page.get(), "dialog_lottery_result", R.id.app_lottery_dialog_ad_btn0, "welfare-lottery").performClick();
        ScreenWait.until("the lottery result closes", () -> page.get().getSupportFragmentManager().findFragmentByTag("dialog_lottery_result") == null);
    }

    /**
     * The welfare page's coins for ad-free days: with no coins its 确定 gets the server's 金币不足; with 150 the server
     * takes 100 for the 3 days, and the page hears it went through.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theWelfarePagesExchangeOfCoinsForAdFreeDaysExchangesWhatTheServerHolds() throws Exception {
        WebViewActivity page = welfarePage().get();
        WebView web = page.findViewById(R.id.wb_webview);
        for (int coins : new int[]{0, 150}) {
            TestEvveZaApplication.SERVER.setCoins(coins);
            bridgeOf(page).exchangeVip(false, 100, 3, 1, 1, "welfare", "onExchanged");
            View sure = buttonOf(page, "dialog_exchange_vip", R.id.module_dialog_exchange_sure, "welfare-exchange-vip");
            assertEquals("使用100金币兑换3天免广告，是否兑换？", ((TextView) sure.getRootView().findViewById(R.id.module_dialog_exchange_notice)).getText().toString());
            ScreenWait.tap(sure);
            String answer = "javascript:onExchanged(" + (coins < 100 ? 1 : 0) + ")";
            ScreenWait.until(answer, () -> answer.equals(shadowOf(web).getLastLoadedUrl())
                    && page.getSupportFragmentManager().findFragmentByTag("dialog_exchange_vip") == null);
        }
        assertEquals("金币不足", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.module_view_toast_message)).getText().toString());
    }

    /** The welfare page's login tip: 登录 starts the login. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theWelfarePagesLoginTipsLoginStartsTheLogin() throws Exception {
        WebViewActivity page = welfarePage().get();
        bridgeOf(page).showWelfareLogin();
        // the dialog queue shows what came in within 160 ms
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ScreenWait.tap(buttonOf(page, "tag_welfare_login_tip", R.id.dialog_benefit_login, "welfare-login-tip"));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A login tip the page asks for while the app is in the background cannot show; asked for back on the page, it shows. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theWelfarePagesLoginTipShowsBackOnThePageAfterOneAskedForInTheBackground() throws Exception {
        ActivityController<? extends WebViewActivity> page = welfarePage();
        page.pause().stop();
        bridgeOf(page.get()).showWelfareLogin();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        page.restart().resume();
        bridgeOf(page.get()).showWelfareLogin();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ScreenWait.tap(buttonOf(page.get(), "tag_welfare_login_tip", R.id.dialog_benefit_login, "welfare-login-tip-again"));
        assertEquals(LoginActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The welfare page, opened from the shelf's sign-in bar of the app started a second time. */
    private static ActivityController<? extends WebViewActivity> welfarePage() throws Exception {
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        ScreenWait.until("the app's config", () -> AppInfoHolder.getInstance().getAppBasicInfo() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sign = main.findViewById(R.id.book_shelf_sign_button);
        ScreenWait.until("the shelf's sign-in bar", () -> sign.isShown() && "去签到".contentEquals(sign.getText()));
        main.findViewById(R.id.book_shelf_sign_view).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(WebViewActivity.class), started).setup();
    }

    /** What the page's script calls as YYApp. */
    private static WebViewAdState bridgeOf(WebViewActivity page) {
        return (WebViewAdState) shadowOf((WebView) page.findViewById(R.id.wb_webview)).getJavascriptInterface("YYApp");
    }

    /** A button of the dialog under the tag, once the dialog is 280 dp wide and the button inside it. */
    private static View buttonOf(FragmentActivity activity, String tag, int id, String png) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        ScreenWait.until(tag, () -> fragments.findFragmentByTag(tag) != null
                && ((DialogFragment) fragments.findFragmentByTag(tag)).requireDialog().getWindow().getDecorView().getWidth() > 0);
        View window = ((DialogFragment) fragments.findFragmentByTag(tag)).requireDialog().getWindow().getDecorView();
        assertEquals(280 * window.getResources().getDisplayMetrics().density, window.getWidth(), 1);
        View button = window.findViewById(id);
        Rect shown = new Rect();
        assertTrue(tag, button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth() && shown.height() == button.getHeight());
        ScreenWait.savePng(activity.getWindow().getDecorView(), png, window);
        return button;
    }

    /**
     * Taps the button: its dialog closes and the sign-in video plays; closed, the video leaves the page (its own
     * screen on a device, paused and resumed here), which shows the coins paid and closes that dialog again.
     */
    private static void paysAfterTheVideo(ActivityController<? extends WebViewActivity> page, View button, String coins) {
        button.performClick();
        // the stand-in ad network's video: a full-screen placeholder titled "Ad <slot id>"
        ScreenWait.until("the sign-in video", () -> ShadowDialog.getLatestDialog().isShowing()
                && ScreenWait.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ad "));
        ShadowDialog.getLatestDialog().dismiss();
        ScreenWait.until("the video reports its end", () -> WebViewAdState.rewardClosed);
        page.pause().resume();
        View close = buttonOf(page.get(), "dialog_app_welfare", R.id.app_welfare_dialog_close, "welfare-sign-paid");
        assertEquals(coins, ((TextView) close.getRootView().findViewById(R.id.app_welfare_dialog_gold)).getText().toString());
        close.performClick();
        ScreenWait.until("the coins' dialog closes", () -> page.get().getSupportFragmentManager().findFragmentByTag("dialog_app_welfare") == null);
    }

    /** Starts the web page the intent names and checks that it loads the server's page at the path. */
    private static WebViewActivity loadsTheServersPage(Intent started, String path) throws Exception {
        Class<? extends WebViewActivity> type = Class.forName(started.getComponent().getClassName()).asSubclass(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(type, started).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wb_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestEvveZaApplication.SERVER.baseUrl() + path + "?"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("YYApp.close()"));
        }
        return page;
    }
}
