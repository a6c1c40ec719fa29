/*
 * Fetches one ad for a placement over HTTP, parses the JSON reply into an EvveZaAdBean and shows
 * it through AdManager. loadAd enqueues the request. On a usable reply it switches to the UI
 * thread, where fillAndShow copies the ad fields into the shared AdContent, asks AdManager for
 * views and hands them to bindViews. bindViews sends the show report and wires click reporting and
 * the ad target. Any failure is passed to AdManager.onShowError with code 1. The context passed to
 * loadAd is cast to Activity, so callers must pass one.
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

public class AdInfoHelper {

    /**
     * Sends a fire-and-forget GET to a report URL. A failure is ignored and nothing about the
     * reply is checked.
     */
    private static void sendReport(String url) {
        Request request = new Request.Builder().url(url).get().build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Reading the body into a string consumes it, and OkHttp closes it after string()
                // returns, which frees the connection.
                response.body().string();
            }
        });
    }

    /**
     * A null or empty array does nothing. Otherwise each call signals a render and sends the show
     * report once, not once per view, then gives every view a click listener that replaces any
     * listener it already had.
     */
    private static void bindViews(Context context, AdContent adContent, EvveZaAdBean bean, View[] showViews) {
        if (showViews != null && showViews.length > 0) {
            AdManager.getInstance().notifyRendered(adContent, null, null);
            String showReport = bean.getData().getShowReport();
            if (showReport != null && showReport.length() > 0) {
                sendReport(showReport);
            }
            for (View view : showViews) {
                // A click reports through notifyLoaded, sends the click report if there is one,
                // then opens the ad's target with the same context.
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
        // Only a downloadable value of exactly 1 marks a download ad. For example 0 or 2 leaves it
        // false, and adAppName then becomes the empty string instead of the title.
        adContent.isDownLoadAd = bean.getData().getDownloadable() == 1;
        adContent.adTitle = bean.getData().getTitle();
        adContent.adDesc = bean.getData().getDescription();
        adContent.adAppName = adContent.isDownLoadAd ? adContent.adTitle : "";
        adContent.adMaterialUrl = bean.getData().getImage();
        adContent.adType = 1;

        // Only attachAll does any work. It sends views that AdManager hands over later through the
        // same bindViews reporting and click wiring. The other callbacks do nothing.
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
        // requestViews may return null or an empty array, and bindViews then skips all reporting.
        View[] showViews = AdManager.getInstance().requestViews(adContent, container, adSlot);
        bindViews(context, adContent, bean, showViews);
    }


    /**
     * The placement id is appended as the code query parameter and the URL is signed before the
     * request is built. Callbacks arrive off the UI thread, which is why the view work is posted
     * to the activity.
     */
    public static void loadAd(Context context, AdContent adContent, ViewGroup container) {
        String url = ActionUrl.signUrl(context,"https://adserver.example/api/ad/info/get?code=" + adContent.getPlaceId());
        try {
            Request request = new Request.Builder().url(url).get().build();
            HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A network failure reaches AdManager as code 1, so callers can't tell it
                    // apart from a bad reply.
                    AdManager.getInstance().onShowError(adContent, 1,"request failure");
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String result = response.body().string();
                    try {

                        EvveZaAdBean bean = new Gson().fromJson(result, EvveZaAdBean.class);
                        // A reply without data is reported with the server's message. A JSON parse
                        // error goes to the catch below, which reports it to CrashReporter and
                        // onShowError.
                        if (bean != null && bean.getData() != null) {
                            // The cast is inside the try block, so a context that isn't an
                            // Activity throws ClassCastException, which goes to the catch below.
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(() -> {
                                // Errors while filling views are only printed and are not reported
                                // to AdManager.
                                try {
                                    fillAndShow(context, adContent, bean, bean.getData().getImage(), bean.getData().getIcon(), container);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // A null bean, for example from an empty body that Gson turns into
                            // null, gets the generic message. A bean without data gets the
                            // server's own msg.
                            AdManager.getInstance().onShowError(adContent, 1, bean == null ? "request failure" : bean.getMsg());
                        }
                    } catch (Exception e) {
                        CrashReporter.reportException(context, e);
                        e.printStackTrace();
                        AdManager.getInstance().onShowError(adContent, 1, "request failure");
                    }
                }
            });
        } catch (Exception e) {
            // This catches failures while building the request, such as a URL that OkHttp rejects.
            // They reach only CrashReporter, and AdManager gets no error for them.
            CrashReporter.reportException(context, e);
            e.printStackTrace();
        }
    }
}
