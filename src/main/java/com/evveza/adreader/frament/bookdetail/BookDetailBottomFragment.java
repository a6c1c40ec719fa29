/*
 * Lays out and wires the bottom action bar of the book detail screen, with add-to-shelf, download
 * and read buttons. onCreateView looks up the three buttons, and bindButtons must run after it.
 * bindButtons picks one of two layouts from siteType and freeFlag and attaches click handlers that
 * call back into the hosting BookDetailActivity. Download status text reaches updateDownloadStatus
 * once at bind time and then through a listener registered on the activity. Adding a book also
 * starts syncToCloudyShelf, which checks the book's cloud progress and uploads the book once,
 * recording the upload in CloudyShelfStore.
 */
package com.evveza.adreader.frament.bookdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookProgress;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;

import d.c.a.a.t;
import d.n.a.d.a.BookDownloadEvent;
import d.n.a.d.f.CloudyShelfStore;
import d.n.a.e.Logger;
import d.n.a.e.DisplayUtils;

import f.a.a.c_2;

public class BookDetailBottomFragment extends Fragment {
    public TextView addShelfButton;
    public TextView downloadButton;
    public TextView readButton;
    /**
     * siteType and freeFlag stay -1 until bindButtons stores the values it was given.
     * resetAddButton uses the -1 sentinel to tell whether binding has happened, and reads both
     * values to pick the same layout branch.
     */
    public int siteType = -1;

    /**
     * Read at click time by the download button of the second layout, so a setVip call made after
     * binding still changes what the next tap does. While false, the default, the tap goes to the
     * VIP screen.
     */
    public boolean isVip;

    public int freeFlag = -1;

