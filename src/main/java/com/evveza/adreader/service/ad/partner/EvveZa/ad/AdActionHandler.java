/*
 * Fetches one ad by its code, reports show and click tracking URLs, and opens whatever the ad
 * points to when it is clicked. fetchAd signs the request URL, sends it through the shared
 * HttpClient and parses the JSON reply with Gson into EvveZaAdBean. Successful data is handed to
 * AdFetchCallback on the UI thread. Failures are reported on the thread where they occur.
 * onAdClick first passes ClickThrottle, then fires the click report, then calls openAdTarget.
 * openAdTarget tries a deep link first, then a page URL, then an APK download. Tracking requests
 * are fire-and-forget and their results are never seen by callers.
 */
package com.evveza.adreader.service.ad.partner.EvveZa.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.EvveZaAdBean;
import com.evveza.adreader.service.ad.common.DownService;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.net.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  广告点击事件处理类
 */
public class AdActionHandler {
    /**
     * Used to sign the fetch URL, to post results with runOnUiThread and to open the ad target, so
     * it should be an Activity for clicks and successful fetches to have any effect.
     */
    private Context context;
    /**
     * Static, so it is shared by all handlers in the process: each download started gets the
     * current value (first 1001, then 1002, and so on).
     */
    private static int apkRequestCode = 1001;

    /**
     * Only the context is kept; the ad code has to be passed again to fetchAd.
     */
    public AdActionHandler( Context context, String pid, String adCode) {
        this.context = context;
    }

    /**
     * Works only with an Activity context. A deep link wins and ends the method if startActivity
     * succeeds. If startActivity throws, for example because nothing handles the URI, it falls
     * through to the page URL. A gotoUrl equal to apkUrl is treated as a download instead of a
     * page.
     */
    public static void openAdTarget(Context context, EvveZaAdBean.DataBean bean) {
        if (bean == null || (!(context instanceof Activity)))
            return;
        String gotoUrl = bean.getGotoUrl();
        String deeplinkUrl = bean.getDeepLinkUrl();
        String downloadUrl = bean.getApkUrl();
        String downloadName = bean.getTitle();
        // 深度唤端
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri url = Uri.parse(deeplinkUrl);
                // Needed so the external app opens in its own task rather than on top of this
                // app's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(url);
                context.startActivity(intent);
                return;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // 使用activity跳转
        if (!TextUtils.isEmpty(gotoUrl) && !gotoUrl.equals(downloadUrl)) {
            Activity act = (Activity) context;
            AppHelper.openUrl(act, gotoUrl, bean.getTitle(), "");
            // MainActivity is never finished here; any other Activity is finished only when the
            // target is an in-app tab link.
            if (context instanceof MainActivity){
                return;
            }
            if (gotoUrl.contains("evveza://tab")) {
                act.finish();
            }
        }
        //使用下载框架
        else if (!TextUtils.isEmpty(downloadUrl)) {
            // Uses the application instance so the download is not tied to the Activity that was
            // clicked.
            DownService.startDownload(EvveZaApplication.getInstance(), downloadUrl, downloadName, apkRequestCode);
            apkRequestCode++;
        }
    }

    /**
     * Sends an asynchronous GET and ignores failures; reading the body with string() fully
     * consumes it and closes the response.
     */
    private void sendTrackingRequest(String reportUrl) {
        Request request = new Request.Builder().url(reportUrl).get().build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }

    /**
     * bean must be non-null; an empty show URL is skipped silently.
     */
    public void reportShow(EvveZaAdBean.DataBean bean) {
        String showReport = bean.getShowReport();
        if (!TextUtils.isEmpty(showReport)) {
            sendTrackingRequest(showReport);
        }
    }

    /**
     *  接口请求广告
     *  @param adCode 广告码
     */
    public void fetchAd(String adCode, AdFetchCallback callback) {
        String rootUrl = "https://ads.reader-service.example/api/ad/info/get?code=";
        String mUrl = rootUrl + adCode;
        // The plain code URL is passed through ActionUrl.signUrl before the request is built.
        String url = ActionUrl.signUrl(context, mUrl);
        // Request.Builder throws on a malformed URL; that failure is reported through onAdFail
        // straight away on the caller's thread.
        try {
            Request request = new Request.Builder().url(url).get().build();
            HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls this on its background thread, so the callback must not touch
                    // views here.
                    callback.onAdFail(-1, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    try {
                        // A body that is not valid JSON throws inside Gson and ends in the catch
                        // below with the parser's message.
                        EvveZaAdBean adResponse = new Gson().fromJson(responseBody, EvveZaAdBean.class);
                        if (adResponse == null || adResponse.getData() == null) {
                            callback.onAdFail(-1, "ad error");
                        } else if (context instanceof Activity) {
                            Activity activity = (Activity) context;

                            activity.runOnUiThread(() -> {
                                callback.onAdReady(adResponse.getData());
                            });
                        }
                    } catch (Exception e){
                        callback.onAdFail(-1, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            callback.onAdFail(-1, e.getMessage());
        }

    }

    /**
     *  广告请求回调
     */
    public interface AdFetchCallback {
        /**
         *  fetchAd 成功并返回广告数据
         */
        void onAdReady(EvveZaAdBean.DataBean bean);
        /**
         *  fetchAd 失败
         */
        void onAdFail(int code, String msg);
    }

    /**
     *  广告点击事件上报
     */
    public void onAdClick(EvveZaAdBean.DataBean bean) {
        // A fast repeat click returns before both the click report and the navigation.
        if (ClickThrottle.isFastClick())
            return;
        String clickUrl = bean.getClickReport();
        if (!TextUtils.isEmpty(clickUrl)) {
            sendTrackingRequest(clickUrl);
        }
        openAdTarget(context, bean);
    }
}
