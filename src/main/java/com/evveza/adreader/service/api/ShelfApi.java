/*
 * Wraps the bookshelf server calls. Each public method builds a form-parameter map, gets the
 * endpoint URL for one ActionType from ActionUrl using that same map, and posts the form
 * asynchronously through ApiEngine. Some methods pass the raw response straight to the caller's
 * ApiListener. The others parse the data into BookDetail, GetBookResponse or BuiltinBookInfo
 * objects, copy the fields into new BookInfo records and upsert them through the BookShelfManager
 * singleton before they notify a narrower listener. Shared state lives in AppPrefs and
 * BookShelfManager; the class itself holds only its lazily created singleton.
 */
package com.evveza.adreader.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.book.BookDetail;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.book.GetBookResponse;
import com.evveza.adreader.bean.shelf.BuiltinBookInfo;
import com.evveza.adreader.bean.shelf.CheckBookStateBean;
import com.evveza.adreader.bean.shelf.RecommendRecord;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShelfApi {
    private static final String TAG = "ShelfApi";
    /**
     * Volatile so that the double-checked locking in instance() publishes a fully constructed
     * object to other threads.
     */
    private static volatile ShelfApi mApi;

    /**
     * The private constructor forces every caller through instance().
     */
    private ShelfApi() {
    }

    public static ShelfApi instance() {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (mApi == null) {
            synchronized (ShelfApi.class) {
                if (mApi == null) {
                    mApi = new ShelfApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 首页签到检测
     */
    public void checkUserSign(Context context, ApiListener listener) {
        int islogin = 1;//是否是用户 1游客，2登录用户
        if (AppPrefs.isUserBound()) {
            islogin = 2;
        }
        Map<String, String> params = new HashMap<>();
        params.put("isLogin", islogin + "");
        // The same map serves both URL building and the form body. The raw response goes unchanged
        // to the caller's listener.
        String url = ActionUrl.getUrl(context, ActionType.mainBookShelfCheckSign, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 首页-福利页面-签到检测
     */
    public void checkUserSignBenefit(Context context, ApiListener listener) {
        int islogin = 1;//是否是用户 1游客，2登录用户
        if (AppPrefs.isUserBound()) {
            islogin = 2;
        }
        Map<String, String> params = new HashMap<>();
        params.put("isLogin", islogin + "");
        // Uses the same isLogin rule as checkUserSign; only the ActionType differs, so the same
        // parameters go to a different endpoint.
        String url = ActionUrl.getUrl(context, ActionType.mainBookShelfCheckSignBenefit, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取书籍详细信息，并添加到书架
    */
    public void getBookDetail(Context context, int bookId, int firstChapter, final ActionListener listener) {
        // Double-brace initialisation creates an anonymous HashMap subclass. The int arguments
        // become strings by concatenation, so bookId 123 is sent as "123".
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", (bookId + ""));
                put("chapterId",  firstChapter+"");
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getBookDetail, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                // Every failure path calls back with a null object, so callers must read null as
                // "not added". The first argument is 0 in all cases, including success.
                listener.onResponse(0,null);
            }
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero business code is handled the same way as a transport failure.
                if (response.getCode() != 0) {
                    listener.onResponse(0,null);
                    return;
                }
                try {
                    BookDetail bookDetail = AppHelper.convertObject(response.getData(), BookDetail.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    // curReadChapterId is parsed as an int. A null or non-numeric value throws
                    // here, lands in the catch and reports null, so the shelf update is skipped.
                    int readChapter = Integer.parseInt(bookDetail.getCurReadChapterId());
                    // Upserts the book with the server's current chapter as the read position and
                    // true for all three flags. The shelf is updated before the listener is told.
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, readChapter, true, true, true);
                    // The listener receives the newly built BookInfo, not the parsed detail
                    // object.
                    listener.onResponse(0,bookInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(0,null);
                }
            }
        }, null, true);
    }

    /**
     * 获取书籍详细信息，并添加到书架
     */
    public void getBookDetailAddToBookShelf(Context context, String bookId, String firstChapter, final ActionListener listener) {
        // Builds the same request as getBookDetail, but the ids arrive as strings. Concatenating
        // with "" turns a null id into the text "null".
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", (bookId + ""));
                put("chapterId",  firstChapter+"");
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getBookDetail, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            // Transport failures are swallowed, so the listener gets no callback at all in this
            // case.
            @Override
            public void onFailure(int code, String msg) {
            }
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code also returns without calling the listener.
                if (response.getCode() != 0) {
                    return;
                }
                try {
                    BookDetail bookDetail = AppHelper.convertObject(response.getData(), BookDetail.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    int readChapter = Integer.parseInt(bookDetail.getCurReadChapterId());
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, readChapter, true, true, true);
                    // On success the listener gets null rather than the BookInfo, so the callback
                    // only signals that the shelf was updated.
                    listener.onResponse(0,null);
                } catch (Exception e) {
                    // Parse errors are only printed, and the listener is not called.
                    e.printStackTrace();
                }
            }
        }, null, true);
    }


    /**
     * 获取书籍详细信息
     */
    public void getBookIntoBookShelf(Context context, String bookId, String firstChapter, final ActionListener listener) {
        // The ids are put in as given, so a null stays null in the map, unlike the concatenation
        // in the two getBookDetail variants.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId);
                put("chapterId", firstChapter);
            }
        };
        // Uses the getBook action and parses the data into GetBookResponse. It maps the same
        // fields and reports in the same way as getBookDetail: null on any failure, the new
        // BookInfo on success.
        String url = ActionUrl.getUrl(context, ActionType.getBook, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onResponse(0,null);
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    listener.onResponse(0,null);
                    return;
                }
                try {
                    GetBookResponse bookDetail = AppHelper.convertObject(response.getData(), GetBookResponse.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    int readChapter = Integer.parseInt(bookDetail.getCurReadChapterId());
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, readChapter, true, true, true);
                    listener.onResponse(0,bookInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(0,null);
                }
            }
        }, null, true);
    }

    /**
     * 获取书架页弹窗接口
     */
    public void getBookShelfRecommend(Context context, String bookId, int platId, String appId, String channelId, String appVersion, ApiListener listener) {
        // getLoginCount returns a string, and bookId is added only when that string equals "1".
        String isLogin = AppPrefs.getLoginCount();
        Map<String, String> params = new HashMap<String, String>() {
            {
                // Concatenation means a null appId, channelId or appVersion is sent as the text
                // "null".
                put("platId", (platId + ""));
                put("appId", (appId + ""));
                put("channelId", (channelId + ""));
                put("appVersion", (appVersion + ""));
            }
        };
        if ("1".equals(isLogin)) {
            params.put("bookId", bookId);
        }
        // readerBookId and shelfBookIds are read from the shelf manager when the call is made, so
        // they reflect the shelf at that moment.
        int readBookId = BookShelfManager.getInstance().getLastReadBookId();
        params.put("readerBookId", readBookId + "");
        String shelfBookIds = BookShelfManager.getInstance().getBookIdsString();
        params.put("shelfBookIds", shelfBookIds);
        // The stored recommend record supplies the pop-up count and the exposed book and activity
        // ids. Without a record, "0" and empty strings are sent, so all three keys are always
        // present.
        RecommendRecord recommendRecord = AppPrefs.getActiveRecommendRecord();
        if(recommendRecord == null) {
            params.put("hasPopUpCounts", "0");
            params.put("exposeBookIds", "");
            params.put("exposeActivityCfgIds", "");
        } else {
            params.put("hasPopUpCounts", recommendRecord.count + "");
            params.put("exposeBookIds", recommendRecord.exposeBookIds);
            params.put("exposeActivityCfgIds", recommendRecord.exposeActivityCfgIds);
        }
        // The URL is built only after every parameter has been added, so getUrl sees the complete
        // map.
        String url = ActionUrl.getUrl(context, ActionType.bookShelfRecommend, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取内置书
     */
    public void getBuiltinBookNew(final Context context, String bookName, String bookId, String chapterId, int state, String sex, final BuiltinBookListener listener) {
        // state is sent under the key isConPic; the string arguments go in unchanged.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookName", bookName);
                put("bookId", bookId);
                put("chapterId", chapterId);
                put("isConPic", state + "");
                put("sex", sex);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getBuiltinBookNew, params);
        ApiEngine.postFormASync(context, url, params,  new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                // Every outcome of this fetch is reported through AdReporter. Here the report is
                // false with the transport code as text.
                AdReporter.reportResult(context, false, code + "");
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    // A non-zero business code is reported as a failure with that code. On every
                    // failure path the listener receives no callback.
                    AdReporter.reportResult(context, false, response.getCode() + "");
                    return;
                }
                try {
                    // The TypeToken captures the generic List<BuiltinBookInfo> type, which a plain
                    // Class argument cannot express.
                    List<BuiltinBookInfo> bookInfoList = AppHelper.convertObjectWithType(response.getData(), new TypeToken<List<BuiltinBookInfo>>(){}.getType());
                    // Collects each book id as a string so the whole set can be saved as
                    // recommended books after the loop.
                    Set<String> recommedBooks = new HashSet<>();
                    for (BuiltinBookInfo buildinBook : bookInfoList) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.setName(buildinBook.getBookName());
                        bookInfo.setSiteBookID(buildinBook.getBookId());
                        bookInfo.setImageUrl(buildinBook.getBookCover());
                        bookInfo.setAuthor(buildinBook.getAuthor());
                        bookInfo.setCopyrightName(buildinBook.getCopyrightName());
                        bookInfo.setSource(buildinBook.getSource());
                        bookInfo.setChapterCount(buildinBook.getChapterCount());
                        bookInfo.setTips(buildinBook.getTips());
                        bookInfo.setFullFlag(buildinBook.getFullFlag());
                        bookInfo.setSectionId(buildinBook.getSectionId());
                        bookInfo.setClassifyTag(buildinBook.getClassifyTag());
                        bookInfo.setScoreReaders(buildinBook.getScoreReaders());
                        bookInfo.setUnit(buildinBook.getUnit());
                        bookInfo.setBottomColour(buildinBook.getBottomColour());
                        bookInfo.setBottomText(buildinBook.getBottomText());
                        bookInfo.setIsRead(0);
                        bookInfo.setId(buildinBook.getId());
                        bookInfo.setConfId(buildinBook.getBuiltInId());
                        // Books not flagged dftOpen 1 get a read time ten seconds before now, in
                        // seconds; at 1000000 it stores 999990. A flagged book is given no read
                        // time here.
                        if (buildinBook.getDftOpen() != 1) {
                            bookInfo.setReadTimer(Integer.parseInt(AppHelper.currentTimeSecondsString()) - 10);
                        }
                        // Starts from the first chapter, and a non-empty current-read chapter
                        // overrides it. A parse failure on either value aborts the loop in the
                        // catch, but books already upserted stay on the shelf.
                        int readChapter = Integer.parseInt(buildinBook.getFirstChapterId());
                        if (!TextUtils.isEmpty(buildinBook.getCurReadChapterId())) {
                            readChapter = Integer.parseInt(buildinBook.getCurReadChapterId());
                        }
                        // The flags passed here are true, false, false, unlike the true, true,
                        // true used by the detail calls.
                        BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, readChapter, true, false, false);
                        // onOpenFirstBook fires after this book is upserted and once for each book
                        // flagged dftOpen 1, so several flagged books produce several callbacks.
                        if (buildinBook.getDftOpen() == 1) {
                            listener.onOpenFirstBook();
                        }
                        recommedBooks.add(buildinBook.getBookId()+"");
                    }
                    // The set is saved only when at least one book was processed, so an empty list
                    // leaves the stored recommendations untouched.
                    if (!recommedBooks.isEmpty()) {
                        AppPrefs.saveRecommendBooks(recommedBooks);
                    }
                    // Success is reported, and onBuiltinBookFinish fires, only after the whole
                    // list has been processed without an exception. An empty list also reaches
                    // this point.
                    AdReporter.reportResult(context, true, "");
                    listener.onBuiltinBookFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure report carries the exception message, plus the raw data when
                    // there is any. For example, a null list makes the loop throw and ends here.
                    if (response.getData() == null) {
                        AdReporter.reportResult(context, false, e.getMessage());
                    } else {
                        AdReporter.reportResult(context, false, e.getMessage() + " data:" + response.getData());
                    }
                }
            }
        },null, true);
    }

    /**
     * 内置书推荐
     */
    public interface BuiltinBookListener{
        /**
         * Called at most once, after every built-in book has been stored; onOpenFirstBook may
         * already have fired several times before it.
         */
        void onBuiltinBookFinish();
        void onOpenFirstBook();
    }

    /**
     * 获取书架banner的开关配置接口
     */
    public void getShelfBannerToggle(Context context, int platId, String appId, String channelId, String appVersion, ApiListener listener) {
        // The response goes unchanged to the caller's listener; a null string argument is sent as
        // the text "null".
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("platId", (platId + ""));
                put("appId",appId + "");
                put("channelId",channelId + "");
                put("appVersion",appVersion + "");
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.bookShelfBanner, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }


    /**
     * 拉取书籍并加入书架
     */
    public void getShelfBookPull(Context context, List<Integer> bookIds, BookPullListener listener) {
        // List.toString gives a value such as "[1, 2, 3]". Removing the brackets leaves "1, 2, 3",
        // keeping the space after each comma. An empty list yields an empty string.
        String bookIdsString = bookIds.toString().replace("[", "").replace("]", "");
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("book_ids", bookIdsString);
                // Device identifiers travel with the request. oaid is filled from
                // AppHelper.getAndroidId, and aId and androidId both carry the Android ID from
                // DeviceUtils.
                put("deviceId", AppHelper.getDeviceId(context));
                put("imei", AppHelper.getImei());
                put("oaid", AppHelper.getAndroidId(context));
                put("aId", DeviceUtils.getAndroidID());
                put("androidId", DeviceUtils.getAndroidID());
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.ShelfBookPull, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            // Transport failures, like non-zero codes below, are ignored, so the listener is never
            // called in those cases.
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onResponse(ApiResponse apiResponse) {
                try {
                    if (apiResponse.getCode() == 0) {
                        List<BuiltinBookInfo> bookInfoList = AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<List<BuiltinBookInfo>>(){}.getType());
                        // A null list skips all processing without reporting anything.
                        if (bookInfoList != null) {
                            for (BuiltinBookInfo buildinBook : bookInfoList) {
                                BookInfo bookInfo = new BookInfo();
                                bookInfo.setName(buildinBook.getBookName());
                                bookInfo.setSiteBookID(buildinBook.getBookId());
                                bookInfo.setImageUrl(buildinBook.getBookCover());
                                bookInfo.setFullFlag(buildinBook.getFullFlag());
                                bookInfo.setAuthor(buildinBook.getAuthor());
                                bookInfo.setCopyrightName(buildinBook.getCopyrightName());
                                bookInfo.setSource(buildinBook.getSource());
                                bookInfo.setChapterCount(buildinBook.getChapterCount());
                                bookInfo.setTips(buildinBook.getTips());
                                bookInfo.setIsRead(0);
                                // Starts at the first chapter. The current-read chapter replaces
                                // it only when it is non-empty and positive, so "0" keeps the
                                // first chapter while "57" moves the position to 57.
                                int readChapter = Integer.parseInt(buildinBook.getFirstChapterId());
                                if (!TextUtils.isEmpty(buildinBook.getCurReadChapterId())) {
                                    int tempReadChapter = Integer.parseInt(buildinBook.getCurReadChapterId());
                                    if (tempReadChapter > 0) {
                                        readChapter  = tempReadChapter;
                                    }
                                }

                                // The flags here are true, false, true, which differ from both the
                                // built-in and the detail calls.
                                BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, readChapter, true, false, true);
                                // Stores a two-part value of "1" keyed by each pulled book's id.
                                AppPrefs.saveTwoPartValue(buildinBook.getBookId() + "", "1", "");
                                // The listener is optional here. Each book flagged dftOpen 1
                                // triggers openPullBook with its id, after that book is upserted.
                                if (buildinBook.getDftOpen() == 1) {
                                    if (listener != null) {
                                        listener.openPullBook(buildinBook.getBookId());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, true);
    }

    public interface BookPullListener{
        void openPullBook(int bookId);
    }

    /**
     * 检测更新状态
     */
    public void getUpdateBook(Context context, CheckBookStateBean checkBookStateBean, ApiListener listener) {
        // The bean's book list is serialised to JSON and sent as the single data field. Any
        // exception, such as one from a null bean, is printed, and then no request is made.
        try {
            String data = new Gson().toJson(checkBookStateBean.getBookBeanList());
            Map<String, String> params = new HashMap<String, String>() {
                {
                    put("data", data);
                }
            };
            String url = ActionUrl.getUrl(context, ActionType.checkBookState, params);
            ApiEngine.postFormASync(context, url, params, listener, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * 上报书籍id到服务器 并不会理会返回值
    **/
    public void uploadBookIds(Context context,String bookIds){
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("book_ids", bookIds);
            }
        };
        // A null listener is passed, so the response is not handled here; bookIds is sent exactly
        // as given.
        String url = ActionUrl.getUrl(context, ActionType.uploadBookId, params);
        ApiEngine.postFormASync(context, url, params, null,null, true);
    }
}
