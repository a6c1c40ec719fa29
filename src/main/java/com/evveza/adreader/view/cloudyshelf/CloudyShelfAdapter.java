/*
 * Feeds a list view with the books of a cloud shelf, one row per book, plus an optional tail row
 * after the last one. The books on the local shelf are indexed by book id in a map, so each row
 * can show whether its book is already there. In normal mode the button reads "去阅读" for books
 * already on the shelf and "加书架" for the rest. In select mode the button is hidden and a check
 * icon follows the selected id list. appendMore adds only books whose ids are new, and every
 * button click goes to one ItemClickListener with the row position stored as the button's tag.
 */
package com.evveza.adreader.view.cloudyshelf;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudyShelfAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<BookShelfItem> shelfItems;
    private List<QueryCloudyShelfBean.ListBean> cloudyBeans;
    // 判断是否范围底部文字位置
    private boolean showTail;
    /**
     * When true, rows show a check icon and an on-shelf label instead of the action button; it is
     * set together with selectedIds through setSelection.
     */
    private boolean selectMode = false;
    // 选择框id列表
    private List<Integer> selectedIds;
    // 书籍数据，主要运用HashMap.containsKey方法提高查找书籍是否已在书架效率
    private Map<Integer, BookShelfItem> shelfItemMap = new HashMap<>();
    /**
     * Receives every action-button click; when it is null, clicks are dropped.
     */
    private ItemClickListener clickListener;
    public interface ItemClickListener {
        void click(View v);
    }

    /**
     * Builds the id index from the shelf items, and for a repeated book id the later item wins. A
     * null or empty shelf leaves the map empty, so every row counts as not on the shelf.
     */
    public CloudyShelfAdapter(Context context, List<BookShelfItem> shelfItems, List<QueryCloudyShelfBean.ListBean> cloudyBeans, ItemClickListener clickListener) {
        this.context = context;
        this.shelfItems = shelfItems;
        this.clickListener = clickListener;
        this.cloudyBeans = cloudyBeans;
        if (shelfItems != null && shelfItems.size() > 0) {
            for (int i = 0; i < this.shelfItems.size(); i++) {
                BookShelfItem bookShelfItem = this.shelfItems.get(i);
                shelfItemMap.put(bookShelfItem.getBookId(), bookShelfItem);
            }
        }
    }

    public static boolean isNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }
    /**
     * Removes the ids already listed from the new page, appends what is left, redraws, and returns
     * the same list object the adapter now holds. When nothing new remains, the list is left as is
     * and a short toast says there is no more.
     */
    public List<QueryCloudyShelfBean.ListBean> appendMore(List<QueryCloudyShelfBean.ListBean> moreCloudyBeans) {
        moreCloudyBeans = filterNewBeans(moreCloudyBeans);
        if (isNotEmpty(moreCloudyBeans)) {
            cloudyBeans.addAll(cloudyBeans.size(), moreCloudyBeans);
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
        }
        return cloudyBeans;
    }
    /**
     * Returns a new list of the incoming books whose id is not in the current list, kept in their
     * incoming order. For example, current ids 1, 2, 3 and incoming 3, 4 give just 4. Repeats
     * inside the incoming page are all kept. If either list is null or empty, the result is empty.
     */
    public List<QueryCloudyShelfBean.ListBean> filterNewBeans(List<QueryCloudyShelfBean.ListBean> moreCloudyBeans) {
        List<QueryCloudyShelfBean.ListBean> resultList = new ArrayList<>();
        if (!isNotEmpty(moreCloudyBeans)) {
            return resultList;
        }
        if (!isNotEmpty(cloudyBeans)) {
            return resultList;
        }
        List<Integer> alreadyIds = new ArrayList<>();
        for (QueryCloudyShelfBean.ListBean cloudyBean : cloudyBeans) {
            alreadyIds.add(cloudyBean.getBookId());
        }

        for (int i = 0; i < moreCloudyBeans.size(); i++) {
            QueryCloudyShelfBean.ListBean moreBean = moreCloudyBeans.get(i);
            if (!alreadyIds.contains(moreBean.getBookId())) {
                resultList.add(moreBean);
            }
        }
        return resultList;
    }
    /**
     * Replaces both lists and rebuilds the id index from scratch, so books taken off the shelf
     * stop counting as present. It does not redraw; the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void updateData(List<BookShelfItem> shelfItems, List<QueryCloudyShelfBean.ListBean> cloudyBeans) {
        this.shelfItems = shelfItems;
        this.cloudyBeans = cloudyBeans;
        shelfItemMap.clear();
        if (shelfItems != null && shelfItems.size() > 0) {
            for (int i = 0; i < this.shelfItems.size(); i++) {
                BookShelfItem bookShelfItem = this.shelfItems.get(i);
                shelfItemMap.put(bookShelfItem.getBookId(), bookShelfItem);
            }
        }
    }

    /**
     * Stores the selection state without redrawing. In select mode getView calls contains on
     * selectedIds, so the list must not be null then; otherwise the exception is caught and the
     * row keeps no title or cover.
     */
    public void setSelection(List<Integer> selectedIds, boolean selectMode) {
        this.selectedIds = selectedIds;
        this.selectMode = selectMode;
    }

    public void setShowTail(boolean showTail) {
        this.showTail = showTail;
        // 更新数据以显示增加的尾部数据
        notifyDataSetChanged();
    }

    /**
     * The tail row is counted only when there is at least one book: with 5 books and showTail set
     * the count is 6, and with no books it is 0.
     */
    @Override
    public int getCount() {
        if (cloudyBeans != null && cloudyBeans.size() > 0) {
            return showTail ? cloudyBeans.size() + 1 : cloudyBeans.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the book count is the tail row, which has no data item.
        if (showTail && position == cloudyBeans.size()) {
            return null;
        }
        return cloudyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // The tail row gets its own layout and no bindings.
        if (showTail && cloudyBeans.size() > 0) {
            if (position == cloudyBeans.size()) {
                view = LayoutInflater.from(context).inflate(R.layout.cloudy_bookshelf_tail, parent, false);
                return view;
            }
        }
        // 不复用 convertView，每次新建列表项
        ViewHolder vh;
        // Each row is inflated fresh, so its views start from layout defaults; that is why the tag
        // icon is set only in the case that shows it.
        view = LayoutInflater.from(context).inflate(R.layout.cloudy_bookshelf_list_item, parent, false);
        vh = new ViewHolder();
        vh.titleView = (TextView) view.findViewById(R.id.tv_book_name);
        vh.authorView = (TextView) view.findViewById(R.id.tv_book_author);
        vh.actionButton = (Button) view.findViewById(R.id.button);
        vh.coverView = (RoundImageView) view.findViewById(R.id.iv_cover);
        vh.selectIcon = (ImageView) view.findViewById(R.id.iv_select_icon);
        vh.alreadyOnShelfView = (TextView) view.findViewById(R.id.tv_already_on_bookshelf);
        vh.tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
        view.setTag(vh);
        try {
            vh.actionButton.setOnClickListener(this);
            // The position tag lets the click listener tell which book's button was pressed, since
            // onClick passes only the view along.
            vh.actionButton.setTag(position);
            QueryCloudyShelfBean.ListBean cloudyBook = cloudyBeans.get(position);
            if (selectMode) {
                vh.actionButton.setVisibility(View.GONE);
                vh.selectIcon.setVisibility(View.VISIBLE);
                // A map lookup by book id decides the on-shelf label here and the button style in
                // normal mode below.
                if (shelfItemMap.containsKey(cloudyBook.getBookId())) {
                    vh.alreadyOnShelfView.setVisibility(View.VISIBLE);
                } else {
                    vh.alreadyOnShelfView.setVisibility(View.GONE);
                }
                if (selectedIds.contains(cloudyBook.getBookId())) {
                    vh.selectIcon.setImageResource(R.drawable.auto_pay_selected);
                } else {
                    vh.selectIcon.setImageResource(R.drawable.auto_pay_normal);
                }
            } else {
                vh.actionButton.setVisibility(View.VISIBLE);
                vh.selectIcon.setVisibility(View.GONE);
                vh.alreadyOnShelfView.setVisibility(View.GONE);
                if (shelfItemMap.containsKey(cloudyBook.getBookId())) {
                    vh.actionButton.setBackgroundResource(R.drawable.bg_red_line_button_15);
                    vh.actionButton.setText("去阅读");
                    vh.actionButton.setTextColor(context.getResources().getColor(R.color.topTextColor));
                } else {
                    vh.actionButton.setBackgroundResource(R.drawable.bg_red_rectangle_button_15);
                    vh.actionButton.setText("加书架");
                    vh.actionButton.setTextColor(Color.WHITE);
                }
            }
            vh.titleView.setText(cloudyBook.getBookName());
            vh.authorView.setText(cloudyBook.getAuthorName());
            // Covers load through Glide with a one-tenth-size thumbnail first and the default
            // cover as placeholder.
            Glide.with(context).load(cloudyBook.getBookCover()).thumbnail(0.1f).placeholder(R.drawable.default_cover).into(vh.coverView);
            // 图标
            if (!TextUtils.isEmpty(cloudyBook.getIconUrl())) {
                // The icon is shown only when the book has an icon URL; otherwise it keeps its
                // layout visibility.
                vh.tagIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(cloudyBook.getIconUrl()).thumbnail(0.1f).placeholder(R.drawable.person_dujia).into(vh.tagIcon);
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the partly bound row is still returned.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the looked-up child views of one row and is attached as that row's tag.
     */
    class ViewHolder {
        TextView titleView, authorView, alreadyOnShelfView;
        Button actionButton;
        RoundImageView coverView;
        ImageView selectIcon, tagIcon;
    }

    /**
     * Shared by all action buttons; it forwards the clicked button, whose tag is its row position.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.click(view);
        }
    }
}
