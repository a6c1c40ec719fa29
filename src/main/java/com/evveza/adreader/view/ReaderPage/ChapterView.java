/*
 * A chapter catalogue panel that downloads a book's chapter list on a background thread, shows it
 * through the inner adapter, highlights the chapter held in chapterId and lets the user flip the
 * order. The adapter reads the outer chapters, textColor, alpha and nightMode fields each time it
 * binds a row, so changes to them appear on the next notify. getView, item clicks and loadChapters
 * all call catalogListener, so setCatalogListener must be called first. The context must be an
 * Activity, because loaded results and style refreshes are posted with runOnUiThread.
 */
package com.evveza.adreader.view.ReaderPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.service.api.ChapterApi;

import com.evveza.adreader.reader.BookMarkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 章节目录
 */
public class ChapterView extends LinearLayout {
    /**
     * Book whose chapter list loadChapters requests.
     */
    public int bookId;
    /**
     * Chapter to highlight; the list is searched for it by ID, never by position.
     */
    public int chapterId;
    /**
     * Empty until the first load completes, then replaced wholesale; the order toggle reverses it
     * in place.
     */
    public List<ChapterInfo> chapters;

    public ListView listView;
    public TextView titleView;
    public TextView orderText;
    public ImageView orderIcon;

    /**
     * Drives the order label and icon; loadChapters sets it true without reordering the list,
     * while the toggle flips it together with an in-place reverse.
     */
    public boolean reversed;
    /**
     * Values 1 to 6 pick an icon set; any other value falls back to the style-2 icons.
     */
    public int styleType;

    public int textColor;
    public float alpha;
    public boolean nightMode;

