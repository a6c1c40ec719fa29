package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.user.account.LoginActivity;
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
}
