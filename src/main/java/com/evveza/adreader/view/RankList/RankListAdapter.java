package com.evveza.adreader.view.RankList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.rankList.RankListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a rank list: place, cover, name, author and intro. The list it shows is handed back by
 * resetList and appendList, so the screen indexes clicks into the same list.
 */
public class RankListAdapter extends BaseAdapter {
    private final Context context;
    private List<RankListBean> list = new ArrayList<>();

    public RankListAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given list itself (first page). */
    public void setList(List<RankListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** Replaces the rows with a copy of the given books and returns the list shown. */
    public List<RankListBean> resetList(List<RankListBean> beans) {
        list = new ArrayList<>(beans);
        notifyDataSetChanged();
        return list;
    }

    /** Adds the given books after the shown rows and returns the list shown. */
    public List<RankListBean> appendList(List<RankListBean> beans) {
        list.addAll(beans);
        notifyDataSetChanged();
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RankListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getBookId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankListBean bean = list.get(position);
        holder.rankView.setText(String.valueOf(position + 1));
        // The first three places stand out in red.
        holder.rankView.setTextColor(position < 3 ? Color.parseColor("#F5273D") : Color.parseColor("#999999"));
        holder.nameView.setText(bean.getBookName());
        holder.authorView.setText(bean.getAuthorName());
        holder.introView.setText(bean.getIntro());
        Glide.with(context).load(bean.getBookPic()).placeholder(R.drawable.default_cover).into(holder.coverView);
        return convertView;
    }

    private static class ViewHolder {
        final TextView rankView;
        final ImageView coverView;
        final TextView nameView;
        final TextView authorView;
        final TextView introView;

        ViewHolder(View view) {
            rankView = view.findViewById(R.id.tv_rank_num);
            coverView = view.findViewById(R.id.iv_book_cover);
            nameView = view.findViewById(R.id.tv_book_name);
            authorView = view.findViewById(R.id.tv_author);
            introView = view.findViewById(R.id.tv_intro);
        }
    }
}
