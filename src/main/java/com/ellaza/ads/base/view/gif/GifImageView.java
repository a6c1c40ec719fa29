/*
 * Decodes GIF bytes with GifDecoder, then produces one frame on a background thread and posts
 * frameUpdater to the main thread to show it. Detaching clears running, sets detached, interrupts
 * the worker and posts stopUpdater. The package-private fields thread, detached, frame and decoder
 * are shared between the worker and the two runnables built with this view.
 */
package com.ellaza.ads.base.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.umeng.umzid.pro.sd;

public class GifImageView extends ImageView implements Runnable {

    /**
     * Posting through this main-looper handler moves display and cleanup work from the worker
     * thread to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Thread thread;
    private boolean running;
    boolean detached;
    Bitmap frame;
    GifDecoder decoder;
    private sd.a frameListener = null;
    private final Runnable frameUpdater = new FrameRunnable(this);
    private final Runnable stopUpdater = new CleanupRunnable(this);

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setOnAnimationStop(sd.a listener) {

    }

    public void setOnAnimationStart(sd.a listener) {

    }

    public void setFramesDisplayDuration(long gifDuration) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        detached = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        mainHandler.post(stopUpdater);
    }

    @Override
    public void run() {
        // This runs on the worker thread, and advance moves the decoder forward before the frame
        // is read. When a frame listener is set, the result of its a() call replaces the decoded
        // frame. If one of the two caught exceptions is thrown, frame keeps its old value and no
        // update is posted.
        if(running) {
            decoder.advance();
            try {
                System.nanoTime();
                frame = decoder.getNextFrame();
                if(frameListener != null) {
                    frame = frameListener.a();
                }
                System.nanoTime();
                mainHandler.post(frameUpdater);
            } catch(ArrayIndexOutOfBoundsException | IllegalArgumentException e1) {}
            // only a single frame is decoded per started thread
            running = false;
        }
        if(detached) {
            // This covers a detach that happened while the worker was decoding, so cleanup is
            // posted again after the work ends.
            mainHandler.post(stopUpdater);
        }
        thread = null;
    }

    /**
     * A read failure leaves decoder null and returns. Zero frames or an invalid decoder also start
     * nothing, and a new worker is created only when thread is null.
     */
    public void setBytes(byte[] bytes) {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
        }catch (Exception ex){
            decoder = null;
            ex.getMessage();
            return;
        }
        if (decoder.getFrameCount() == 0) {
            return;
        }
        if(decoder.isValid()) {
            running = true;
            if (true && decoder != null && thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    public void setOnFrameAvailable(sd.a persistence) {
        this.frameListener = persistence;
    }
}
