/*
 * Shows a book's chapter list for speech playback in a ListView and reports row taps to a
 * SpeechCatalogListener. Construction starts loadChapters, which downloads the list on a worker
 * thread. On the UI thread it then stores the list, highlights the current chapter and passes that
 * chapter's name to the listener. selectChapter moves the highlight within the list already
 * loaded, without reloading or reordering it. SpeechChapterAdapter draws rows from the shared
 * chapters list and the textColor, nightMode and alpha fields.
 */
package com.evveza.adreader.view.ReadPage;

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

public class SpeechCatalogView extends LinearLayout {
    private ListView listView;
    private List<ChapterInfo> chapters;
    private int bookId;
    private int chapterId;
    private SpeechCatalogListener listener;
    private int textColor;
    private boolean nightMode;
    private float alpha;

    /**
     * Starts the download at once. Because the result is posted to the UI thread, the listener has
     * to be set before that posted runnable runs, or the highlight step fails. The context must be
     * an Activity.
     */
    public SpeechCatalogView(Context context, int bookId, int chapterId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.speech_chapter_list, this);
        this.chapters = new ArrayList<>();
        this.listView = (ListView) findViewById(R.id.lv_chapter_list);
        this.listView.setAdapter(new SpeechChapterAdapter(getContext()));

        // The listener is called without a null check, and the position indexes chapters in its
        // current order.
        this.listView.setOnItemClickListener((adapterView, view, i, l) -> this.listener.gotoChapter(this.chapters.get(i).getChapterID()));
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.textColor = 0xFF333333;
        this.alpha = 1f;
        loadChapters(false);
    }

    private void loadChapters(boolean forceLoad) {
        new Thread(() -> {
            // A Looper is prepared but never looped, so the thread ends after posting the result.
            Looper.prepare();
            List<ChapterInfo> chapterInfos = null;
            try {
                chapterInfos = ChapterApi.instance().downloadChapterList(getContext(), bookId, forceLoad, false);
            } catch (Exception e) {
                // A failed download is only logged, and the list stays as it was.
                e.printStackTrace();
            }
            if (chapterInfos != null) {
                final List<ChapterInfo> loadedList = chapterInfos;
                ((Activity) getContext()).runOnUiThread(() -> {
                    // The list is stored before the try, so it is replaced even if the listener
                    // call below throws; in that case the adapter is not notified.
                    chapters = loadedList;
                    try {
                        SpeechChapterAdapter adap = (SpeechChapterAdapter) listView.getAdapter();
                        // The loop has no break, so every entry with the current ID sends its name
                        // to the listener, and the last match keeps the highlight.
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterID() == chapterId) {
                                listView.setSelection(i);
                                listener.chapterName(chapters.get(i).getChapterName());
                                adap.setHighlightPosition(i);
                            }
                        }
                        adap.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Only moves the highlight. With an empty list it just stores the ID, which a pending load
     * then uses for its own highlight. Otherwise the list is searched in its loaded order: ID 57
     * at index 3 scrolls to and highlights row 3.
     */
    public void selectChapter(int chapterId, boolean force) {
        this.chapterId = chapterId;
        if (chapters.size() <= 0) {
            return;
        }
        SpeechCatalogView.SpeechChapterAdapter adap = (SpeechCatalogView.SpeechChapterAdapter) listView.getAdapter();
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterID() == chapterId) {
                listView.setSelection(i);
                adap.setSelectedPosition(i);
                break;
            }
        }
        adap.notifyDataSetInvalidated();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface SpeechCatalogListener {
        void gotoChapter(int chapterId);

        int getDLCurrentChapterId();

        void chapterName(String chapterName);

    }

    public void setCatalogListener(SpeechCatalogListener listener) {
        this.listener = listener;
    }


    /**
     * Uses the same row logic as the catalog adapter: a recycled view holder, a downloaded or free
     * label for non-VIP rows, and a bold accent title for selectedPosition, which starts at 0
     * until a match is set.
     */
    private class SpeechChapterAdapter extends BaseAdapter {

        private Context context;
        private int selectedPosition;

        SpeechChapterAdapter(Context context) {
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
            // Positions double as row IDs.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpeechChapterViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.chapter_list_item, parent, false);
                holder = new SpeechChapterViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.describeView = (TextView) convertView.findViewById(R.id.describe);
                convertView.setTag(holder);
            } else {
                holder = (SpeechChapterViewHolder) convertView.getTag();
            }
            ChapterInfo chapter = chapters.get(position);
            holder.titleView.setText(chapter.getChapterName());

            // If getDLCurrentChapterId returns 120, chapter 118 shows the downloaded label and
            // chapter 121 the free label; VIP rows get an empty label.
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
            // Title color and typeface are set on both branches so that a recycled row drops any
            // previous highlight.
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

        class SpeechChapterViewHolder {
            TextView titleView;
            TextView describeView;
        }
    }
}
