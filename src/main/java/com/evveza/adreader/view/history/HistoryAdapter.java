/*
 * Backs an AdapterView list of read-history entries, where each row shows a book name, a formatted
 * last-read time and a button whose label depends on whether that book is on the shelf. Shelf
 * items are indexed by book id in a map, which the constructor and updateData rebuild, so getView
 * can test each row's book with one lookup. The button carries its row position as an Integer tag
 * and forwards clicks to the ItemClickListener.
 */
package com.evveza.adreader.view.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<BookShelfItem> shelfItems;
    /**
     * Maps book id to shelf item, and a later item with the same id replaces an earlier one. The
     * map is empty when the shelf list is null or empty.
     */
    private Map<Integer,BookShelfItem> bookShelfMap = new HashMap<>();
    private ItemClickListener listener;
    private List<BookReadHistoryItem> historyItems;

    public HistoryAdapter(Context context, List<BookShelfItem> list,List<BookReadHistoryItem> historyItems, ItemClickListener listener) {
        this.context = context;
        this.shelfItems = list;
        this.listener = listener;
        this.historyItems = historyItems;
        if (shelfItems != null && shelfItems.size() > 0) {
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem item = shelfItems.get(i);
                bookShelfMap.put(item.getBookId(), item);
            }
        }
    }

    /**
     * Replaces both lists and rebuilds the id map, but does not call notifyDataSetChanged, so the
     * caller must do that for the list to redraw.
     */
    public void updateData(List<BookShelfItem> list,List<BookReadHistoryItem> historyItems) {
        this.shelfItems = list;
        this.historyItems = historyItems;
        bookShelfMap.clear();
        if (shelfItems != null && shelfItems.size() > 0) {
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem item = shelfItems.get(i);
                bookShelfMap.put(item.getBookId(), item);
            }
        }
    }

    @Override
    public int getCount() {
        return historyItems != null?historyItems.size():0;
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        // Only a new row inflates the layout and caches its three child views in a holder; a
        // recycled row reuses the holder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            holder = new HistoryViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_book_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.actionButton = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        try {
            // The listener and position tag are set on every bind because a recycled row may have
            // shown another position.
            holder.actionButton.setOnClickListener(this);
            holder.actionButton.setTag(position);
            BookReadHistoryItem item = historyItems.get(position);
            // If the entry's book id is in the shelf map, the button reads "go read"; otherwise it
            // reads "add to shelf".
            if (bookShelfMap.containsKey(item.getBookId())) {
                holder.actionButton.setText("去阅读");
            } else {
                holder.actionButton.setText("加书架");
            }
            holder.nameView.setText(item.getBookName());
            // lastReadTime must parse as a long. On failure the exception is caught, and the
            // time text is left empty.
            holder.timeView.setText("");
            // If parsing throws here, the name and button text set above are kept, since they ran
            // first.
            holder.timeView.setText(TimeUtils.millis2String(Long.parseLong(item.getLastReadTime())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener given, clicks are dropped.
        if (listener != null)
            listener.click(v);
    }

    class HistoryViewHolder {
        TextView nameView;
        TextView timeView;
        Button actionButton;
    }

    /**
     * Receives the clicked button, whose tag is the Integer row position set in getView.
     */
    public interface ItemClickListener {
        void click(View v);
    }
}
