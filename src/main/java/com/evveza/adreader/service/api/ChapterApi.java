package com.evveza.adreader.service.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.download.book.ChapterCallback;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.ui.read.VipDialogActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.FileUtils;
import com.evveza.adreader.util.ZipUtils;
import com.evveza.adreader.view.purchase.BuyManager;
import com.evveza.adreader.yytts.AudioBean;
import com.google.gson.reflect.TypeToken;
import com.lrz.coroutine.Observable;
import com.lrz.coroutine.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chapter text and chapter lists from the download server, kept on the device through
 * BookMarkStorage, and the purchase pages of locked chapters. The download methods block and run
 * on worker threads.
 * <p>
 * downloadChapter answers code 1 when the chapter is on the device, 2 with payInfo when it is
 * locked, 0 when it could not be had. A batch (downloadBatchChapterGZip) is a zip archive whose
 * entries are named by chapter id and hold one ChapterContent as JSON each.
 */
public class ChapterApi {
    private static volatile ChapterApi mApi;

    /**
     * Sent with chapter downloads: 1 lets the server buy a locked chapter from the balance.
     */
    private boolean autoBuy;
    /**
     * Set while a paying view leads the user to recharge: the page then buys the chapter after
     * the recharge.
     */
    private boolean inBuyView;

    private ChapterApi() {
    }

