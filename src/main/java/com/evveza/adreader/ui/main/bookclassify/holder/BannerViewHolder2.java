/*
 * Shows a row that pages through ad images with a page indicator. instantiateUI builds the pager,
 * its layout manager and one inner adapter, and links page changes to the indicator. renderView
 * then loads the render object's ad items into that adapter, sizes the indicator to match and
 * refreshes the pager. The adapter binds each page's image, tracking info and click handler, sends
 * clicks to the listener stored by the latest renderView, and reports exposure only while the
 * state listener says the fragment is shown.
 */
package com.evveza.adreader.ui.main.bookclassify.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.ShowableView;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.YYRelativeLayout;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerViewHolder2 extends BaseViewHolder {
    /** 适配器 */
    private BannerAdapter adapter;

    /** 广告轮播图 */
    private BannerPager pager;

    /** 指示器 */
    private BannerIndicator indicator;

    /** 视图监听器 */
    private ViewHolderListener listener;

    /** 状态监听器 */
    private ShowableView stateListener;

    public BannerViewHolder2(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        // 初始化广告轮播图、指示器
        pager = rootView.findViewById(R.id.view_holder_banner_pg);
        pager.setDelayTime(3000);
        indicator = rootView.findViewById(R.id.view_holder_banner_bi);

        // 设置轮播图布局管理器
        BannerLayoutManager layoutManager =  new BannerLayoutManager(activity);
        pager.setLayoutManager(layoutManager);

        // 初始化适配器
        adapter = new BannerAdapter();
        // One adapter instance lasts for the holder's lifetime; renderView swaps its items and
        // reattaches it only when refreshNeeded is set.
        pager.setBannerAdapter(adapter);

        // 注册页面滑动监听
        pager.setOnPageChangeListener(position -> indicator.setCurrentIndicator(position));

        // 注册滑动状态监听
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // 设置起始页
        pager.setCurrentItem(0);
    }

    @Override
    public void renderView(Object renderObj, ViewHolderListener listener) {
        super.renderView(renderObj, listener);
        ClassifyRenderObj obj = (ClassifyRenderObj) renderObj;
        if (obj == null) {
            return;
        }

        // Kept in a field because BannerAdapter's click handlers read it when a page is tapped, so
        // each render changes the target for every page.
        this.listener = listener;

        // 设置埋点信息
        YYRelativeLayout viewImpl = (YYRelativeLayout) rootView;
        // The item layout root must be a YYRelativeLayout, or this cast throws ClassCastException.
        viewImpl.setTrackInfoAndShow(obj.biKey,obj.biId,obj.biPreTrace,obj.biMap);

        if (obj.refreshNeeded) {
            // Cleared before reattaching so the reattach happens once per flagged object; later
            // renders of the same object only replace the items.
            obj.refreshNeeded = false;
            pager.setBannerAdapter(adapter);
        }

        // 更新数据
        adapter.setItems(BiLogManager.getInstance().buildTrace(obj.biPreTrace,obj.biKey,obj.biId + ""), obj.adItems);
        // Read after setItems so the count matches the new list: three ads give three indicator
        // entries, and null or empty adItems give zero.
        indicator.setIndicatorCount(adapter.getItemCount());

        // 刷新轮播图
        pager.refresh();
    }

    public void setFragmentStateListener(ShowableView listener) {
        this.stateListener = listener;
    }

    /**
     * 广告适配器
     */
    class BannerAdapter extends BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder> {
        /** 广告项列表 */
        List<BookClassify.AdBlock.AdItem> items = new ArrayList<>();

        /** 埋点标识 */
        private String trackKey = "";

        /**
         * 设置数据项
         *
         * @param trackKey 埋点标识
         * @param items 广告项列表
         */
        public void setItems(String trackKey, List<BookClassify.AdBlock.AdItem> items) {
            this.trackKey = trackKey;
            // Replaces rather than appends; null or empty input leaves the list empty, so
            // getItemCount returns 0. Items go into this adapter's own list, so later adds or
            // removes on the caller's list don't change it.
            this.items.clear();
            if (items != null && !items.isEmpty()){
                this.items.addAll(items);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BannerPager.BannerPageHolder holder, int position) {
            // position indexes items directly, so it must be below getItemCount.
            BookClassify.AdBlock.AdItem item = items.get(position);

            holder.bindData(item);

            YYImageView imgView = holder.findViewById(R.id.banner_item_img);

            // 添加埋点信息
            imgView.setTrackInfo("43-1-4",item.adId,trackKey, new HashMap<>());
            // Tracking info is attached on every bind, but exposure is reported only when a state
            // listener is set and its isShow returns true.
            if (stateListener != null && stateListener.isShow()) {
                // 曝光埋点
                imgView.reportShow();
            }

            // 设置点击事件
            imgView.setOnClickListener((v, payload) -> {
                // Reads the outer listener field at tap time, so it uses whichever listener the
                // latest renderView stored.
                listener.onClickListener(item, payload);
            });

            ImageLoader.loadImageThumbnail(activity, item.imageUrl, imgView, 0.1f);
        }

        @Override
        public BannerPager.BannerPageHolder onCreateView(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the page view itself; parent
            // only supplies layout parameters.
            View view = LayoutInflater.from(activity).inflate(R.layout.module_book_classify_item_type_banner_item, parent,false);
            return new BannerPager.BannerPageHolder(view);
        }
    }
}
