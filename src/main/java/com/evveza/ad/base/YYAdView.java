package com.evveza.ad.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.evveza.ad.base.response.ad.YYNativeAdResponse;
import com.evveza.ad.macro.SingleAdStyle;

/**
 * Base for one native ad view. Call inflate and createAdView before bindDataToView, or nothing is
 * attached.
 */
public abstract class YYAdView {

    public int singleAdStyle = SingleAdStyle.STYLE_NONE;

    public ViewGroup videoGroup;
    public ImageView adImageView;
    public TextView titleView;
    public TextView descView;
    public ImageView logoView;
    public View buttonView;
    public YYNativeAdResponse adResponse;
    public View rootView;


    /**
     * 填充布局视图为rootView
     */
    public void inflate(Context context, @LayoutRes int resId) {
        // With a null root, the layout params of the layout's root tag are not applied until the
        // view is added to a parent.
        rootView = LayoutInflater.from(context).inflate(resId, null, false);
    }

    /**
     * 保存广告数据
     */
    public YYAdView createAdView(Context context,YYNativeAdResponse nativeAdResponse) {
        // Only stores the response. Returns this so the call can be chained.
        this.adResponse = nativeAdResponse;
        return this;
    }

    public View getAdView() {
        return rootView;
    }

    /**
     * 更换主题
     *
     * @param theme
     */
    public abstract void updateTheme(ThemeModel theme);


    /**
     * 将视图添加到父布局
     *
     * @param parent
     * @param index
     */
    public void bindDataToView(ViewGroup parent, int index,ThemeModel theme) {
        if (rootView == null || adResponse == null)
            return;
        // addView inserts rootView at index (-1 appends it as the last child). It throws if rootView
        // already has a parent, so bind a view only once.
        parent.addView(rootView, index);
    }


}
