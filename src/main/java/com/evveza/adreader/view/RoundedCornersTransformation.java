/*
 * Provides a Glide bitmap transformation that centre-crops the image to the requested size and
 * then redraws it with rounded corners. The optional bottom flag squares off the lower part of the
 * image. transform does the crop, and roundBitmap paints the cropped bitmap through a shader onto
 * an ARGB_8888 bitmap, which it takes from Glide's pool when one is available.
 */
package com.evveza.adreader.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {
    private float radius = 0f; // 圆角半径
    private boolean drawBottomRect = false;

    public RoundedCornersTransformation(int radiusDp, boolean drawBottomRect) {
        this.drawBottomRect = drawBottomRect;
        // Converts dp to pixels with the system display density. For example, at density 3 a
        // radiusDp of 8 gives a radius of 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }


    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A pooled bitmap of the same size is reused when the pool has one, and a new bitmap is
        // allocated otherwise.
        Bitmap rounded = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (rounded == null) {
            rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint();
        // CLAMP tiling is enough here because the shader bitmap and the canvas have the same size,
        // so no pixel outside the source is sampled.
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if (drawBottomRect) {
            // Paints a plain rectangle with the same shader from y 100 to the bottom edge, so any
            // corners below that line come out square.
            RectF rectBottom = new RectF(0, 100, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRect(rectBottom, paint);
        }
        return rounded;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
