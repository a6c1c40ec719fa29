/*
 * Shows a floating icon ad in a container supplied by the host. init stores the icon, close area
 * and dislike button, inflates the floating view, and asks AdManager2 for a fallback ad with the
 * caller's callback. requestViews puts the floating view into the container. For http links,
 * onRendered loads the icon image on the UI thread and makes a click open the link in
 * WebViewActivity. unregister hides the container and resets the slot's ad list.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.ad.cache.AdCallback;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

public class FloatingIconAd extends AdSlot {
    private ViewGroup closeContainer;
    private ImageView dislikeButton;
    private ImageView icon;

    private ViewGroup container;
    private View floatingView;

    public FloatingIconAd() {
        super(7);
    }

    /**
     * Walks getBaseContext through wrapper contexts such as ContextThemeWrapper until it reaches
     * an Activity. It returns null for a null view or for a chain that ends in a non-wrapper
     * context.
     */
    private Activity findActivity(View view) {
        if (view != null) {
            // 遍历上下文链直至找到Activity（处理ContextThemeWrapper等情况）
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    private void hideIcon() {
        // Exceptions are caught and printed, so a call before init, while container is still null,
        // does not throw.
        try {
            container.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowError(AdContent content) {
        showAd(content);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View contentView) {
        // Acts only for non-null content whose appKey starts with "http" and whose icon belongs to
        // an Activity; otherwise nothing changes.
        if (null == content) return;
        String url = content.getAppKey();
        if (url != null && url.startsWith("http")) {
            Activity activity = findActivity(icon);
            if (activity != null) {
                // 在主线程中更新UI
                activity.runOnUiThread(() -> {
                    // showDislike 2 hides the dislike button; any other value shows it.
                    if (content.showDislike == 2) {
                        dislikeButton.setVisibility(View.GONE);
                    } else {
                        dislikeButton.setVisibility(View.VISIBLE);
                    }
                    // Hides the container that requestViews made visible while the icon and close
                    // area are updated.
                    hideIcon();
                    // The image URL from getPlaceId is loaded without disk caching.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    try {
                        Glide.with(icon.getContext()).load(content.getPlaceId()).apply(options).into(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeContainer.setVisibility(View.VISIBLE);
                    // Each render replaces the listener, so a click always uses the latest
                    // content.
                    icon.setOnClickListener(v -> {
                        String uri = content.getAppKey();
                        // The return action is "closed" by default and "noRefresh" when the link
                        // contains noRefresh=1. It becomes "gameCenter" when the link has the
                        // checked host and gamecenter, overriding noRefresh. A link with that host
                        // and yztype=GAME passes "game" instead.
                        String returnAct = "closed";
                        if (uri.contains("noRefresh=1")) returnAct = "noRefresh";
                        if (uri.contains("ezhigame.com") && uri.contains("gamecenter"))
                            returnAct = "gameCenter";
                        WebViewActivity.show(activity, uri,
                                (uri.contains("ezhigame.com")  && uri.contains("yztype=GAME")) ? "game" : returnAct, "");
                        // Notifies AdManager rather than AdManager2, and only on click.
                        AdManager.getInstance().notifyLoaded(content);
                    });
                });
            }
        }
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        // Ignores content and ad: the floatingView from init replaces the container's children, so
        // init must run first.
        this.container.removeAllViews();
        this.container.addView(this.floatingView);
        this.container.setVisibility(View.VISIBLE);
        closeContainer.setVisibility(View.GONE);
        return new View[] {this.floatingView};
    }

    @Override
    public void unregister() {
        super.unregister();
        hideIcon();
        // Hides the icon before resetting the ad list for this slot.
        AdManager2.getInstance().resetAdList(slotId);
    }

    public void init(ImageView icon, ViewGroup closeContainer, ImageView dislikeButton, ViewGroup container, AdCallback callback) {
        this.icon = icon;
        this.closeContainer = closeContainer;
        this.dislikeButton = dislikeButton;

        // Inflated with no parent, so it has no parent layout params until it is added to a
        // container.
        floatingView = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_floating_icon, null, false);
        this.container = container;
        // The fields are assigned before this call, so they are already set if AdManager2 calls
        // back into this slot during it.
        AdManager2.getInstance().showFallbackWithCallback(null, this.container, callback);
    }

    /**
     * Also used by onShowError to retry with the failed content.
     */
    public void showAd(AdContent content) {
        AdManager2.getInstance().showFallbackAd(content, container);
    }
}
