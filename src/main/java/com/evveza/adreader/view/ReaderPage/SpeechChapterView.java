/*
 * Shows a book's chapter list as a scrollable panel for the speech reader. It highlights one
 * chapter and labels free chapters by their download state. The constructor inflates the layout,
 * installs the inner adapter and starts loadChapters. loadChapters fetches the list on a worker
 * thread and swaps it in on the UI thread. The adapter reads the chapters, colors and night mode
 * from the outer view on each redraw, so later field changes show only after the adapter is
 * notified. Loading and row clicks both call the CatalogListener.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.service.api.ChapterApi;

import java.util.ArrayList;
import java.util.List;

public class SpeechChapterView extends LinearLayout {

    /**
     * Callbacks to the host: jump to a chapter, give the highest chapter ID counted as downloaded,
     * and receive the current chapter's name once the list loads.
     */
    public interface CatalogListener {
        public void gotoChapter(int chapterId);

        public int getDLCurrentChapterId();

        public void chapterName(String chapterName);
    }

    public CatalogListener catalogListener;
    public boolean nightMode;
    /**
     * Starts empty and is replaced as a whole by loadChapters; the adapter's count and rows always
     * follow the list held here.
     */
    public List<ChapterInfo> chapters;
    public int bookId;
    public int currentChapterId;

    public ListView listView;
    /**
     * ARGB color for unselected titles and for the status labels of free chapters; alpha below is
     * applied to both text views of every row.
     */
    public int textColor;
    public float alpha;

    /**
     * 构造函数
     *
     * @param cid 当前阅读章节的ID
     */
    public SpeechChapterView(Context context, int bookId, int cid) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_speech_catalog_panel_listview, this);


        chapters = new ArrayList<ChapterInfo>();

        listView = (ListView) this.findViewById(R.id.catlog_list);
        listView.setAdapter(new ChapterListAdapter(getContext()));
        // The position indexes chapters directly, because the adapter's count and items come from
        // the same list in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // 跳转到点击的章节
            catalogListener.gotoChapter(chapters.get(position).getChapterID());
        });
        this.bookId = bookId;
        this.currentChapterId = cid;
        textColor = 0xff333333;
        alpha = 1;
        // Runs last so bookId and currentChapterId are already set when the worker thread reads
        // them.
        loadChapters(false);
    }

    /**
     * 返回章节集合
     */
    public static List getChapters(SpeechChapterView view) {
        return view.chapters;
    }

    public static CatalogListener getCatalogListener(SpeechChapterView view) {
        return view.catalogListener;
    }

    public static int getTextColor(SpeechChapterView view) {
        return view.textColor;
    }

    public static float getTextAlpha(SpeechChapterView view) {
        return view.alpha;
    }

    public static boolean isNightMode(SpeechChapterView view) {
        return view.nightMode;
    }

    /**
     * 加载章节
     */
    public final void loadChapters(boolean ignoreCache) {
        // The chapter fetch runs off the UI thread, with a Looper prepared for this worker before
        // the call.
        new Thread(() -> {
            Looper.prepare();
            List<ChapterInfo> chapterList = null;
            try {
                chapterList = ChapterApi.instance().downloadChapterList(SpeechChapterView.this.getContext(), bookId, ignoreCache, false);
            } catch (Exception e) {
                // A failure is only printed and leaves chapterList null, so the shown list stays
                // as it was.
                e.printStackTrace();
            }

            if (chapterList != null) {
                final List<ChapterInfo> loadedList = chapterList;
                ((Activity) getContext()).runOnUiThread(() -> {
                    chapters = loadedList;
                    try {
                        ChapterListAdapter adapter;
                        adapter = (ChapterListAdapter) listView.getAdapter();
                        // The loop does not break, so if several entries share the ID the last
                        // match wins. Example: current ID 42 at index 5 scrolls to row 5, reports
                        // its name and highlights it.
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterID() == currentChapterId) {
                                listView.setSelection(i);
                                catalogListener.chapterName(chapters.get(i).getChapterName());
                                adapter.setCurrentIndex(i);
                            }
                        }
                        // Called even when no chapter matched, so the new list is shown either
                        // way.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });


            }

        }).start();


    }

    public void selectChapter(int chapterId, boolean resetEntries) {
        // Stored before the empty check, so a later loadChapters still highlights this chapter.
        this.currentChapterId = chapterId;
        if (chapters.size() <= 0) {
            return;
        }
        ChapterListAdapter adapter = (ChapterListAdapter) listView.getAdapter();
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterID() == chapterId) {
                listView.setSelection(i);
                // If no chapter has this ID, the previous highlight index is kept.
                adapter.setSelectedIndex(i);
                break;
            }
        }

        adapter.notifyDataSetInvalidated();
    }

    public class ChapterListAdapter extends BaseAdapter {
        public Context context;
        /**
         * Row drawn as highlighted; both setters below store into it.
         */
        public int selectedIndex;

        public ChapterListAdapter(Context context) {
            this.context = context;

        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public void setCurrentIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            return getChapters(SpeechChapterView.this).size();
        }

        @Override
        public Object getItem(int i) {
            return getChapters(SpeechChapterView.this).get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag. Title color and typeface are
            // set in both branches below, so a reused row never keeps an old highlight.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_holder_chapter_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.title);
                viewHolder.statusView = (TextView) view.findViewById(R.id.state);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ChapterInfo chapterInfo = (ChapterInfo) getChapters(SpeechChapterView.this).get(i);
            viewHolder.titleView.setText(chapterInfo.getChapterName());


            // A free chapter reads "已下载" (downloaded) when its ID is at most the host's downloaded
            // ID, otherwise "免费" (free). Example: host returns 30, chapter 25 is downloaded,
            // chapter 31 is free. VIP chapters get an empty label.
            if (!((ChapterInfo) getChapters(SpeechChapterView.this).get(i)).isVipChapter()) {
                if (chapterInfo.getChapterID() <= getCatalogListener(SpeechChapterView.this).getDLCurrentChapterId()) {
                    viewHolder.statusView.setText("已下载");
                } else
                    viewHolder.statusView.setText("免费");
                viewHolder.statusView.setTextColor(textColor);

            } else {
                viewHolder.statusView.setText("");
            }

            viewHolder.statusView.setAlpha(alpha);

            // The selected row is bold in a fixed color that depends on night mode; other rows use
            // textColor.
            if (i == selectedIndex) {
                if (nightMode) {
                    viewHolder.titleView.setTextColor(0xff572625);
                } else {
                    viewHolder.titleView.setTextColor(0xfffd454a);
                }
                viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewHolder.titleView.setTextColor(textColor);
            }
            viewHolder.titleView.setAlpha(alpha);
            return view;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView statusView;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Set this before the list finishes loading or a row is clicked, since both call the listener.
     */
    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }
}
