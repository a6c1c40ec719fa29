package ads.sdk.core.download.web.view.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.evveza.adreader.service.ad.common.DownService;

/**
 * What the ad landing page (AdWebViewActivity) hands on: app links leave the WebView, APK
 * downloads go to the download service, and the WebView is torn down with the page.
 */
public class AdWebHelper {
    private static int apkRequestCode = 2001;

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Web pages stay in the WebView (false). Any other scheme (an app's deep link, a market link)
     * is opened by the app that handles it; true means the WebView must not load it.
     */
    public static boolean interceptUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void startApkDownload(Activity activity, String url) {
        String name = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        DownService.startDownload(activity, url, name, apkRequestCode++);
    }
}
