/* Stand-in for the GIF view of the Sogou feed-ads SDK (com.evrovan.feedads.common.gifimageview, which the project does not hold): plays the GIF with the platform's decoder. */
package com.evrovan.feedads.common.gifimageview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/** An ImageView that shows GIF bytes: a() starts the animation, e() stops it. */
public class GifImageView extends ImageView {
    private byte[] bytes;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first frame; a() animates the rest. */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /** Starts the animation; before Android 9, which has no animated decoder, the first frame stays. */
    public void a() {
        if (bytes == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            // not a decodable GIF: the first frame set by setBytes stays
        }
    }

    /** Stops the animation. */
    public void e() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
