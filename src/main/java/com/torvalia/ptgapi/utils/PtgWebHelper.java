/*
 * Loads a landing page into an AdvancedWebView through a WebInterface resolved at runtime. loadUrl
 * asks PlHelper.findC for a class named from Constant.PKG_PREFIX plus "WebManager", or uses the
 * bundled WebManager. It then passes the activity, title bar, web view, progress bar and URL to
 * that instance. getLandUrl reads the URL from the Intent's "url" extra. Activity results, pause,
 * resume and destroy are forwarded only while an instance is held.
 */
package com.torvalia.ptgapi.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.torvalia.adsdk.lib.constants.Constant;
import com.torvalia.adsdk.lib.helper.core.WebManager;
import com.torvalia.adsdk.lib.helper.interfaces.WebInterface;
import com.torvalia.adsdk.lib.utils.pl.PlHelper;
import com.torvalia.adsdk.lib.utils.pl.interfaces.PlLoadCallback;
import com.torvalia.ptgapi.widget.titlebar.PtgTitleBarWeb;
import com.torvalia.ptgapi.widget.web.AdvancedWebView;

import java.lang.reflect.Constructor;

public class PtgWebHelper {
    private WebInterface webInterface;

    public static final String LAND_URL = "url";

    public String getLandUrl(Intent intent){
        // If reading the extra throws, for example on a null intent, the empty string is returned;
        // an absent extra still yields null from getStringExtra.
        String url="";
        try {
            url = intent.getStringExtra(LAND_URL);
        }catch (Exception e){

        }
        return url;
    }



    public void loadUrl(final Activity activity, final PtgTitleBarWeb mTitleBarWeb, final AdvancedWebView mWebView, final ProgressBar mProgressBar, final String mLandUrl){
        // Without a web view nothing is looked up, and webInterface keeps its previous value.
        if(mWebView == null){
            return;
        }
        PlHelper.findC(Constant.PKG_PREFIX + "WebManager", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> cls) {
                try {
                    if (cls!=null){
                        Constructor<?> constructor = cls.getConstructor();
                        webInterface = (WebInterface) constructor.newInstance();
                    }else {
                        webInterface = new WebManager();
                    }
                } catch (Exception e) {
                    webInterface=new WebManager();
                }
                webInterface.init(activity, mTitleBarWeb, mWebView, mProgressBar, mLandUrl);
            }
        });

    }

    public void activityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before loadUrl's callback has run, or after destroy, are ignored.
        if(webInterface==null){
            return;
        }

        webInterface.onActivityResult(requestCode, resultCode, data);
    }

    public void pause(){
        if(webInterface==null){
            return;
        }

        webInterface.pause();
    };

    public void resume(){
        if(webInterface==null){
            return;
        }
        webInterface.resume();
    }

    public void destroy(){
        if(webInterface==null){
            return;
        }
        webInterface.destroy();
        // Clearing the field makes repeated destroy calls no-ops; a later loadUrl builds a new
        // instance.
        webInterface=null;
    };
}
