/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b.mian;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hz.yl.b.HHType;

import standin.Placeholder;

/** Shows the placeholder banner in the container: success, then each click; onDestory takes it away. */
public class CenBanner {
    private final ViewGroup container;
    private TextView view;

    public CenBanner(Context context, ViewGroup container, CenBannerListener listener, HHType type, boolean closeable) {
        this.container = container;
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAd();
                return;
            }
            view = Placeholder.view(context, XMain.getInstance().getAppKey());
            view.setOnClickListener(v -> listener.onClicked());
            container.addView(view);
            listener.onSuccess();
        });
    }

    public void onDestory(Context context) {
        if (view != null) container.removeView(view);
        view = null;
    }
}