    public ChapterListener catalogListener;
    /**
     * Reverses the list, then finds chapterId again so the highlight follows the chapter: with 10
     * chapters and the current one at index 2, it moves to index 7. The list then scrolls to the
     * top and the label flips.
     */
    public OnClickListener orderClickListener = v -> {
        switch (v.getId()) {
            case R.id.catalog_order_text:
            case R.id.catalog_order_icon:
                Collections.reverse(chapters);
                ChapterAdapter adapter = (ChapterAdapter) listView.getAdapter();
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).getChapterID() == chapterId) {
                        adapter.setSelectedPosition(i);
                        break;
                    }
                }
                listView.setSelection(0);
                int resId;
                // The assignment flips reversed and the condition tests the new value.
                if ((reversed = !reversed) == true) {
                    resId = getOrderIconRes(styleType, "neg");
                    orderText.setText("倒序");
                }
                else {
                    resId = getOrderIconRes(styleType, "pos");
                    orderText.setText("正序");
                }

                // getOrderIconRes returns -1 for an unknown style, so the style-2 icon of the
                // direction is used.
                if (resId > 0) {
                    orderIcon.setImageResource(resId);
                } else {
                    orderIcon.setImageResource(reversed ? R.drawable.btn_novel_select_2_cyan_inverted : R.drawable.btn_novel_select_2_cyan_positive);
                }
                // Invalidating rebinds the rows so that the new order and the moved highlight
                // show.
                adapter.notifyDataSetInvalidated();
                break;
        }
    };

    /**
     * Callbacks the panel needs from its host; of these, only gotoChapter, getDLCurrentChapterId
     * and isFinished are called here.
     */
    public interface ChapterListener {
        void gotoChapter(int chapterID);
        void gotoMark(int markID);
        int getDLCurrentChapterId();
        BookMarkManager getMarkEngine();
        boolean isFinished();
    }

    public class ChapterAdapter extends BaseAdapter {
        public Context context;
        /**
         * Starts at 0, so the first row is highlighted until a matching chapter is found; the two
         * setters below do the same thing.
         */
        public int selectedPosition;

        public class ViewHolder {
            public TextView titleView;
            public TextView statusView;
        }

        public ChapterAdapter(Context c) {
            this.context = c;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setHighlightPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return ChapterView.this.chapters.size();
        }

        @Override
        public Object getItem(int i) {
            return ChapterView.this.chapters.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are recycled through a ViewHolder kept in the view tag, so the code below must
            // reset anything an earlier row may have set.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.layout_chapter_item, viewGroup,
                        false);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.title);
                holder.statusView = view.findViewById(R.id.text_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ChapterInfo chapter = chapters.get(i);
            holder.titleView.setText(chapter.getChapterName());

            // Non-VIP chapters show "已下载" (downloaded) when their ID is at or below the listener's
            // downloaded chapter ID, otherwise "免费" (free): with that ID at 12, chapter 10 reads
            // downloaded and chapter 15 free. VIP chapters show no status.
            if (!chapters.get(i).isVipChapter()) {
                if (chapter.getChapterID() <=
                        catalogListener.getDLCurrentChapterId())
                    holder.statusView.setText("已下载");
                else
                    holder.statusView.setText("免费");
                holder.statusView.setTextColor(textColor);
            } else {
                holder.statusView.setText("");
            }
            holder.statusView.setAlpha(alpha);

            // The selected row is bold in one of two fixed colors chosen by nightMode; other rows
            // get the normal typeface and textColor back, undoing any highlight left on a recycled
            // view.
            if (i == selectedPosition) {
                if (nightMode)
                    holder.titleView.setTextColor(-11065819);
                else
                    holder.titleView.setTextColor(-178870);
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.titleView.setTextColor(textColor);
            }
            holder.titleView.setAlpha(alpha);

            return view;
        }
    }

    public ChapterView(Context context, int bookId, int chapterId) {
        super(context);

        LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.layout_chapter, this);

        chapters = new ArrayList<>();
        listView = findViewById(R.id.listView);
        listView.setAdapter(new ChapterAdapter(getContext()));
        // The position indexes the list in its current order, so a reversed list still resolves
        // the tapped chapter.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            catalogListener.gotoChapter(chapters.get(i).getChapterID());
        });

        titleView = findViewById(R.id.catalog_title);
        orderText = findViewById(R.id.catalog_order_text);
        orderIcon = findViewById(R.id.catalog_order_icon);
        orderText.setOnClickListener(orderClickListener);
        orderIcon.setOnClickListener(orderClickListener);

        this.bookId = bookId;
        this.chapterId = chapterId;
        // Default text color used until applyStyle supplies one.
        this.textColor = 0xff333333;
        alpha = 1.0f;
    }

    public void setCatalogListener(ChapterListener listener) {
        this.catalogListener = listener;
    }

    /**
     * Downloads on a new thread and, when the result is non-null, swaps it in on the UI thread; an
     * exception or a null result leaves the panel unchanged.
     */
    public void loadChapters(boolean networkFirst) {
        new Thread(() -> {
            // Prepares a Looper for this worker thread, which Android requires before a Handler
            // can be created on it.
            Looper.prepare();
            List<ChapterInfo> results = null;
            try {
                results =
                        ChapterApi.instance().downloadChapterList(getContext(), bookId, networkFirst, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (results != null) {
                final List<ChapterInfo> finalResults = results;
                ((Activity) getContext()).runOnUiThread(() -> {
                    try {
                        chapters = finalResults;
                        ChapterAdapter adapter = (ChapterAdapter) listView.getAdapter();
                        // There is no break, so if several entries carry chapterId the last of
                        // them is highlighted and scrolled to.
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterID() == chapterId) {
                                listView.setSelection(i);
                                adapter.setHighlightPosition(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The title shows finished or ongoing, then the count, e.g. "连载中，共120章"
                        // for an ongoing book with 120 chapters.
                        String prefix = catalogListener.isFinished() ? "已完结" : "连载中";
                        titleView.setText(prefix + "，共" + chapters.size() + "章");
                        // Marks the order as reversed without reordering the freshly loaded list,
                        // then refreshes the label, the icon and the page visibility.
                        reversed = true;
                        showOrder();
                        showChapterList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Any direction other than "pos" gets the inverted icon; a style outside 1..6 returns -1, and
     * callers replace that with a style-2 icon.
     */
    public int getOrderIconRes(int styleType, String direction) {
        if (styleType == 1) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_1_artificial_positive;
            else
                return R.drawable.btn_novel_select_1_artificial_inverted;
        } else if (styleType == 2) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_2_cyan_positive;
            else
                return R.drawable.btn_novel_select_2_cyan_inverted;
        } else if (styleType == 3) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_3_dark_positive;
            else
                return R.drawable.btn_novel_select_3_dark_inverted;
        } else if (styleType == 4) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_4_forest_positive;
            else
                return R.drawable.btn_novel_select_4_forest_inverted;
        } else if (styleType == 5) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_5_night_positive;
            else
                return R.drawable.btn_novel_select_5_night_inverted;
        } else if (styleType == 6) {
            if (direction.equals("pos"))
                return R.drawable.btn_novel_select_6_position;
            else
                return R.drawable.btn_novel_select_6_reverse;
        }
        return -1;
    }

    /**
     * loadChapters returns before its download finishes, so the block below works on the list
     * already held. On the first call chapters is empty and the block is skipped; when the
     * download arrives, loadChapters replaces the list and the highlight again.
     */
    public void selectChapter(int chapterID, boolean networkFirst) {
        this.chapterId = chapterID;
        loadChapters(networkFirst);

        if (chapters.size() > 0) {
            // Reverses only when the list is not already reversed, so repeated calls keep a single
            // order.
            if (!reversed)
                Collections.reverse(chapters);
            reversed = true;
            orderText.setText("倒序");

            int resId = getOrderIconRes(styleType, "neg");
            if (resId > 0)
                orderIcon.setImageResource(resId);
            else
                orderIcon.setImageResource(R.drawable.btn_novel_select_2_cyan_inverted);

            ChapterAdapter adapter = (ChapterAdapter)listView.getAdapter();
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).getChapterID() == chapterID) {
                    listView.setSelection(i);
                    adapter.setSelectedPosition(i);
                    break;
                }
            }
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Sets alpha to 1.0 at night and 0.8 by day, and the label and icon the order flag tells. The
     * list refresh is posted to the UI thread.
     */
    public void applyStyle(int styleType, int textColor, boolean nightMode) {
        try {
            // The adapter reads these fields when rows are rebound, so the notify posted below
            // applies them to the list.
            this.styleType = styleType;
            this.textColor = textColor;
            this.nightMode = nightMode;
            titleView.setTextColor(textColor);
            orderText.setTextColor(textColor);

            alpha = nightMode ? 1.0f : 0.8f;
            titleView.setAlpha(alpha);
            orderText.setAlpha(alpha);

            showOrder();

            ((Activity)getContext()).runOnUiThread(() -> {
                ChapterAdapter adapter = (ChapterAdapter)listView.getAdapter();
                adapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showOrder() {
        orderText.setText(reversed ? "倒序" : "正序");

        // An unknown style shows the style-2 icon for the current direction, as the toggle does.
        int resId = getOrderIconRes(styleType, reversed ? "neg" : "pos");
        if (resId > 0)
            orderIcon.setImageResource(resId);
        else
            orderIcon.setImageResource(reversed ? R.drawable.btn_novel_select_2_cyan_inverted : R.drawable.btn_novel_select_2_cyan_positive);
    }

    public void showChapterList() {
        // Called only after a successful load, so until chapters arrive the page keeps the
        // visibility its layout gives it.
        findViewById(R.id.chapter_page).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
