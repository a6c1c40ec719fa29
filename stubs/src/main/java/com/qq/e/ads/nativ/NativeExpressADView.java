/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import standin.Placeholder;

/** A template ad view: render() fills it with the placeholder and reports success, then its show and clicks. */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    public void render() {
        removeAllViews();
        addView(Placeholder.view(getContext(), posId));
        getChildAt(0).setOnClickListener(v -> listener.onADClicked(this));
        Placeholder.post(() -> listener.onRenderSuccess(this));
        Placeholder.whenShown(this, () -> listener.onADExposure(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
