/*
 * Shared helper of the ad-network stand-ins in stubs/ (not an SDK itself): no network. Makes the plain
 * placeholder ad that every stand-in hands back - a solid-colour view or bitmap titled "Ad <slot id>" - and
 * runs the stand-ins' listener calls on the main thread, asynchronously like the real SDKs.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class Placeholder {
    public static final int COLOR = 0xFF3F6FB5;
    public static final String DESCRIPTION = "Placeholder ad of a stand-in ad network";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Placeholder() {
    }

    public static String title(Object slotId) {
        return "Ad " + slotId;
    }

    public static void post(Runnable action) {
        MAIN.post(action);
    }

    public static void postDelayed(Runnable action, long delayMs) {
        MAIN.postDelayed(action, delayMs);
    }

    /** A solid-colour view with the ad's title in white. */
    public static TextView view(Context context, Object slotId) {
        TextView view = new TextView(context);
        view.setText(title(slotId));
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static Bitmap bitmap(int width, int height, Object slotId) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLOR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title(slotId), width / 2f, height / 2f, paint);
        return bitmap;
    }

    /** The placeholder bitmap as a data: URL, which image loaders such as Glide read without a network. */
    public static String imageUrl(Object slotId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(320, 180, slotId).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Runs onShown once the view is on screen (at once, posted, if it already is). */
    public static void whenShown(View view, Runnable onShown) {
        if (view.isAttachedToWindow()) {
            post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Makes each of the views (skipping nulls) report a click. */
    public static void onClick(List<? extends View> views, View.OnClickListener listener) {
        if (views == null) return;
        for (View v : views) {
            if (v != null) v.setOnClickListener(listener);
        }
    }

    /**
     * Shows a full-screen video ad: a dialog filled by the placeholder, with a close button. A tap on the
     * placeholder runs onClick; closing (button or back) runs onClose once.
     */
    public static Dialog showFullScreen(Activity activity, Object slotId, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView ad = view(activity, slotId);
        ad.setOnClickListener(v -> onClick.run());
        root.addView(ad);
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0xFF222222);
        close.setPadding(32, 16, 32, 16);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }

    /** What a splash placeholder reports: shown, a tick each second, clicked, skipped, or its time over. */
    public interface SplashEvents {
        void shown(View view);

        void tick(long millisLeft);

        void clicked(View view);

        void skipped();

        void timeOver();
    }

    public static final int SPLASH_SECONDS = 5;

    /**
     * A splash placeholder with a "Skip" button. Once on screen it counts SPLASH_SECONDS down, then reports
     * its time over; a tap reports a click; Skip stops the count and reports a skip.
     */
    public static View splash(Context context, Object slotId, SplashEvents events) {
        FrameLayout root = new FrameLayout(context);
        TextView ad = view(context, slotId);
        root.addView(ad);
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0xFF222222);
        skip.setPadding(32, 16, 32, 16);
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        boolean[] over = {false};
        ad.setOnClickListener(v -> events.clicked(root));
        skip.setOnClickListener(v -> {
            if (over[0]) return;
            over[0] = true;
            events.skipped();
        });
        whenShown(root, () -> {
            events.shown(root);
            for (int left = SPLASH_SECONDS; left >= 0; left--) {
                final int secondsLeft = left;
                postDelayed(() -> {
                    if (over[0]) return;
                    if (secondsLeft > 0) {
                        events.tick(secondsLeft * 1000L);
                    } else {
                        over[0] = true;
                        events.timeOver();
                    }
                }, (SPLASH_SECONDS - left) * 1000L);
            }
        });
        return root;
    }
}
