/*
 * Forwards ad view and click events to one shared RpInterface implementation that is chosen at
 * runtime. init asks PlHelper for a class named from Constant.PKG_PREFIX plus "RpManager" and
 * creates it through its no-argument constructor. If no class is found, or creating it fails, the
 * bundled RpManager is used instead. Until init's callback has run, every forwarding method does
 * nothing.
 */
package com.torvalia.adsdk.lib.utils.rp;

import android.view.View;

import com.torvalia.adsdk.lib.constants.Constant;
import com.torvalia.adsdk.lib.helper.core.RpManager;
import com.torvalia.adsdk.lib.helper.interfaces.RpInterface;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.TInfo;
import com.torvalia.adsdk.lib.utils.pl.PlHelper;
import com.torvalia.adsdk.lib.utils.pl.interfaces.PlLoadCallback;

public class RpHelper {

    /**
     * Set only inside init's load callback, so it is null until then and calls made earlier are
     * silently dropped.
     */
    private static RpInterface rpInterface;

    public static void buildCDt(View view, Ad ad, int clickSource) {
        if (rpInterface != null) {
            rpInterface.buildCDt(view, ad, clickSource);
        }
    }

    public static void buildIDt(View view, Ad ad) {
        if (rpInterface != null) {
            rpInterface.buildIDt(view, ad);
        }
    }

    /**
     * view.post defers the forward to the view's UI thread queue, so rpInterface is checked again
     * when the Runnable actually runs; an exception while posting is swallowed.
     */
    public static void gBPoint(final TInfo info, final View view) {
        if (view != null) {
            try {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && view != null && rpInterface != null) {
                            rpInterface.gBPoint(info, view);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    public static void init() {
        // The loaded class must implement RpInterface and have a public no-argument constructor,
        // otherwise the cast or reflection throws and the catch falls back to RpManager.
        PlHelper.findC(Constant.PKG_PREFIX + "RpManager", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> response) {
                try {
                    if (response != null) {
                        rpInterface = (RpInterface) response.getConstructor().newInstance();
                    } else {
                        rpInterface = new RpManager();
                    }
                } catch (Exception e) {
                    rpInterface = new RpManager();
                }
            }
        });
    }

    /**
     * Forwards with a null parent view.
     */
    public static void setTLi(View view) {
        setTLi(view, null);
    }

    public static void setTLi(View view, View parentView) {
        if (rpInterface != null) {
            rpInterface.setTLi(view, parentView);
        }
    }
}
