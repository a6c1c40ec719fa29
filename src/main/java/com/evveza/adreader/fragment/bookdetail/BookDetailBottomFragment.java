/*
 * Renders the action bar at the bottom of a book detail screen and wires its buttons to the
 * hosting BookDetailActivity. The host must call update() after the view exists; that call records
 * the book, picks a layout from the fee flags and attaches click handlers. There are two layouts:
 * a paid one with add-to-shelf and try-read buttons, and a free one with a wide read button
 * flanked by narrow add-to-shelf and download buttons. The activity feeds download status text
 * back through a listener. Shelf taps also report the book to a cloud shelf and notify reader
 * callbacks kept in CallbackCache.
 */
package com.evveza.adreader.fragment.bookdetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.AddBookshelfEvent;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookProgress;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache2.CallbackCache;
import com.evveza.adreader.util.cache2.ResultCallback;
import com.evveza.adreader.view.ReadPage.paging.RecomView;

import org.greenrobot.eventbus.EventBus;

/**
 * Needs a BookDetailActivity host, because update() and downloadBook() cast getActivity() to it
 * without checking.
 */
public class BookDetailBottomFragment extends Fragment {
    private static final String TAG = "BookDetailBottom";

    /**
     * Both fee fields stay -1 until update() gets past its null-activity check;
     * updateBookInBookshelfStatus() uses -1 to mean no layout has been chosen yet.
     */
    private int mIsFee = -1;
    private int mIsVipFree = -1;
    /**
     * Read when the download button is tapped, not when it is bound, so a later updateUserVip()
     * call still changes what the next tap does.
     */
    private boolean mIsUserVip;
    private BookInfo mBookInfo;
    private int mChapterId;
    /**
     * Read through the field inside the click handlers, so a later update() call replaces the
     * listener even for handlers bound earlier.
     */
    private RecomView.TouchCallback mAddBookListener;

    private TextView mBtnLeft;
    private TextView mBtnRight;
    private TextView mBtnCenter;

