/*
 * Shows an auto-playing carousel of BookStoreBanner pages with a page indicator. instantiateUI
 * connects a BannerPager to a BannerLayoutManager, to the inner adapter and to a selection
 * listener that moves the indicator. It also adds a scroll listener that logs a show event when
 * the pager settles. renderView copies the banner list from the render object into the adapter,
 * sizes the indicator to match and starts auto play. The adapter's click handler and the scroll
 * listener use mViewHolderListener, which only renderView assigns.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.ShowableView;
import com.evveza.adreader.bean.bookstore.BookStoreBanner;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder {

    /**
     * Set on each renderView and read later by page clicks and the scroll listener.
     */
    private BookStoreViewHolderListener mViewHolderListener;
    private BannerPager bannerPager;
    private BannerViewHolderAdapter adapter;
    private BannerIndicator bannerIndicator;
    /**
     * While null or not showing, settled scrolls log nothing and fire no callback.
     */
    private ShowableView fragmentStateListener;


    public BannerViewHolder(@NonNull View itemView, Activity mActivity) {
        super(itemView, mActivity);
    }

    @Override
    public void instantiateUI(View view, Activity mActivity) {
        super.instantiateUI(view, mActivity);
        bannerPager = view.findViewById(R.id.view_holder_banner_pg);
        bannerPager.setDelayTime(3000);
        bannerIndicator = view.findViewById(R.id.view_holder_banner_bi);

        //滑动布局

        final BannerLayoutManager layoutManager = new BannerLayoutManager(mActivity);
        bannerPager.setLayoutManager(layoutManager);
        adapter = new BannerViewHolderAdapter(mActivity);
        bannerPager.setBannerAdapter(adapter);

        // Keeps the indicator on the page the pager reports as selected.
        BannerPager.OnBannerItemSelectListener itemSelectListener = new BannerPager.OnBannerItemSelectListener() {
            @Override
            public void onSelected(int position) {
                bannerIndicator.setCurrentIndicator(position);
            }
        };

        bannerPager.setOnBannerItemSelectListener(itemSelectListener);

        bannerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once scrolling stops: the first visible page is treated as current,
                // and its holder is looked up to read the banner bound to it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    int[] location = new int[2];
                    recyclerView.getLocationOnScreen(location);
                    BannerPager.BannerPageHolder pageHolder = (BannerPager.BannerPageHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                    // Logs only when the pager's left edge on screen lies strictly between 0 and
                    // 100 pixels, so x 20 logs while x 0 or x 300 does not. The event data joins
                    // preTrace and the section trace with the banner id, and the banner's image
                    // URL then goes to the listener.
                    if (pageHolder != null && (location[0] > 0 && location[0] < 100)) {
                        BookStoreBanner bookStoreBanner = (BookStoreBanner) pageHolder.getData();
                        if (bookStoreBanner != null && fragmentStateListener != null && fragmentStateListener.isShow()) {
                            String sectionTrace = ((BookStoreRenderObject) viewRenderObject).getSectionTrace();
                            BookStoreRenderObject bookStoreRenderObject = (BookStoreRenderObject) viewRenderObject;
                            BiLogManager.getInstance().saveEvent("33-3-1", "show", BiLogManager.getInstance().generateData(bookStoreBanner.getId(), bookStoreRenderObject.preTrace + sectionTrace, ""));
                            mViewHolderListener.renderBannerCallback(bookStoreBanner.getImageUrl());
                        }
                    }

                }
            }
        });

        bannerPager.setCurrentItem(0);
    }

    @Override
    public void renderView(Object _viewRenderObject, ViewHolderListener viewHolderListener) {
        super.renderView(_viewRenderObject, viewHolderListener);
        // The listener must be a BookStoreViewHolderListener and the object a
        // BookStoreRenderObject, or the casts fail.
        mViewHolderListener = (BookStoreViewHolderListener) viewHolderListener;
        BookStoreRenderObject map = (BookStoreRenderObject) _viewRenderObject;
        // The flag is cleared as it is used, so the adapter is attached again only once per
        // request and later renders of the same object skip it.
        if (map.resetSelectItem) {
            map.resetSelectItem = false;
            bannerPager.setBannerAdapter(adapter);
        }
        // The banner list is stored in the shared map under this holder's key; a null list leaves
        // the adapter empty and the indicator count at 0.
        List<Object> bookStoreBanners = map.map.get(map.mapKey);

        adapter.setAdapterData(bookStoreBanners);
        bannerIndicator.setIndicatorCount(adapter.getItemCount());
        bannerPager.startAutoPlay();
        // The first banner's image URL is reported as soon as data arrives, before any scroll;
        // nothing is reported for a null or empty list.
        if (bookStoreBanners != null) {
            if (bookStoreBanners.size() > 0) {
                BookStoreBanner bookStoreBanner = (BookStoreBanner) bookStoreBanners.get(0);
                mViewHolderListener.renderBannerCallback(bookStoreBanner.getImageUrl());
            }
        }
    }

    public void setFragmentStateListener(ShowableView fragmentStateListener) {
        this.fragmentStateListener = fragmentStateListener;
    }

    /**
     * Inner non-static class, so each page click reads the outer holder's viewRenderObject and
     * mViewHolderListener at the moment of the click.
     */
    class BannerViewHolderAdapter extends BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder> {
        Context context;
        /**
         * Never null; holds the items last passed to setAdapterData.
         */
        List<Object> bannerBeanList;

        public BannerViewHolderAdapter(Context context) {
            bannerBeanList = new ArrayList<>();
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return bannerBeanList.size();
        }

        @Override
        public void onBindViewHolder(BannerPager.BannerPageHolder holder, int position) {

            BookStoreBanner bookStoreBanner = (BookStoreBanner) bannerBeanList.get(position);
            // Stores the banner on the page holder so the scroll listener can read it back with
            // getData.
            holder.setData(bookStoreBanner);
            ImageView img = (ImageView) holder.getView(R.id.banner_item_img);
            // The click trace combines the section trace, the banner event code and this banner's
            // id.
            img.setOnClickListener(v -> {
                String sectionTrace = ((BookStoreRenderObject) viewRenderObject).getSectionTrace();
                mViewHolderListener.onClickListener(bookStoreBanner, BiLogManager.getInstance().buildTrace(sectionTrace, "33-3-1", "" + bookStoreBanner.getId()));
            });

            Glide.with(context).load(bookStoreBanner.getImageUrl()).thumbnail(0.1f).into(img);
        }

        @Override
        public BannerPager.BannerPageHolder onCreateView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_book_store_item_type_banner_item, parent, false);
            return new BannerPager.BannerPageHolder(view);
        }

        /**
         * Null or empty input leaves the list empty; otherwise the elements are copied in, so
         * later adds or removals on the caller's list do not change it.
         */
        public void setAdapterData(List<Object> adapterData) {
            bannerBeanList.clear();
            if (adapterData != null && !adapterData.isEmpty()) {
                bannerBeanList.addAll(adapterData);
            }
        }
    }
}
