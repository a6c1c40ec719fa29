/*
 * Starts Glide image loads into ImageViews with the default cover as placeholder, in four forms:
 * plain, thumbnail first, fixed rounded corners and caller-chosen rounded corners. Each method
 * does nothing when the context or view is null, the URL is empty, or the context is an Activity
 * that has been destroyed. The two rounded forms raise the request priority and keep the images
 * out of Glide's disk cache.
 */
package com.evveza.adreader.util.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveza.adreader.R;
import com.evveza.adreader.view.RoundedCornersTransformation;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView){
        if (null != context && !TextUtils.isEmpty(url) && null != imageView){
            // Glide throws an IllegalArgumentException when a load starts for a destroyed
            // Activity, so such loads are skipped. A non-Activity context skips this check.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }

            Glide.with(context).load(url)
                    .placeholder(R.drawable.default_cover)
                    .into(imageView);
        }
    }

    public static void loadImageThumbnail(Context context, String url, ImageView imageView, float size){
        if (null != context && !TextUtils.isEmpty(url) && null!= imageView){
            //防止报错Caused by: java.lang.IllegalArgumentException: You cannot start a load for a destroyed activity
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }
            // thumbnail(size) first shows a copy scaled by size until the full image arrives. For
            // example, 0.25 gives a quarter-size image.
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(size)
                    .into(imageView);
        }
    }

    public static void loadRoundedImage(Context context, String url, ImageView imageView){
        if (null != context && !TextUtils.isEmpty(url) && null != imageView){
            //防止报错Caused by: java.lang.IllegalArgumentException: You cannot start a load for a destroyed activity
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }
            // The corner value 5 and false are passed to RoundedCornersTransformation;
            // loadTransformedImage lets the caller choose both.
            int round = 5;
            // DiskCacheStrategy.NONE keeps these images out of Glide's disk cache, so a load that
            // misses the memory cache fetches the URL again.
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new RoundedCornersTransformation(round, false));

            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.default_cover)
                    .apply(options)
                    .into(imageView);
        }
    }

    public static void loadTransformedImage(Context context, String url, ImageView bgIv, boolean bottom, int round){
        if (null != context && !TextUtils.isEmpty(url) && null!= bgIv){
            //防止报错Caused by: java.lang.IllegalArgumentException: You cannot start a load for a destroyed activity
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }

            // Same options as loadRoundedImage, except that the caller's round and bottom values
            // go to RoundedCornersTransformation.
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new RoundedCornersTransformation(round, bottom));

            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.default_cover)
                    .apply(options)
                    .into(bgIv);
        }
    }
}
