/* Stand-in for a helper of the Sogou feed-ads SDK (com.evrovan.feedads.util, which the project does not hold): only what the SDK's files in the project call. */
package com.evrovan.feedads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.feedads.R;

/** The ad mark that the SDK's ad views show beside an ad. */
public final class LogoManager {
    private static final LogoManager INSTANCE = new LogoManager();
    private Bitmap logo;

    private LogoManager() {
    }

    public static LogoManager getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap loadBitmap(Context context) {
        if (logo == null) {
            logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_sogou);
        }
        return logo;
    }
}
