/*
 * Shows book items as ads. For site id 5, one book comes from BannerAdManager; for site id 15,
 * ScreenRecomManager fills a list. Either result is wrapped in an AdSlot3 with a handler,
 * AdManager supplies views on the UI thread, and bindClickListeners reports exposure and wires
 * clicks that open the book. An empty result goes to AdManager.onShowError. Any other site id does
 * nothing.
 */
package com.evveza.adreader.ad.tuishu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.manager.recom.BannerAdManager;
import com.evveza.adreader.manager.recom.ScreenRecomManager;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TuishuAdHelper {

    public static void loadAdView(Activity activity, ViewGroup container, AdContent content) {
        // With no banner ads available, this returns silently, unlike a missing book, which is
        // reported as an error.
        if (content.getSiteId() == 5) {
            if (!AdExposureManager.getInstance().hasBannerAds()) {
                return;
            }
            BookItem book = BannerAdManager.getInstance().nextBook(String.valueOf(content.getBookId()), content.getSiteId());
            if (book == null) {
                AdManager.getInstance().onShowError(content, 0, "");
                return;
            }
            // The content takes the book's name and description, is never marked as a download,
            // and gets adType 3.
            content.isDownLoadAd = false;
            content.adTitle = book.bookName;
            content.adDesc = book.description;
            content.adType = 3;
            // When views are attached again later, this handler binds the same book to them.
            AdViewHandler callback = new AdViewHandler() {
                @Override
                public void attach(View clickView) {

                }

                @Override
                public void attachAll(View[] clickViews) {
                    bindClickListeners(activity, content, book, null, clickViews);
                }

                @Override
                public void detach(View clickView) {

                }

                @Override
                public void setListener(ViewsProvider listener) {

                }

                @Override
                public void resume() {

                }

                @Override
                public void release() {

                }
            };
            AdSlot3 slot = new AdSlot3(book, callback);
            slot.setAdContent(content);
            // Without an Activity context the slot is built but never rendered, and no error is
            // reported.
            if (container.getContext() == null || !(container.getContext() instanceof Activity)) {
                return;
            }
            ((Activity) container.getContext()).runOnUiThread(() -> {
                content.getCp();
                // Views are requested and bound in one UI-thread task, so listeners are set on the
                // views that were just returned.
                View[] clickViews = AdManager.getInstance().requestViews(content, container, slot);
                bindClickListeners(activity, content, book, null, clickViews);
            });
        } else if (content.getSiteId() == 15) {
            // With no chapter-end ads available, this returns silently before any books are
            // fetched.
            if (!AdExposureManager.getInstance().hasChapterEndAds()) {
                return;
            }
            List<BookItem> bookItems = new ArrayList<>();
            System.currentTimeMillis();
            // fillItems adds books into the list and returns a value that is passed to AdSlot3
            // with it; if the list stays empty, that counts as an error.
            int algo = ScreenRecomManager.getInstance().fillItems(bookItems, String.valueOf(content.getBookId()), content.getSiteId());
            if (bookItems.size() == 0) {
                AdManager.getInstance().onShowError(content, 0, "");
                return;
            }
            AdViewHandler callback = new AdViewHandler() {
                @Override
                public void attach(View clickView) {

                }

                @Override
                public void attachAll(View[] clickViews) {
                    // No book is passed here because this path takes each view's book from its
                    // tag.
                    bindClickListeners(activity, content,null, null, clickViews);
                }

                @Override
                public void detach(View clickView) {

                }

                @Override
                public void setListener(ViewsProvider listener) {

                }

                @Override
                public void resume() {

                }

                @Override
                public void release() {

                }
            };
            AdSlot3 slot = new AdSlot3(bookItems, algo, callback);
            slot.setAdContent(content);
            if (container.getContext() == null || !(container.getContext() instanceof Activity)) {
                return;
            }
            ((Activity) container.getContext()).runOnUiThread(() -> {
                View[] clickViews = AdManager.getInstance().requestViews(content, container, slot);
                // The slot is passed so that clicks read its pageIndex when they happen, not when
                // binding.
                bindClickListeners(activity, content,null, slot, clickViews);
            });
        }
    }

    /**
     * Does nothing for a null or empty array. For site 5, it reports an exposure at bind time and
     * wires only the first view, using the given book. For site 15, every view gets the book and
     * trace stored in its own tags. In both paths a click with network type code 0 shows a
     * no-network toast and stops before any report.
     */
    private static void bindClickListeners(Activity activity, AdContent content, BookItem bookItem, AdSlot3 slot, View[] clickViews) {
        if (clickViews != null && clickViews.length > 0) {
            if (content.getSiteId() == 5) {
                // The trace tag is optional and defaults to an empty string.
                Object tag = clickViews[0].getTag(R.id.tuishu_read_trance);
                String trace = "";
                if (tag != null) {
                    trace = (String) tag;
                }
                String finalTrace = trace;
                // The exposure is reported with false at bind time, and the click later with true;
                // each bind, including one from attachAll, adds another exposure report.
                AdExposureManager.getInstance().reportReadPage(content.getSiteId(), bookItem.bookId,
                        false, finalTrace, AdExposureManager.getInstance().buildBookParams(1, content.getBookId(), bookItem));
                clickViews[0].setOnClickListener(v -> {
                    if(AppHelper.getNetworkTypeCode(activity) == 0) {
                        ToastHelper.show(activity, "当前无网络，请重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    AdManager.getInstance().notifyLoaded(content);
                    AdExposureManager.getInstance().reportReadPage(content.getSiteId(), bookItem.bookId,
                            true, finalTrace, AdExposureManager.getInstance().buildBookParams(1, content.getBookId(), bookItem));
                    // clickTrace is stored on the book before navigation, so the EventBus post or
                    // the scheme handler carries the trace of this click.
                    bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-9", bookItem.bookId + "", AdExposureManager.getInstance().buildBookParams(1, content.getBookId(), bookItem));

                    // URLs with the in-app book-read scheme are posted on EventBus as the BookItem
                    // itself; any other URL goes to handleSchemeUrl with the name, trace and
                    // image.
                    if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                        EventBus.getDefault().post(bookItem);
                    } else {
                        AppHelper.handleSchemeUrl(activity, bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                    }
                });
            } else if (content.getSiteId() == 15) {
                if (clickViews.length == 0) {
                    return;
                }
                for (int i = 0; i < clickViews.length; i++) {
                    // Book and trace are read from tags set on each view, and the casts fail if a
                    // tag holds another type.
                    Object tag = clickViews[i].getTag(R.id.tuishu_read_bean);
                    String trace = (String) clickViews[i].getTag(R.id.tuishu_read_trance);
                    BookItem book = (BookItem) tag;
                    clickViews[i].setOnClickListener(v -> {
                        if(AppHelper.getNetworkTypeCode(activity) == 0) {
                            ToastHelper.show(activity, "当前无网络，请重试", Toast.LENGTH_SHORT);
                            return;
                        }
                        AdManager.getInstance().notifyLoaded(content);
                        AdExposureManager.getInstance().reportReadPage(content.getSiteId(), book.bookId, true,
                                trace, AdExposureManager.getInstance().buildBookParams(slot.pageIndex, content.getBookId(), book));
                        book.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-5", book.bookId + "", AdExposureManager.getInstance().buildBookParams(slot.pageIndex, content.getBookId(), book));
                        if (book.jumpUrl.contains("evveza://bookStore/bookRead")) {
                            EventBus.getDefault().post(book);
                        } else {
                            AppHelper.handleSchemeUrl(activity, book.jumpUrl, book.bookName, book.clickTrace, book.imageUrl);
                        }
                    });
                }
            }
        }
    }

}
