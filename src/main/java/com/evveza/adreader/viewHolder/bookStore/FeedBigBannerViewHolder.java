/*
 * Binds a feed carousel. renderView copies the items under the row's current mapKey into the items
 * list, and the BannerPager adapter built once in instantiateUI reads that same list for its page
 * count and its pages. renderView also keeps the latest listener for page taps, records the item
 * ids in idList, and restarts auto-play after refreshing.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed module of type 1 shown as an auto-playing carousel of its items with large pictures. Each
 * page is laid out like a single big-picture feed row, and a tap reports like one.
 */
public class FeedBigBannerViewHolder extends BaseViewHolder {

    private BannerPager bannerPager;
    // Set in instantiateUI, which runs from the base constructor before field initializers.
    private List<BookStoreFeedBean.ListBean> items;
    private ViewHolderListener listener;

    public FeedBigBannerViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    /** Layout of one page of the carousel. */
    protected int pageLayout() {
        return R.layout.fragment_book_store_feed_big_img;
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        items = new ArrayList<>();
        bannerPager = view.findViewById(R.id.book_store_feed_banner);
        // 3000 is the auto-play delay handed to BannerPager. The layout manager and adapter are
        // set once here and reused for every later bind.
        bannerPager.setDelayTime(3000);
        bannerPager.setLayoutManager(new BannerLayoutManager(activity));
        bannerPager.setBannerAdapter(new BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder>() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(BannerPager.BannerPageHolder holder, int position) {
                BookStoreFeedBean.ListBean bean = items.get(position);
                holder.setData(bean);
                ((TextView) holder.getView(R.id.book_store_feed_name)).setText(bean.getBookName());
                Glide.with(activity).load(bean.getImageUrl()).placeholder(R.drawable.default_cover)
                        .thumbnail(0.1f).into((ImageView) holder.getView(R.id.book_store_feed_img));
                holder.itemView.setOnClickListener(v -> {
                    BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
                    // Uses the listener field stored by the latest renderView, and passes the
                    // block id and then the feed module id as the two extras after the trace.
                    listener.onClickListener(bean,
                            BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-9-2", "" + bean.getId()),
                            "" + renderObject.feedBlockId, "" + renderObject.feedModuleId);
                });
            }

            @Override
            public BannerPager.BannerPageHolder onCreateView(ViewGroup parent, int viewType) {
                return new BannerPager.BannerPageHolder(LayoutInflater.from(activity)
                        .inflate(pageLayout(), parent, false));
            }
        });
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        this.listener = listener;
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        // Both lists are cleared first, so a recycled holder never shows or reports the items of
        // the row it bound before. A missing list leaves the carousel with no pages.
        items.clear();
        idList.clear();
        if (list != null) {
            for (Object o : list) {
                BookStoreFeedBean.ListBean bean = (BookStoreFeedBean.ListBean) o;
                items.add(bean);
                idList.add(bean.getId());
            }
        }
        // A new channel render starts the carousel again from its first page.
        if (renderObject.resetSelectItem) {
            // The flag is cleared at once, so only the first bind after it is set jumps back to
            // page 0. Later rebinds, such as scrolling the row back into view, keep the page that
            // is showing.
            renderObject.resetSelectItem = false;
            bannerPager.setCurrentItem(0);
        }
        // refresh runs after the list is refilled and after any reset, so the pager rebuilds its
        // pages from the new items before auto-play starts.
        bannerPager.refresh();
        bannerPager.startAutoPlay();
    }
}
