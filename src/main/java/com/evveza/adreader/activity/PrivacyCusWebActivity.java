/*
 * Shows one local page (a user agreement or the privacy policy) in a WebView under a title bar,
 * with the URL and title taken from the starting intent. The back key steps back through the
 * page's own history before it closes the screen, and the WebView is destroyed together with the
 * activity.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evveza.adreader.R;

/**
 * The user agreement and privacy policy pages, opened from the consent dialogs before the user has
 * agreed: a plain page of the app's assets (file:///android_asset/html/...) under a title bar.
 */
public class PrivacyCusWebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    public static void startPrivacyCusWebActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, PrivacyCusWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);
        ((TextView) findViewById(R.id.top_bar_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.top_bar_l_button).setOnClickListener(v -> finish());
        webView = findViewById(R.id.privacy_web_view);
        // With a WebViewClient set, links followed from the page load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, and only the first page lets the screen close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