    /**
     * Only stores the flag and does not redraw anything; it matters only for the next download
     * tap.
     */
    public void updateUserVip(boolean userVip) {
        mIsUserVip = userVip;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The three buttons are looked up once here; update(), downloadBook() and the status
        // methods use them and assume this has already run.
        View root = inflater.inflate(R.layout.fragment_book_detail_bottom, container, false);
        mBtnLeft = root.findViewById(R.id.btn_left);
        mBtnRight = root.findViewById(R.id.btn_right);
        mBtnCenter = root.findViewById(R.id.btn_center);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the book, chapter and listener before the activity check, so downloadBook() can work
     * even when the layout step is skipped because the fragment is detached. The click lambdas
     * capture the bookInfo and chapterId parameters rather than the fields.
     */
    public void update(BookInfo bookInfo, int chapterId, int isFee, int isVipFree, RecomView.TouchCallback addBookListener) {
        mBookInfo = bookInfo;
        mChapterId = chapterId;
        mAddBookListener = addBookListener;
        if (getActivity() == null) {
            return;
        }
        BookDetailActivity bookDetailActivity = (BookDetailActivity) getActivity();
        // Each call registers another listener on the activity. Only the status-text callback
        // acts, and it forwards the text to updateDownloadStatus().
        bookDetailActivity.addOnBookDownloadStatusChangedListener(new BookDetailActivity.OnBookDownloadStatusChangedListener() {
            @Override
            public void onChapterIdChanged(int chapterId) {

            }

            @Override
            public void onStatusDescChanged(String statusDesc) {
                updateDownloadStatus(statusDesc);
            }
        });
        mIsFee = isFee;
        mIsVipFree = isVipFree;
        // Paid layout only when the book is fee-based and not VIP-free; for example isFee=1,
        // isVipFree=0 lands here, while isFee=1, isVipFree=1 or isFee=0 falls to the free layout.
        if (isFee == 1 && isVipFree != 1) {
            mBtnCenter.setVisibility(View.GONE);
            int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.margin_l);
            // Splits the screen into two equal buttons with room for three margins (left, gap,
            // right). Example: 1080 px wide with a 48 px margin gives (1080 - 144) / 2 = 468 px
            // per button.
            int btnWidth = (getResources().getDisplayMetrics().widthPixels - 3 * horizontalMargin) / 2;
            int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_bottom_btn_height);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnLeft.getLayoutParams();
            params.width = btnWidth;
            params.height = btnHeight;
            params.leftMargin = horizontalMargin;
            // A book counts as shelved only if the activity reports it in the shelf and it is not
            // flagged as temporary; a temporary book still gets the active add button.
            if (bookDetailActivity.isInBookShelf(bookInfo.getSiteBookID()) && !bookDetailActivity.ismIsTmpBook()) {
                mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
            } else {
                mBtnLeft.setTextColor(getResources().getColor(R.color.topTextColor));
                mBtnLeft.setText(R.string.book_detail_add_to_bookshelf);
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175);
                bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_SHOW);
                // No click listener is set in the already-shelved branch, so the greyed button
                // does nothing when tapped.
                mBtnLeft.setOnClickListener(v -> {
                    // With no network the tap is dropped before any shelf, upload or UI change
                    // happens.
                    if (!checkNetworkBeforeClick()) return;
                    uploadCloudyShelf(bookDetailActivity.getApplicationContext(), bookInfo);
                    // Clears the temporary flag before adding, so later isInBookShelf checks in
                    // update() treat the book as really shelved.
                    bookDetailActivity.setIsTmpBook(false);
                    bookDetailActivity.addBookToBookShelf(bookInfo, chapterId, true, false, "");
                    bookDetailActivity.setAddedToBookshelf(true);
                    mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                    mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                    mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
                    bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);
                    // The host-supplied listener runs after the button has been restyled and the
                    // click report sent.
                    if (mAddBookListener != null) {
                        mAddBookListener.onEvent();
                    }
                    // Notify the registered reader callbacks that the book is now on the shelf
                    ResultCallback callback = CallbackCache.getInstance().get("read_banner");
                    if (callback != null) {
                        callback.onResult(bookInfo.getSiteBookID());
                    }
                    // Apart from the banner key, each callback key has the site book id appended,
                    // so only callbacks registered for this book fire; a missing key is skipped.
                    ResultCallback screenCallback = CallbackCache.getInstance().get("read_screen" + bookInfo.getSiteBookID());
                    if (screenCallback != null) {
                        screenCallback.onResult(bookInfo.getSiteBookID());
                    }
                    ResultCallback chapterCallback = CallbackCache.getInstance().get("read_chapter" + bookInfo.getSiteBookID());
                    if (chapterCallback != null) {
                        chapterCallback.onResult(bookInfo.getSiteBookID());
                    }
                    ResultCallback newQuit = CallbackCache.getInstance().get("read_new_quit_item" + bookInfo.getSiteBookID());
                    if (newQuit != null) {
                        newQuit.onResult(bookInfo.getSiteBookID());
                    }
                });
            }

            // The right button mirrors the left one: same width and height, with the margin
            // applied on the right edge.
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mBtnRight.getLayoutParams();
            rightParams.width = btnWidth;
            rightParams.height = btnHeight;
            rightParams.rightMargin = horizontalMargin;
            mBtnRight.setTextColor(Color.WHITE);
            mBtnRight.setText(R.string.book_detail_try_read);
            bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_READ_TRY, BookDetailActivity.BI_ACTION_SHOW);
            mBtnRight.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            mBtnRight.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick()) return;
                // Try-read passes false for the shelf flag and true for the next flag, unlike the
                // add button's true/false pair; the last argument is a tag string passed through
                // unchanged.
                bookDetailActivity.addBookToBookShelf(bookInfo, chapterId, false, true, "11-1-9");
                bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_READ_TRY, BookDetailActivity.BI_ACTION_CLICK);
            });
        } else {
            // Free layout: the read button takes half the screen and each side button a quarter.
            // Example: 1080 px gives a 540 px centre and two 270 px sides, together filling the
            // width.
            int btnWidth = getResources().getDisplayMetrics().widthPixels / 2;
            int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_bottom_btn_height);

            mBtnCenter.setTextColor(Color.WHITE);
            mBtnCenter.setText(R.string.book_detail_free_read);
            mBtnCenter.setBackgroundResource(R.drawable.module_fragment_book_detail_read_button);
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) mBtnCenter.getLayoutParams();
            centerParams.width = btnWidth;
            centerParams.height = btnHeight;
            bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_READ_FREE, BookDetailActivity.BI_ACTION_SHOW);
            mBtnCenter.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick()) return;
                bookDetailActivity.addBookToBookShelf(bookInfo, chapterId, false, true, "11-1-10");
                bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_READ_FREE, BookDetailActivity.BI_ACTION_CLICK);
            });
            // The side buttons switch to a small font with an icon on top, in place of the paid
            // layout's filled backgrounds.
            mBtnLeft.setTextSize(10);
            mBtnLeft.setCompoundDrawablePadding(4);
            if (bookDetailActivity.isInBookShelf(bookInfo.getSiteBookID()) && !bookDetailActivity.ismIsTmpBook()) {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
                mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
            } else {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_add, 0, 0);
                mBtnLeft.setText(R.string.book_detail_add_to_bookshelf);
                mBtnLeft.setTextColor(getResources().getColor(R.color.black333));
                // Same add-to-shelf sequence as the paid layout, but it swaps the top icon instead
                // of the background drawable.
                mBtnLeft.setOnClickListener(v -> {
                    if (!checkNetworkBeforeClick()) return;
                    uploadCloudyShelf(bookDetailActivity.getApplicationContext(), bookInfo);
                    bookDetailActivity.setIsTmpBook(false);
                    bookDetailActivity.addBookToBookShelf(bookInfo, chapterId, true, false, "");
                    bookDetailActivity.setAddedToBookshelf(true);
                    mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                    mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                    mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
                    bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);
                    if (mAddBookListener != null) {
                        mAddBookListener.onEvent();
                    }
                    // Notify the registered reader callbacks that the book is now on the shelf
                    ResultCallback callback = CallbackCache.getInstance().get("read_banner");
                    if (callback != null) {
                        callback.onResult(bookInfo.getSiteBookID());
                    }
                    ResultCallback screenCallback = CallbackCache.getInstance().get("read_screen" + bookInfo.getSiteBookID());
                    if (screenCallback != null) {
                        screenCallback.onResult(bookInfo.getSiteBookID());
                    }
                    ResultCallback chapterCallback = CallbackCache.getInstance().get("read_chapter" + bookInfo.getSiteBookID());
                    if (chapterCallback != null) {
                        chapterCallback.onResult(bookInfo.getSiteBookID());
                    }
                    ResultCallback newQuit = CallbackCache.getInstance().get("read_new_quit_item" + bookInfo.getSiteBookID());
                    if (newQuit != null) {
                        newQuit.onResult(bookInfo.getSiteBookID());
                    }
                });
            }
            // Quarter-screen width for both side buttons; only the width is set here, so the
            // height comes from the layout file.
            int leftBtnWidth = btnWidth / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnLeft.getLayoutParams();
            params.width = leftBtnWidth;
            mBtnRight.setTextSize(10);
            mBtnRight.setCompoundDrawablePadding(4);
            mBtnRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_book_downlaod, 0, 0);
            mBtnRight.setTextColor(getResources().getColor(R.color.black333));
            // The download button's show event is logged both to BiLogManager directly and through
            // the activity's bookDetailReport.
            BiLogManager.getInstance().saveEvent("11-3-1", "show", BiLogManager.getInstance().generateData(0, "", ""));
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mBtnRight.getLayoutParams();
            rightParams.width = leftBtnWidth;
            bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_DOWNLOAD, BookDetailActivity.BI_ACTION_SHOW);

            // Every tap that passes the network check logs the click and starts the cloud-shelf
            // upload before deciding which download path to take.
            mBtnRight.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick()) return;
                BiLogManager.getInstance().saveEvent("11-3-1", "click", BiLogManager.getInstance().generateData(0, "", ""));
                uploadCloudyShelf(bookDetailActivity.getApplicationContext(), bookInfo);
                bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_DOWNLOAD, BookDetailActivity.BI_ACTION_CLICK);

                // Non-VIP users get the activity's clickDownloadBtn() path when the per-day check
                // for this book and chapter passes; VIP users, and users failing that check, go
                // straight to adding and toggling the download task.
                if (!mIsUserVip && AppPrefs.isBookNotDownloadedToday(bookInfo.getSiteBookID(), chapterId)) {
                    bookDetailActivity.clickDownloadBtn();
                } else {
                    // Adds the book with both flags false, marks the left button as shelved,
                    // toggles the activity's download task, and posts an AddBookshelfEvent with
                    // the site book id to the default EventBus.
                    bookDetailActivity.addBookToBookShelf(bookInfo, chapterId, false, false, "");

                    mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                    mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                    mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);

                    bookDetailActivity.switchDLBookTaskStatus(bookInfo);

                    EventBus.getDefault().post(new AddBookshelfEvent(bookInfo.getSiteBookID()));
                }
            });

            // Registering returns the current status text; an empty or null result falls back to
            // the fixed default label before it is shown.
            String status = bookDetailActivity.registerBookDownload(bookInfo.getSiteBookID(), bookInfo.getChapterCount());
            updateDownloadStatus(TextUtils.isEmpty(status) ? "离线缓存" : status);
        }
    }

    /**
     * Shows the shelved state on the left button using the same paid-or-free test as update(). It
     * does nothing if update() never reached its layout step.
     */
    public void updateBookInBookshelfStatus() {
        // Both fee flags are checked, so a fragment that was detached when update() ran stays
        // untouched.
        if (mIsFee != -1 & mIsVipFree != -1) {
            if (mIsFee == 1 && mIsVipFree != 1) {
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
            } else {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
            }
            mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
            mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
            // Removing the listener stops a second tap from adding the book again.
            mBtnLeft.setOnClickListener(null);
        }
    }


    /**
     * Runs the same steps as the non-VIP-check path of the download button, using the book and
     * chapter stored by update(). It silently returns if no book was stored or the fragment has no
     * activity.
     */
    public void downloadBook() {
        if (mBookInfo == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        BookDetailActivity bookDetailActivity = (BookDetailActivity) getActivity();
        bookDetailActivity.addBookToBookShelf(mBookInfo, mChapterId, false, false, "");
        mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
        mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
        mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
        bookDetailActivity.switchDLBookTaskStatus(mBookInfo);
        EventBus.getDefault().post(new AddBookshelfEvent(mBookInfo.getSiteBookID()));
    }

    /**
     * Always replaces the right button's text with the given status. Only the exact downloaded
     * literal also swaps in the finished icon, greys the text and removes the click listener, so
     * any other text leaves the button tappable.
     */
    public void updateDownloadStatus(String status) {
        // Calling equals on the literal means a null status fails the match instead of throwing.
        if ("已下载".equals(status)) {
            mBtnRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_book_downlaoded, 0, 0);
            mBtnRight.setTextColor(getResources().getColor(R.color.black999));
            mBtnRight.setOnClickListener(null);
        }
        mBtnRight.setText(status);
    }

    /**
     * When NetworkUtils.isConnected() is false, this shows a toast and returns false, and the caller
     * abandons the tap.
     */
    private boolean checkNetworkBeforeClick() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), R.string.app_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Reports the book to the cloud shelf when no cloud progress exists for it yet
    private void uploadCloudyShelf(final Context context, final BookInfo bookInfo) {
        // Asks the server for cloud reading progress first; an upload happens only when no
        // progress comes back and the local check says the book still needs reporting.
        CloudyBookShelfApi.instance().getCloudyBookProgress(context, bookInfo.getSiteBookID(), new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // On code 0 the payload is converted to CloudyBookProgress; when that yields
                    // null and the book still needs reporting, it is uploaded, and when progress
                    // exists nothing is sent.
                    if (response.getCode() == 0) {
                        CloudyBookProgress progress = AppHelper.convertObject(response.getData(), CloudyBookProgress.class);
                        if (progress == null && AppPrefs.isCloudyBookNotReported(bookInfo.getSiteBookID())) {
                            final CloudyBookReportBean bean = new CloudyBookReportBean(bookInfo);
                            // The upload carries a report bean built from the book, the site book
                            // id, a derived second id, zero, the current time formatted by
                            // TimeUtils and the book's source.
                            CloudyBookShelfApi.instance().updateCloudyShelf(context, bean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                @Override
                                public void onResponse(ApiResponse response) {
                                    if (response.getCode() == 0) {
                                        // The pending-report entry is cleared only on a code-0
                                        // upload response, so a failed upload leaves it in place
                                        // and a later tap tries again.
                                        AppPrefs.removeCloudyBookReport(bean.getBookId());
                                    }
                                }

                                @Override
                                public void onFailure(int code, String desc) {
                                }
                            });
                        }
                    } else {
                        // A non-zero progress code is treated like missing progress: the book is
                        // uploaded if it still needs reporting.
                        if (AppPrefs.isCloudyBookNotReported(bookInfo.getSiteBookID())) {
                            final CloudyBookReportBean bean = new CloudyBookReportBean(bookInfo);
                            CloudyBookShelfApi.instance().updateCloudyShelf(context, bean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                @Override
                                public void onResponse(ApiResponse response) {
                                    if (response.getCode() == 0) {
                                        AppPrefs.removeCloudyBookReport(bean.getBookId());
                                    }
                                }

                                @Override
                                public void onFailure(int code, String desc) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the progress response, including from the
                    // conversion, is printed and dropped, so no upload follows it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                // A failed progress request also falls back to uploading, guarded by the same
                // needs-reporting check.
                if (AppPrefs.isCloudyBookNotReported(bookInfo.getSiteBookID())) {
                    final CloudyBookReportBean bean = new CloudyBookReportBean(bookInfo);
                    CloudyBookShelfApi.instance().updateCloudyShelf(context, bean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.getCode() == 0) {
                                AppPrefs.removeCloudyBookReport(bean.getBookId());
                            }
                        }

                        @Override
                        public void onFailure(int code, String desc) {
                        }
                    });
                }
            }
        });
    }
}
