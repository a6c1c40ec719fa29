/*
 * Fetches a sized ad for a placement, parses the JSON into an EvveZaAdBean and renders it through
 * AdManager. loadAd signs the URL and enqueues the request. It checks the body and the bean, then
 * switches to the UI thread. There fillAndShow copies fields into the AdContent, applies size
 * settings, requests views and passes them to bindViews for show and click reporting. Failures
 * reach AdManager.onShowError with code 1, except errors while building the request. The context
 * must be an Activity.
 */
package com.evveza.adreader.ad.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.ad.report.CrashReporter;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.EvveZaAdBean;
import com.evveza.adreader.service.ad.partner.EvveZa.ad.AdActionHandler;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.util.net.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SizedAdInfoHelper {
    /**
     * A fire-and-forget GET for a report URL. A failure is ignored.
     */
    private static void sendReport(String url) {
        Request request = new Request.Builder().url(url).get().build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Closing the response frees the connection without reading the body.
                response.close();
            }
        });
    }

    /**
     * Unlike AdInfoHelper.bindViews, no render notification is sent here. A null or empty array
     * skips everything. Otherwise the show report is sent once per call and each view gets a click
     * listener that replaces any earlier one.
     */
    private static void bindViews(Context context, AdContent adContent, EvveZaAdBean bean, View[] showViews) {
        if (showViews != null && showViews.length > 0) {
            String showReport = bean.getData().getShowReport();
            if (showReport != null && showReport.length() > 0) {
                sendReport(showReport);
            }
            for (View view : showViews) {
                // A click goes through notifyLoaded, then the optional click report, then opens
                // the ad's target.
                view.setOnClickListener(v1 -> {
                    AdManager.getInstance().notifyLoaded(adContent);
                    String clickReport = bean.getData().getClickReport();
                    if (clickReport != null && clickReport.length() > 0) {
                        sendReport(clickReport);
                    }
                    AdActionHandler.openAdTarget(context, bean.getData());
                });
            }
        }
    }

    private static void fillAndShow(Context context, @NonNull AdContent adContent, EvveZaAdBean bean, String img, String icon, ViewGroup container) {
        // Only a downloadable value of 1 counts as a download ad. The app name copies the title
        // only in that case and is empty otherwise.
        adContent.isDownLoadAd = bean.getData().getDownloadable() == 1;
        adContent.adTitle = bean.getData().getTitle();
        adContent.adDesc = bean.getData().getDescription();
        adContent.adAppName = adContent.isDownLoadAd ? adContent.adTitle : "";
        adContent.adMaterialUrl = bean.getData().getImage();
        adContent.adType = 1;

        // Size type 2 and way 1 are set only when height is exactly 1. Any other height leaves the
        // earlier AdContent values as they were. This must run before requestViews so AdManager
        // sees the size settings.
        if (bean.getData().getHeight() == 1) {
            adContent.setSizeType(2);
            adContent.setWay(1);
        }
        // attachAll sends later view batches through bindViews. All other handler callbacks do
        // nothing.
        AdViewHandler adViewHandler = new AdViewHandler() {
            @Override
            public void attach(View view) {

            }

            @Override
            public void attachAll(View[] views) {
                bindViews(context, adContent, bean, views);
            }

            @Override
            public void detach(View view) {

            }

            @Override
            public void setListener(ViewsProvider listener) {

            }

            @Override
            public void release() {

            }

            @Override
            public void resume() {

            }
        };
        AdSlot3 adSlot = new AdSlot3(bean.getData().getTitle(), bean.getData().getDescription(),"", icon, img, adViewHandler);
        adSlot.setAdContent(adContent);
        // A null or empty result makes bindViews do nothing.
        View[] showViews = AdManager.getInstance().requestViews(adContent, container, adSlot);
        bindViews(context, adContent, bean, showViews);
    }

    /**
     * The placement id becomes the code query parameter before signing. Callbacks run off the UI
     * thread, so view work is posted to the activity.
     */
    public static void loadAd(Context context, AdContent adContent, ViewGroup container) {
        String url = ActionUrl.signUrl(context,"https://adserver.example/api/ad/info/get?code=" + adContent.getPlaceId());
        try {
            Request request = new Request.Builder().url(url).get().build();
            HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    AdManager.getInstance().onShowError(adContent, 1,"request failure");
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody body = response.body();
                    // A reply with no body is reported as a request failure before any parsing.
                    if (body == null) {
                        AdManager.getInstance().onShowError(adContent, 1,"request failure");
                        return;
                    }
                    String result = body.string();
                    try {
                        EvveZaAdBean bean = new Gson().fromJson(result, EvveZaAdBean.class);
                        // Gson returns null for an empty string, so an empty body ends here with
                        // the generic message.
                        if (bean == null) {
                            AdManager.getInstance().onShowError(adContent, 1,"request failure");
                            return;
                        }
                        if (bean.getData() != null) {
                            // A context that isn't an Activity makes this cast throw, and the
                            // catch below reports it.
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(() -> {
                                // Errors while building views are only printed, and AdManager
                                // doesn't hear about them.
                                try {
                                    fillAndShow(context, adContent, bean, bean.getData().getImage(), bean.getData().getIcon(), container);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // A bean without data passes the server's msg to AdManager.
                            AdManager.getInstance().onShowError(adContent, 1, bean.getMsg());
                        }
                    } catch (Exception e) {
                        // Parse exceptions reach CrashReporter and are also reported through
                        // onShowError.
                        CrashReporter.reportException(context, e);
                        AdManager.getInstance().onShowError(adContent, 1,"request failure");
                    }
                }
            });
        } catch (Exception e) {
            // Only request-building failures reach this catch. They go to CrashReporter, and
            // AdManager gets no error for them.
            CrashReporter.reportException(context, e);
        }
    }
}
