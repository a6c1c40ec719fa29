/*
 * Fills BannerPager pages with recommended-book items. Each page is inflated from
 * banner_vertical_item and bound with the item's title and a Glide-loaded cover, and a show event
 * is logged. A click maps the holder position through getBannerPosition to an item, logs the
 * click, and opens either the book detail screen or the general scheme-URL handler, depending on
 * the jump URL's path.
 */
package com.evveza.adreader.view.banner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图Adapter
 */
public class BannerVerticalAdapter extends BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder> {
    Context context;
    /**
     * Public; setItems empties it and copies in the new elements.
     */
    public List<BookShelfRecommend._$2Bean.ListBeanXX> items = new ArrayList<>();


    public BannerVerticalAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input leaves the list empty rather than unchanged.
     */
    public void setItems(List<BookShelfRecommend._$2Bean.ListBeanXX> mList) {
        items.clear();
        if (mList == null || mList.isEmpty())
            return;
        items.addAll(mList);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BannerPager.BannerPageHolder holder, int position) {
        BookShelfRecommend._$2Bean.ListBeanXX item = items.get(position);
        // Each bind saves a show event carrying the item's book id.
        BiLogManager.getInstance().saveEvent("20-1-4", "show", BiLogManager.getInstance().generateData(item.getBookId(), "20", ""));
        ImageView iv_book_pic = (ImageView) holder.getView(R.id.iv_book_pic);
        TextView tv_intro = (TextView) holder.getView(R.id.tv_intro);
        tv_intro.setText(item.getTitle());
        // A null or empty icon URL skips loading, leaving whatever image the view already shows.
        if (item.getIconUrl() != null && item.getIconUrl().length() > 0) {
            Glide.with(context).load(item.getIconUrl()).into(iv_book_pic);
        }
    }

    @Override
    public BannerPager.BannerPageHolder onCreateView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_vertical_item, parent, false);
        BannerPager.BannerPageHolder holder = new BannerPager.BannerPageHolder(view);
        view.setOnClickListener(v -> {
            // The holder's adapter position goes through getBannerPosition before indexing items.
            int pos = getBannerPosition(holder.getAdapterPosition());
            // Clicks do nothing while EvveZaApplication.isEditMenuShow is set.
            if (EvveZaApplication.isEditMenuShow) return;
            int bookId = items.get(pos).getBookId();
            BiReporter.reportTopLog(context, "101", "click", bookId, "" + pos);
            String jumpUrl = items.get(pos).getJumpUrl();
            // Only the parsed path picks the target screen; the trace key from buildTrace is
            // passed on either way.
            Uri uri = Uri.parse(jumpUrl);
            String key = BiLogManager.getInstance().buildTrace("20", "20-1-4", bookId + "");
            BiLogManager.getInstance().saveEvent("20-1-4", "click", BiLogManager.getInstance().generateData(bookId, "20", ""));
            if ("/bookStore/bookDetail".equals(uri.getPath())) {
                BookDetailActivity.startActivityFromUrl(context, jumpUrl, key);
            } else {
                // This path casts the context, so the adapter must be built with an Activity for
                // non-detail links.
                AppHelper.handleSchemeUrl((Activity) context, jumpUrl, "", key);
            }
        });
        return holder;
    }
}
