package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
    public void theDownloadOffersVipButtonAndTheShelfsSignInOpenTheVipAndWelfarePagesFromTheServer() throws Exception {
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
        View offer = ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag)).requireView();
        assertEquals("开通会员无限下载 ", ((TextView) offer.findViewById(R.id.tv_button_desc)).getText().toString());
        offer.findViewById(R.id.v_button).performClick();
        loadsTheServersPage(shadowOf(book).getNextStartedActivity(), "/privilegeVIP");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sign = main.findViewById(R.id.book_shelf_sign_button);
        ScreenWait.until("the shelf's sign-in bar", () -> sign.isShown() && "去签到".contentEquals(sign.getText()));
        main.findViewById(R.id.book_shelf_sign_view).performClick();
        ScreenWait.savePng(loadsTheServersPage(shadowOf(main).getNextStartedActivity(), "/benefit").getWindow().getDecorView(), "benefit");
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