    /**
     * Every click handler here calls this first. When NetworkUtils.e() is false it shows a long
     * toast and returns false, and the handler returns without touching the activity.
     */
    public final boolean isNetworkAvailable() {
        if (NetworkUtils.e()) {
            return true;
        } else {
            Toast.makeText(getContext(), 2131689503, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns at once when the fragment has no activity; otherwise the activity is cast to
     * BookDetailActivity, so any other host fails with a ClassCastException. firstChapterId is
     * only passed through to addBookToBookShelf, and the buttons must already have been found by
     * onCreateView.
     */
    public void bindButtons(final BookInfo bookInfo, int firstChapterId, int siteType, int freeFlag) {
        if (getActivity() == null) {
            return;
        }
        final BookDetailActivity activity = (BookDetailActivity) getActivity();
        // A new listener is registered on every call. Each status text the activity reports is
        // forwarded to updateDownloadStatus, while chapter id changes are ignored.
        activity.addOnBookDownloadStatusChangedListener(new BookDetailActivity.OnBookDownloadStatusChangedListener() {
            @Override
            public void onStatusDescChanged(String status) {
                updateDownloadStatus(status);
            }

            @Override
            public void onChapterIdChanged(int chapterId) {
            }
        });
        this.siteType = siteType;
        this.freeFlag = freeFlag;
        // First layout, for siteType 1 with freeFlag other than 1: the read button is hidden and
        // the add and download buttons share the row. Every other combination, including freeFlag
        // 1 on siteType 1, takes the second layout below.
        if (siteType == 1 && freeFlag != 1) {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int padding = resources.getDimensionPixelSize(R.dimen.margin_l);
            // Two equal buttons with padding on the left, between them and on the right. With
            // widthPixels 1080 and padding 48, each button is (1080 - 144) / 2 = 468 pixels wide.
            int width = (metrics.widthPixels - padding * 3) / 2;
            int height = resources.getDimensionPixelSize(2131099728);

            readButton.setVisibility(View.GONE);

            // The params are changed in place and setLayoutParams is not called, so the new sizes
            // show up on the views' next layout pass.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addShelfButton.getLayoutParams();
            params.width = width;
            params.height = height;
            params.leftMargin = padding;
            // The book counts as on the shelf only when the activity finds it there and it is not
            // marked temporary. In that case no click listener is set, so the add button does
            // nothing when tapped.
            if (activity.isInBookShelf(bookInfo.getSiteBookID()) && !activity.ismIsTmpBook()) {
                addShelfButton.setTextColor(getResources().getColor(2131034174));
                addShelfButton.setText(2131689552);
                addShelfButton.setBackgroundResource(2131165359);
            } else {
                addShelfButton.setTextColor(getResources().getColor(2131034493));
                addShelfButton.setText(2131689551);
                addShelfButton.setBackgroundResource(2131165358);
                addShelfButton.setOnClickListener(v -> {
                    if (!isNetworkAvailable()) {
                        return;
                    }
                    // Clears the temporary mark, adds the book with the flag pair true, false and
                    // records that it was added. It then starts the cloud sync, flips the button
                    // to the added look and sends the click report.
                    activity.setIsTmpBook(false);
                    activity.addBookToBookShelf(bookInfo, firstChapterId, true, false, "");
                    activity.setAddedToBookshelf(true);
                    syncToCloudyShelf(activity, bookInfo);
                    addShelfButton.setTextColor(getResources().getColor(2131034174));
                    addShelfButton.setText(2131689552);
                    addShelfButton.setBackgroundResource(2131165359);
                    activity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);
                });
            }

            params = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
            params.width = width;
            params.height = height;
            params.rightMargin = padding;
            downloadButton.setTextColor(Color.WHITE);
            downloadButton.setText(2131689583);
            downloadButton.setBackgroundResource(2131165351);
            // In this layout the download button adds the book with the flag pair false, true and
            // the code 11-1-9, and reports SITE_READ_TRY. The read button of the other layout uses
            // the same flag pair with 11-1-10.
            downloadButton.setOnClickListener(view -> {
                if (!isNetworkAvailable()) {
                    return;
                }
                activity.addBookToBookShelf(bookInfo, firstChapterId, false, true, "11-1-9");
                activity.bookDetailReport(BookDetailActivity.SITE_READ_TRY, BookDetailActivity.BI_ACTION_CLICK);
            });
        } else {
            // Second layout: the read button takes half the screen width and the add and download
            // buttons a quarter each, e.g. 540 and 270 pixels on a 1080-pixel screen. The add and
            // download buttons are drawn as an icon above small text.
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels / 2;
            int height = resources.getDimensionPixelSize(2131099728);

            readButton.setTextColor(Color.WHITE);
            readButton.setText(2131689569);
            readButton.setBackgroundResource(2131165704);
            RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) readButton.getLayoutParams();
            paramsL.width = width;
            paramsL.height = height;
            readButton.setOnClickListener(view -> {
                if (!isNetworkAvailable()) {
                    return;
                }
                activity.addBookToBookShelf(bookInfo, firstChapterId, false, true, "11-1-10");
                activity.bookDetailReport(BookDetailActivity.SITE_READ_FREE, BookDetailActivity.BI_ACTION_CLICK);
            });

            addShelfButton.setTextSize(10);
            addShelfButton.setCompoundDrawablePadding(4);
            // Same on-shelf test as in the first layout. Here the states differ by their top icon
            // instead of a background, and again only the not-yet-added state gets a listener.
            if (activity.isInBookShelf(bookInfo.getSiteBookID()) && !activity.ismIsTmpBook()) {
                addShelfButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165563, 0, 0);
                addShelfButton.setText(2131689552);
                addShelfButton.setTextColor(getResources().getColor(2131034174));
            } else {
                addShelfButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165562, 0, 0);
                addShelfButton.setText(2131689551);
                addShelfButton.setTextColor(getResources().getColor(2131034172));
                addShelfButton.setOnClickListener(v -> {
                    if (!isNetworkAvailable()) {
                        return;
                    }
                    activity.setIsTmpBook(false);
                    activity.addBookToBookShelf(bookInfo, firstChapterId, true, false, "");
                    activity.setAddedToBookshelf(true);
                    syncToCloudyShelf(activity, bookInfo);
                    addShelfButton.setText(2131689552);
                    addShelfButton.setTextColor(getResources().getColor(2131034174));
                    addShelfButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165563, 0, 0);
                    activity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);
                });
            }

            RelativeLayout.LayoutParams paramsAdd = (RelativeLayout.LayoutParams) addShelfButton.getLayoutParams();
            paramsAdd.width = width / 2;
            // widthN copies the quarter width just set on the add button, so the download button
            // gets the same size.
            int widthN = paramsAdd.width;
            downloadButton.setTextSize(10);
            downloadButton.setCompoundDrawablePadding(4);
            downloadButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165560, 0, 0);
            downloadButton.setTextColor(getResources().getColor(2131034172));

            RelativeLayout.LayoutParams paramsDL = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
            paramsDL.width = widthN;

            downloadButton.setOnClickListener(v -> {
                if (!isNetworkAvailable()) {
                    return;
                }
                // The report is sent before the VIP check, so it is logged even when the tap ends
                // on the VIP screen.
                activity.bookDetailReport(BookDetailActivity.SITE_DOWNLOAD, BookDetailActivity.BI_ACTION_CLICK);
                if (!isVip) {
                    activity.goToVip();
                } else {
                    // For VIP users, adds the book with both flags false, syncs to the cloud shelf
                    // and shows the add button as added. It then asks the activity to switch the
                    // book's download task and passes a BookDownloadEvent with the book id to
                    // c_2.c().l.
                    activity.addBookToBookShelf(bookInfo, firstChapterId, false, false, "");
                    syncToCloudyShelf(activity, bookInfo);
                    addShelfButton.setText(2131689552);
                    addShelfButton.setTextColor(getResources().getColor(2131034174));
                    addShelfButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165563, 0, 0);
                    activity.switchDLBookTaskStatus(bookInfo);
                    c_2.c().l(new BookDownloadEvent(bookInfo.getSiteBookID()));
                }
            });
            // The activity registers this book for download tracking with its chapter count and
            // returns the current status text, which is shown right away. Later changes arrive
            // through the listener registered above.
            String status = activity.registerBookDownload(bookInfo.getSiteBookID(), bookInfo.getChapterCount());
            updateDownloadStatus(status);
        }
    }

    /** Shows the add button in its "already on the shelf" state once the buttons are bound. */
    public void resetAddButton() {
        // Does nothing until bindButtons has stored both values, since either being -1 means the
        // buttons were never laid out. The branch test matches the one in bindButtons, so the
        // added look fits the layout in use.
        if (siteType != -1 & freeFlag != -1) {
            if (this.siteType == 1 && this.freeFlag != 1) {

                addShelfButton.setBackgroundResource(2131165359);
            } else {
                addShelfButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165563, 0, 0);
            }
            addShelfButton.setTextColor(getResources().getColor(2131034174));
            addShelfButton.setText(2131689552);
            // Removing the listener keeps a later tap from adding the book again.
            addShelfButton.setOnClickListener(null);
        }
    }

    /**
     * The text is always replaced by status. Only when status equals the downloaded label compared
     * here does the button also switch to the done icon and colour and drop its click listener, so
     * no further download can start from it. Any other status leaves the current listener and
     * styling in place.
     */
    public void updateDownloadStatus(String status) {
        if ("已下载".equals(status)) {
            downloadButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131165561, 0, 0);
            downloadButton.setTextColor(getResources().getColor(2131034174));
            downloadButton.setOnClickListener(null);
        }
        downloadButton.setText(status);
    }

    public void setVip(boolean vip) {
        this.isVip = vip;
    }

    /**
     * Runs asynchronously. The book's cloud progress is requested first, and the book is uploaded
     * only when no progress comes back: a code-0 reply whose data parses to null, a non-zero code,
     * or a failed request. A book already recorded in CloudyShelfStore is not uploaded again, and
     * an existing cloud progress leaves everything unchanged.
     */
    public final void syncToCloudyShelf(Context context, BookInfo bookInfo) {
        Logger.log("BookDetailBottomFragment", "updateCloudyShelf bookId:" + bookInfo.getSiteBookID());
        CloudyBookShelfApi.instance().getCloudyBookProgress(context, bookInfo.getSiteBookID(), new ApiListener() {
            @Override
            public void onResponse(final ApiResponse response) {
                try {
                    if (response.getCode() == 0) {
                        // Exceptions from parsing the reply or from starting the upload are caught
                        // below and only printed, so a malformed reply just skips the upload.
                        CloudyBookProgress cloudyBookProgress = (CloudyBookProgress) DisplayUtils.fromJson(response.getData(),
                                CloudyBookProgress.class);
                        if (cloudyBookProgress == null) {
                            if (!CloudyShelfStore.containsBook(context,bookInfo.getSiteBookID())) {
                                CloudyBookReportBean bean= new CloudyBookReportBean(bookInfo);
                                // getActivity is read inside the callback because the reply can
                                // arrive after the fragment is detached. In that case it is null
                                // and nothing is sent; the other two upload paths check it the
                                // same way.
                                FragmentActivity activity=getActivity();
                                if (activity!=null){
                                    // The upload passes the report bean, the book id, the book id
                                    // plus one, 0, t.c of the current time in milliseconds and the
                                    // book source. The same call is repeated in the other two
                                    // no-progress paths.
                                    CloudyBookShelfApi.instance().updateCloudyShelf(activity, bean,
                                            bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0,
                                            t.c(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                                @Override
                                                public void onResponse(final ApiResponse response) {
                                                    Logger.log("BookDetailBottomFragment", "addToCloudyShelf responseCode:");
                                                    // Only a code-0 reply records the book id in
                                                    // CloudyShelfStore, so a rejected or failed upload
                                                    // is tried again on the next sync. Upload failures
                                                    // are otherwise ignored.
                                                    if (response.getCode() == 0) {
                                                        CloudyShelfStore.addBook(context,bean.getBookId());
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String message) {

                                                }
                                            });
                                }

                            }
                        }
                    } else {
                        // A non-zero code is treated like a missing progress and goes down the
                        // same upload path.
                        if (!CloudyShelfStore.containsBook(context,bookInfo.getSiteBookID())) {
                            CloudyBookReportBean bean= new CloudyBookReportBean(bookInfo);
                            FragmentActivity activity=getActivity();
                            if (activity!=null){
                                CloudyBookShelfApi.instance().updateCloudyShelf(activity, bean,
                                        bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0,
                                        t.c(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                            @Override
                                            public void onResponse(final ApiResponse response) {
                                                Logger.log("BookDetailBottomFragment", "addToCloudyShelf responseCode:");
                                                if (response.getCode() == 0) {
                                                    CloudyShelfStore.addBook(context,bean.getBookId());
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String message) {

                                            }
                                        });
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A failed progress request also leads to the upload, after the error code and
                // message are logged.
                Logger.log("BookDetailBottomFragment", "code:" + errorCode + " message:" + message);
                if (!CloudyShelfStore.containsBook(context,bookInfo.getSiteBookID())) {
                    CloudyBookReportBean bean= new CloudyBookReportBean(bookInfo);
                    FragmentActivity activity=getActivity();
                    if (activity!=null){
                        CloudyBookShelfApi.instance().updateCloudyShelf(activity, bean,
                                bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0,
                                t.c(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                    @Override
                                    public void onResponse(final ApiResponse response) {
                                        Logger.log("BookDetailBottomFragment", "addToCloudyShelf responseCode:");
                                        if (response.getCode() == 0) {
                                            CloudyShelfStore.addBook(context,bean.getBookId());
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String message) {
                                    }
                                });
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and looks up the buttons. bindButtons, resetAddButton and
        // updateDownloadStatus all use these fields, so none of them may run before this.
        View view = inflater.inflate(2131427472, container, false);
        addShelfButton = view.findViewById(R.id.addShelfButton);
        downloadButton = view.findViewById(R.id.downloadBtn);
        readButton = view.findViewById(R.id.readBtn);
        return view;
    }
}