    public static ChapterApi instance() {
        if (mApi == null) {
            synchronized (ChapterApi.class) {
                if (mApi == null) {
                    mApi = new ChapterApi();
                }
            }
        }
        return mApi;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public void setInBuyView(boolean inBuyView) {
        this.inBuyView = inBuyView;
    }

    public DLChapterResult downloadChapter(Context context, int bookId, String bookName, int chapterId, boolean preload) {
        return downloadChapter(context, bookId, bookName, chapterId, preload, false);
    }

    /**
     * Fetches one chapter unless it is on the device already (force fetches it again). A preload
     * never buys the chapter.
     */
    public DLChapterResult downloadChapter(Context context, int bookId, String bookName, int chapterId, boolean preload,
                                           boolean force) {
        DLChapterResult result = new DLChapterResult();
        result.chapterIndex = chapterId;
        if (!force && !BookMarkStorage.isChapterMissing(context, bookId, chapterId)) {
            result.code = 1;
            result.success = true;
            return result;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        params.put("chapterId", chapterId + "");
        params.put("autoBuy", autoBuy && !preload ? "1" : "0");
        String url = ActionUrl.getUrl(context, ActionType.downloadChapter, params);
        ApiResponse response = ApiEngine.postFormSync(context, url, params, null, true);
        if (response == null || response.getCode() != 0) {
            return result;
        }
        ChapterContent content = AppHelper.convertObject(response.getData(), ChapterContent.class);
        if (content == null) {
            return result;
        }
        if (content.getIsLocked() == 1) {
            result.code = 2;
            result.payInfo = AppHelper.convertObject(response.getData(), DLChapterPayInfo.class);
            return result;
        }
        BookMarkStorage.saveChapterContent(context, bookId, chapterId, content);
        result.code = 1;
        result.success = true;
        return result;
    }

    private static File chapterListFile(Context context, int bookId) {
        return new File(context.getFilesDir(), "books/" + bookId + "/chapters.json");
    }

    private static List<ChapterInfo> cachedChapterList(Context context, int bookId) {
        return AppHelper.fromJsonType(FileUtils.readFileToString(chapterListFile(context, bookId)),
                new TypeToken<List<ChapterInfo>>() {
                }.getType());
    }

    /**
     * The book's chapter list: the copy on the device unless force is set or there is none, else
     * from the server (and kept). cacheOnly answers from the device alone.
     *
     * @throws IOException when neither the device nor the server has the list
     */
    public List<ChapterInfo> downloadChapterList(Context context, int bookId, boolean force, boolean cacheOnly)
            throws IOException {
        List<ChapterInfo> cached = cachedChapterList(context, bookId);
        if (cacheOnly || (!force && cached != null)) {
            if (cached == null) {
                throw new IOException("no chapter list of book " + bookId + " on the device");
            }
            return cached;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        String url = ActionUrl.getUrl(context, ActionType.downloadChapterList, params);
        ApiResponse response = ApiEngine.postFormSync(context, url, params, null, true);
        List<ChapterInfo> list = response == null || response.getCode() != 0 ? null
                : AppHelper.convertObjectWithType(response.getData(), new TypeToken<List<ChapterInfo>>() {
        }.getType());
        if (list == null) {
            if (cached != null) {
                return cached;
            }
            throw new IOException("chapter list of book " + bookId + " not received");
        }
        File file = chapterListFile(context, bookId);
        file.getParentFile().mkdirs();
        FileUtils.writeFileString(file, AppHelper.toJson(list));
        return list;
    }

    /**
     * The server's audio of a chapter in a voice (audioSex): the file's address and the text
     * segment of each stretch of it. Fetched on a worker thread.
     */
    public Observable<AudioBean> getAudioUrl(int bookId, int chapterId, int audioSex) {
        Context context = EvveZaApplication.getContext();
        return TaskRunner.create(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("bookId", bookId + "");
            params.put("chapterId", chapterId + "");
            params.put("audioSex", audioSex + "");
            String url = ActionUrl.signUrl(context, ActionUrl.DL_URL_BASE + "/userCenter/chapterAudio", params);
            ApiResponse response = ApiEngine.postFormSync(context, url, params, null, true);
            AudioBean bean = response == null || response.getCode() != 0 ? null
                    : AppHelper.convertObject(response.getData(), AudioBean.class);
            if (bean == null || TextUtils.isEmpty(bean.getAudioUrl())) {
                throw new IOException("no audio for chapter " + chapterId + " of book " + bookId);
            }
            return bean;
        });
    }

    /**
     * Downloads the chapters from fromChapterId on as one archive and keeps each one the callback
     * lets through. code 1 when the batch was taken (remains: chapters of the book after it, by
     * the book's chapter list), else 0 with loadResult the callback's stop reason (-1 no
     * network, 2 paused, 4 task removed) or 3 for a failed download.
     */
    public DLChapterResult downloadBatchChapterGZip(Context context, int bookId, String bookName, int fromChapterId,
                                                    boolean force, ChapterCallback callback) {
        DLChapterResult result = new DLChapterResult();
        int check = callback.checkBeforeDownload(bookId);
        if (check != 0) {
            result.loadResult = check;
            return result;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        params.put("chapterId", fromChapterId + "");
        String url = ActionUrl.getUrl(context, ActionType.downloadBatchChapterGZIP, params);
        byte[] archive = ApiEngine.postFormSyncBytes(context, url, params);
        if (archive == null) {
            result.loadResult = 3;
            return result;
        }
        final int[] stop = {0};
        final int[] last = {fromChapterId - 1};
        try {
            ZipUtils.unzipTextEntries(archive, (name, text) -> {
                if (stop[0] != 0) {
                    return;
                }
                int chapterId = Integer.parseInt(name.replace(".json", ""));
                int state = callback.checkChapterDownloaded(bookId, chapterId);
                if (state == 3) {
                    last[0] = Math.max(last[0], chapterId);
                    return;
                }
                if (state != 0) {
                    stop[0] = state;
                    return;
                }
                if (force || BookMarkStorage.isChapterMissing(context, bookId, chapterId)) {
                    BookMarkStorage.saveChapterContent(context, bookId, chapterId,
                            AppHelper.fromJson2(text, ChapterContent.class));
                }
                last[0] = Math.max(last[0], chapterId);
                callback.onChapterLoaded(bookId, chapterId);
            });
        } catch (Exception e) {
            e.printStackTrace();
            result.loadResult = 3;
            return result;
        }
        if (stop[0] != 0) {
            result.loadResult = stop[0];
            return result;
        }
        result.code = 1;
        result.loadResult = 1;
        result.success = true;
        result.chapterIndex = last[0];
        List<ChapterInfo> chapters = cachedChapterList(context, bookId);
        if (chapters != null) {
            for (ChapterInfo info : chapters) {
                if (info.getChapterID() > last[0]) {
                    result.remains++;
                }
            }
        }
        // An archive that brought nothing new ends the download instead of asking again.
        if (last[0] < fromChapterId) {
            result.remains = 0;
        }
        return result;
    }

    /**
     * Fetches the offline TTS model archive and unpacks it to the external files dir. code 1 when
     * it was unpacked, 0 when it could not be had.
     */
    public DLChapterResult downloadBdTtsGzip(Context context, String url, ZipUtils.FileUnzipCallback callback) {
        DLChapterResult result = new DLChapterResult();
        byte[] archive = ApiEngine.getSyncBytes(context, url, null, true);
        if (archive != null) {
            ZipUtils.unzipToExternal(archive, callback);
            result.code = 1;
            result.success = true;
        }
        return result;
    }

    /**
     * Opens a purchase page (type 1, 3, 4 VIP; 2 recharge). A purchase made there is handed to
     * BuyManager, which calls the listener.
     */
    public void startRechargeWebView(Context context, int type, String title, String url,
                                     BuyManager.BuySucceedListener listener, String trace) {
        if (!(context instanceof Activity) || TextUtils.isEmpty(url)) {
            return;
        }
        BuyManager.setBuyParams(type, listener);
        if (inBuyView && !url.contains("recharge_and_buy=1")) {
            url = url + (url.contains("?") ? "&" : "?") + "recharge_and_buy=1";
        }
        inBuyView = false;
        WebViewActivity.show((Activity) context, url, "privilegeAd", trace == null ? "" : trace);
    }

    /**
     * The screen that opens the page hears of the purchase.
     */
    public void startRechargeWebView(Context context, int type, String title, String url) {
        startRechargeWebView(context, type, title, url, (BuyManager.BuySucceedListener) context, "");
    }

    /**
     * The VIP page as a panel over the current screen.
     */
    public void startRechargeDialog(Activity activity, int type, String trace, BuyManager.BuySucceedListener listener) {
        BuyManager.setBuyParams(type, listener);
        Intent intent = new Intent(activity, VipDialogActivity.class);
        intent.putExtra("url", ActionUrl.URL_AD_VIP_WITH_CALLBACK);
        intent.putExtra("from", "privilegeAd");
        intent.putExtra("trace", trace == null ? "" : trace);
        activity.startActivity(intent);
    }
}
