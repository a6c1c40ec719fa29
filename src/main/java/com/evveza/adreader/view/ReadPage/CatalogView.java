/*
 * Shows a book's chapter list in a ListView, with a header holding a summary line and an order
 * toggle, and reports row taps to a CatalogListener supplied by the host. loadChapters fetches the
 * list on a worker thread; then, on the UI thread, it stores the list, highlights the current
 * chapter, fills the summary and resets the order to descending. The order toggle and
 * selectChapter reverse the shared chapters list in place and move the highlight to the current
 * chapter's new index. applyNightTheme stores the colors, night flag and alpha that ChapterAdapter
 * reads on every row draw. The context must be an Activity, since results are posted through
 * runOnUiThread.
 */
package com.evveza.adreader.view.ReadPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.reader.BookMarkManager;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogView extends LinearLayout {

    private TextView summaryView;
    private ListView listView;


    /**
     * Shared by the adapter, the click handlers and getChapter. It is replaced as a whole on each
     * successful load and reversed in place by the order toggle, so row positions refer to its
     * current order.
     */
    private List<ChapterInfo> chapters;
    private int bookId;
    /**
     * ID of the chapter to highlight. It is read when a load completes, so setting it before the
     * load finishes is enough for that load to highlight it.
     */
    private int chapterId;
    /**
     * Order flag shown in the header. It is false until the first successful load sets it to true,
     * and each toggle tap flips it.
     */
    private boolean descending;

    private TextView orderText;
    private ImageView orderImage;

    private CatalogListener listener;

    /**
     * Both header views share this handler. The list is reversed in place, so the current
     * chapter's index changes: with 50 chapters, index 9 becomes 40, and the loop finds the new
     * index by ID to move the highlight. The list is then scrolled to the top, the flag is
     * flipped, and the label and icon are chosen for the new direction.
     */
    private View.OnClickListener orderClickListener = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.catalog_order_img:
            case R.id.catalog_order_desc: {
                Collections.reverse(chapters);
                ChapterAdapter adap = (ChapterAdapter) listView.getAdapter();
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).getChapterID() == chapterId) {
                        adap.setSelectedPosition(i);
                        break;
                    }
                }
                listView.setSelection(0);
                descending = !descending;
                int orderIconRes;
                if (descending) {
                    orderIconRes = getOrderIconRes(this.colorStyle, "neg");
                    orderText.setText("倒序");
                } else {
                    orderIconRes = getOrderIconRes(this.colorStyle, "pos");
                    orderText.setText("正序");
                }
                // getOrderIconRes returns -1 for a colorStyle outside 1 to 6, such as the default
                // 0, so the yellow icons serve as the fallback.
                if (orderIconRes > 0) {
                    orderImage.setImageResource(orderIconRes);
                } else {
                    orderImage.setImageResource(descending ? R.drawable.catalog_yellow_neg : R.drawable.catalog_yellow_pos);
                }
                // Marks the old data invalid so every row is rebuilt from the reversed list and
                // the moved highlight.
                adap.notifyDataSetInvalidated();
            }
                break;
            default:
                break;
        }
    };

    /**
     * Theme values set by applyNightTheme and read by ChapterAdapter.getView for each row.
     * colorStyle starts at 0, which has no icon set of its own.
     */
    private int textColor;
    private boolean nightMode;
    private int colorStyle;
    private float alpha;

    /**
     * Inflates chapter_list into this view and wires the adapter and the click handlers. It does
     * not start a load, so loadChapters or selectChapter must be called to fill the list. A
     * listener must be set before rows are tapped or drawn with data, because both the item click
     * and getView call it without a null check.
     */
    public CatalogView(Context context, int bookId, int chapterId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_list, this);

        this.chapters = new ArrayList<>();
        this.listView = (ListView) findViewById(R.id.lv_chapter_list);
        this.listView.setAdapter(new ChapterAdapter(getContext()));

        // The tapped position indexes the list in its current order, so after a reversal it still
        // maps to the chapter shown in that row.
        this.listView.setOnItemClickListener((adapterView, view, i, l) -> this.listener.gotoChapter(this.chapters.get(i).getChapterID()));

        this.summaryView = (TextView) findViewById(R.id.catalog_summary);
        this.orderText = (TextView) findViewById(R.id.catalog_order_desc);
        this.orderImage = (ImageView) findViewById(R.id.catalog_order_img);

        this.orderText.setOnClickListener(orderClickListener);
        this.orderImage.setOnClickListener(orderClickListener);

        this.bookId = bookId;
        this.chapterId = chapterId;

        this.textColor = 0xFF333333;
        this.alpha = 1f;
    }

    /**
     * Downloads the list off the UI thread and hands it to the UI thread; forceLoad is passed
     * straight to ChapterApi. The call returns at once, so callers see the old list until the
     * posted runnable runs.
     */
    public void loadChapters(boolean forceLoad) {
        new Thread(() -> {
            // A Looper is prepared for the worker thread but loop() is never called, so the thread
            // ends once the handoff is posted.
            Looper.prepare();
            List<ChapterInfo> chapterInfos = null;
            try {
                chapterInfos = ChapterApi.instance().downloadChapterList(getContext(), bookId, forceLoad, false);
            } catch (Exception e) {
                // A failed download is only logged. chapterInfos stays null, so the view keeps its
                // previous list and header.
                e.printStackTrace();
            }
            // The context is cast to Activity to reach runOnUiThread; any other context type
            // throws on this worker thread.
            if (chapterInfos != null) {
                final List<ChapterInfo> loadedList = chapterInfos;
                ((Activity) getContext()).runOnUiThread(() -> {
                    try {
                        chapters = loadedList;
                        // setChapterCount is guarded by a null check, but isFinished below is not.
                        // Without a listener the exception is caught, and the summary, order
                        // header and header visibility are left as they were.
                        if (listener != null) {
                            int zhangjie = 0;
                            if (loadedList != null) {
                                zhangjie = loadedList.size();
                            }
                            listener.setChapterCount(zhangjie);
                        }
                        ChapterAdapter adap = (ChapterAdapter) listView.getAdapter();
                        // The loop does not break, so if two entries share the ID, the later index
                        // wins for both the scroll and the highlight.
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterID() == chapterId) {
                                listView.setSelection(i);
                                adap.setHighlightPosition(i);
                            }
                        }
                        // Needed because chapters now points at a new list that the adapter reads
                        // directly.
                        adap.notifyDataSetChanged();
                        String summary;
                        // The summary combines the status from listener.isFinished with the total
                        // count: a finished book with 230 entries gets the completed label and
                        // 230.
                        if (!listener.isFinished()) {
                            summary = "连载中，共" + chapters.size() + "章";
                        } else {
                            summary = "已完结，共" + chapters.size() + "章";
                        }
                        summaryView.setText(summary);
                        // Each load resets the header to the descending state whatever order the
                        // previous list was in; the new list itself is not reordered here.
                        descending = true;
                        updateOrderHeader();
                        showHeader();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Finds a chapter by its offset from the first entry's ID, so this relies on IDs being
     * consecutive in list order. With a first ID of 1001, a request for 1005 gives index 4; in a
     * reversed list with a first ID of 1010, it gives index 5. An
     * empty list or an out-of-range offset returns null. bookId is not used.
     */
    public ChapterInfo getChapter(int bookId, int chapterId) {
        if (chapters != null && chapters.size() > 0) {
            int firstId = chapters.get(0).getChapterID();
            int pos = chapterId - firstId;
            // Order is inferred from the two ends only. A single-entry list has equal first and
            // last IDs and is treated as ascending.
            if (firstId > chapters.get(chapters.size() - 1).getChapterID()) {
                pos = -pos;
            }
            if (pos >= 0 && pos < chapters.size()) {
                return chapters.get(pos);
            }
        }
        return null;
    }

    /**
     * Reads chapters, listener and the outer view's theme fields directly, so it holds no copy of
     * the data and reflects changes after a notify call. selectedPosition starts at 0, so the
     * first row is highlighted until a match is set. Both setters store the same field.
     */
    private class ChapterAdapter extends BaseAdapter {
        private Context context;
        private int selectedPosition;

        ChapterAdapter(Context context) {
            this.context = context;
        }

        public void setSelectedPosition(int pos) {
            this.selectedPosition = pos;
        }

        public void setHighlightPosition(int pos) {
            this.selectedPosition = pos;
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int i) {
            return chapters.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row IDs are positions, so they change when the list is reversed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChapterViewHolder holder;
            // Rows are recycled through a view holder kept in the tag. For that reason the title's
            // color and typeface are set on both branches below; otherwise a reused row would keep
            // the previous bold highlight.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.chapter_list_item, parent, false);
                holder = new ChapterViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.describeView = (TextView) convertView.findViewById(R.id.describe);
                convertView.setTag(holder);
            } else {
                holder = (ChapterViewHolder) convertView.getTag();
            }
            ChapterInfo chapter = chapters.get(position);
            holder.titleView.setText(chapter.getChapterName());

            // Non-VIP rows are labeled by comparing IDs with listener.getDLCurrentChapterId: if it
            // returns 120, chapter 118 gets the downloaded label and chapter 121 the free label.
            // VIP rows get an empty label.
            if (!chapters.get(position).isVipChapter()) {
                if (chapter.getChapterID() <= listener.getDLCurrentChapterId()) {
                    holder.describeView.setText("已下载");
                } else {
                    holder.describeView.setText("免费");
                }
                holder.describeView.setTextColor(textColor);
            } else {
                holder.describeView.setText("");
            }
            holder.describeView.setAlpha(alpha);
            // The highlighted row is drawn in bold in one of two fixed accent colors chosen by
            // nightMode, and it ignores textColor.
            if (position == selectedPosition) {
                if (nightMode) {
                    holder.titleView.setTextColor(0xFF572625);
                } else {
                    holder.titleView.setTextColor(0xFFFD454A);
                }
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.titleView.setTextColor(textColor);
            }
            holder.titleView.setAlpha(alpha);
            return convertView;
        }

        class ChapterViewHolder {
            TextView titleView;
            TextView describeView;
        }
    }


    /**
     * Maps a colorStyle of 1 to 6 and a direction to an order icon. Any direction other than "pos"
     * selects the reversed icon, and any other style returns -1, which callers replace with the
     * yellow pair.
     */
    public int getOrderIconRes(int colorStyle, String direction) {
        if (colorStyle == 1) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_green_pos;
            } else {
                return R.drawable.catalog_green_neg;
            }
        } else if (colorStyle == 2) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_yellow_pos;
            } else {
                return R.drawable.catalog_yellow_neg;
            }
        } else if (colorStyle == 3) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_white_pos;
            } else {
                return R.drawable.catalog_white_neg;
            }
        } else if (colorStyle == 4) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_pink_pos;
            } else {
                return R.drawable.catalog_pink_neg;
            }
        } else if (colorStyle == 5) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_gray_pos;
            } else {
                return R.drawable.catalog_gray_neg;
            }
        } else if (colorStyle == 6) {
            if (direction.equals("pos")) {
                return R.drawable.catalog_black_pos;
            } else {
                return R.drawable.catalog_black_neg;
            }
        }
        return -1;
    }

    /**
     * Records the chapter, starts a reload, then works on the list held at that moment. The reload
     * runs asynchronously and, when it arrives, replaces the list and resets the header and
     * highlight again. If the current list is empty nothing else happens here. Otherwise the list
     * is put in descending order, reversed only if the flag says ascending, and the matching row
     * is scrolled to and highlighted: ID 57 at index 3 selects row 3.
     */
    public void selectChapter(int chapterId, boolean force) {
        this.chapterId = chapterId;
        loadChapters(force);
        if (chapters.size() <= 0) {
            return;
        }
        if (!this.descending) {
            Collections.reverse(chapters);
        }
        descending = true;
        orderText.setText("倒序");
        int orderIconRes = getOrderIconRes(colorStyle, "neg");
        if (orderIconRes > 0) {
            orderImage.setImageResource(orderIconRes);
        } else {
            orderImage.setImageResource(R.drawable.catalog_yellow_neg);
        }
        ChapterAdapter adap = (ChapterAdapter) listView.getAdapter();
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterID() == chapterId) {
                listView.setSelection(i);
                adap.setSelectedPosition(i);
                break;
            }
        }
        adap.notifyDataSetInvalidated();
    }


    /**
     * Stores the colors and night flag used by the adapter and header, sets alpha to 1 for night
     * mode and 0.8 otherwise, swaps the fast-scroll thumb image, and refreshes the header icon and
     * the rows.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyNightTheme(int colorStyle, int textColor, boolean nightMode) {
        this.colorStyle = colorStyle;
        this.textColor = textColor;
        this.nightMode = nightMode;
        summaryView.setTextColor(textColor);
        orderText.setTextColor(textColor);
        // Swap the fast-scroll thumb drawable through reflection
        try {
            // alpha is assigned before the reflection in each branch, so a failure there still
            // leaves the header and rows with the right alpha.
            if (nightMode) {
                alpha = 1f;
                // mFastScroll and the scroller's mThumbImage are private framework fields. If
                // either is absent, or the scroller is null because fast scroll is not set up, the
                // exception is caught and logged and the thumb keeps its image.
                Field field = AbsListView.class.getDeclaredField("mFastScroll");
                field.setAccessible(true);
                Object fastScroller = field.get(listView);
                field = fastScroller.getClass().getDeclaredField("mThumbImage");
                field.setAccessible(true);
                ImageView thumb_iv = (ImageView) field.get(fastScroller);
                thumb_iv.setImageDrawable(getResources().getDrawable(R.drawable.tuila_night));
                // The thumb gets a minimum size of 20 by 38 dp, converted to pixels for this
                // screen.
                thumb_iv.setMinimumWidth(ScreenUtils.dp2px(listView.getContext(), 20));
                thumb_iv.setMinimumHeight(ScreenUtils.dp2px(listView.getContext(), 38));
            } else {
                alpha = 0.8f;
                Field field = AbsListView.class.getDeclaredField("mFastScroll");
                field.setAccessible(true);
                Object fastScroller = field.get(listView);
                field = fastScroller.getClass().getDeclaredField("mThumbImage");
                field.setAccessible(true);
                ImageView thumb_iv = (ImageView) field.get(fastScroller);
                thumb_iv.setImageDrawable(getResources().getDrawable(R.drawable.tuila));
                thumb_iv.setMinimumWidth(ScreenUtils.dp2px(listView.getContext(), 20));
                thumb_iv.setMinimumHeight(ScreenUtils.dp2px(listView.getContext(), 38));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        summaryView.setAlpha(alpha);
        orderText.setAlpha(alpha);
        // The header icon follows the new colorStyle. The row refresh is then posted through
        // runOnUiThread, which runs it at once when already on the UI thread.
        updateOrderHeader();
        ((Activity) getContext()).runOnUiThread(() -> ((ChapterAdapter) listView.getAdapter()).notifyDataSetChanged());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Host callbacks: gotoChapter on a row tap, getDLCurrentChapterId for each non-VIP row label,
     * and setChapterCount and isFinished after a load.
     */
    public interface CatalogListener {
        void gotoChapter(int chapterId);

        void gotoMark(int chapterId);

        BookMarkManager getMarkEngine();

        int getDLCurrentChapterId();

        void setChapterCount(int count);

        boolean isFinished();
    }

    /**
     * Called after each successful load to make the header visible.
     */
    public void showHeader() {
        findViewById(R.id.catalog_header).setVisibility(VISIBLE);
    }

    /**
     * Syncs the label and icon with the descending flag, using the same yellow fallback as the
     * toggle.
     */
    private void updateOrderHeader() {
        orderText.setText(descending ? "倒序" : "正序");
        int orderIconRes = getOrderIconRes(colorStyle, descending ? "neg" : "pos");
        if (orderIconRes > 0) {
            orderImage.setImageResource(orderIconRes);
        } else {
            orderImage.setImageResource(descending ? R.drawable.catalog_yellow_neg : R.drawable.catalog_yellow_pos);
        }
    }

    /**
     * The view keeps a single listener, and a later call replaces it.
     */
    public void setCatalogListener(CatalogListener listener) {
        this.listener = listener;
    }
}
