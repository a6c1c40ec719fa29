/*
 * WebView subclass that, on API 14 to 18, uses reflection to replace the main-thread Handler and
 * update Runnable of the internal device motion service. It also reports scroll changes to an
 * optional callback as deltas. Every constructor runs applyCompatFix, and the first three also
 * switch the view to a hardware layer.
 */
package com.lenovo.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.lenovo.sdk.by2.WebViewScrollUpdater;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description 自定义WebView
 */
public class LXWebView extends WebView {

    /**
     * Public and nullable; null means scroll changes are not forwarded.
     */
    public ScrollChangedCallback scrollChangedCallback;

    public LXWebView(Context context) {
        super(context);
        applyCompatFix();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public LXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompatFix();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public LXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompatFix();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public LXWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCompatFix();
    }

    public LXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        applyCompatFix();
    }

    /**
     * 通过反射替换旧版 WebView 中 DeviceMotionService 的 Handler 与更新任务
     */
    public final void patchDeviceMotionService() {
        // Walks mProvider, then mWebViewCore, then getDeviceMotionService(); on platforms without
        // these members, the exception is printed and the WebView is left as constructed.
        try {
            Field WebViewClassic_mProvider = WebView.class.getDeclaredField("mProvider");
            WebViewClassic_mProvider.setAccessible(true);
            Object mProvider = WebViewClassic_mProvider.get(this);

            Field WebViewCore_mWebViewCore = mProvider.getClass().getDeclaredField("mWebViewCore");
            WebViewCore_mWebViewCore.setAccessible(true);
            Object mWebViewCore = WebViewCore_mWebViewCore.get(mProvider);

            Method WebViewCore_getDeviceMotionService = mWebViewCore.getClass().getDeclaredMethod("getDeviceMotionService");
            WebViewCore_getDeviceMotionService.setAccessible(true);
            Object mDeviceMotionService = WebViewCore_getDeviceMotionService.invoke(mWebViewCore);

            Field DeviceMotionService_mHandler = mDeviceMotionService.getClass().getDeclaredField("mHandler");
            DeviceMotionService_mHandler.setAccessible(true);
            // Swaps in a fresh Handler on the main looper in place of the service's own.
            DeviceMotionService_mHandler.set(mDeviceMotionService, new Handler(Looper.getMainLooper()));

            Field DeviceMotionService_mUpdateRunnable = mDeviceMotionService.getClass().getDeclaredField("mUpdateRunnable");
            DeviceMotionService_mUpdateRunnable.setAccessible(true);
            // The service's update task becomes a WebViewScrollUpdater bound to this view.
            DeviceMotionService_mUpdateRunnable.set(mDeviceMotionService, new WebViewScrollUpdater(LXWebView.this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyCompatFix() {
        // Bounds are inclusive, so the patch runs only on API levels 14 through 18.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 18) {
            patchDeviceMotionService();
        }
    }

    /**
     * A callback that notifies clients when the scroll position has been changed.
     */
    public interface ScrollChangedCallback {
        /**
         * 滚动变化回调
         * @param l 水平位移
         * @param t 垂直位移
         */
        void onScrolled(int l, int t);
    }

    /**
     * return The registered {@link ScrollChangedCallback} callback.
     * @return ScrollChangedCallback
     */
    public ScrollChangedCallback getOnScrollChangedCallback()
    {
        return scrollChangedCallback;
    }

    /**
     * onScrollChanged
     * @param l 横轴变化
     * @param t 纵轴变化
     * @param oldl 横轴旧值
     * @param oldt 纵轴旧值
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            // The callback receives deltas rather than positions. Example: a vertical scroll from
            // 100 to 160 calls onScrolled(0, 60).
            scrollChangedCallback.onScrolled(l - oldl, t - oldt);
        }
    }

    /**
     * Registers a callback to be invoked when the scroll position has been changed.
     *
     * @param onJBWebViewScrollChangedCallback The callback to associate.
     * Use null to remove the current callback.
     */
    public void setOnScrollChangedCallback(final ScrollChangedCallback onJBWebViewScrollChangedCallback)
    {
        // Replaces any earlier callback; passing null stops forwarding.
        this.scrollChangedCallback = onJBWebViewScrollChangedCallback;
    }
}
