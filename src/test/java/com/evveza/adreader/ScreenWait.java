package com.evveza.adreader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * Lets a screen's work run until a condition holds: server answers arrive on OkHttp's threads and are posted
 * to the main looper, which is idled between short waits (at most twenty seconds in all: a machine busy with other
 * builds is slow).
 */
public final class ScreenWait {

    private ScreenWait() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The child of a list (or any view group) that shows a text, or null. */
    public static View itemShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether a view or one of its children is a shown text view holding the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown text views with an id under a view, in the order they are laid out. */
    public static java.util.List<String> texts(View root, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (!root.isShown()) {
            return out;
        }
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The first shown view with an id under a view, or null. */
    public static View shownView(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under a view whose text is the given one, or null. */
    public static TextView shownText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * With Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE) draws a screen, and any dialogs centred
     * over it dimmed, into target/NAME.png; the legacy graphics draw nothing, so without them it does nothing.
     */
    public static void savePng(View root, String name, View... dialogs) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        // Views just shown are laid out before they are drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View dialog : dialogs) {
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("== " + name + " saved to " + file.getAbsolutePath());
    }

    /** Taps the middle of a view as a finger would: whatever lies on top at that point of its window takes the touch. */
    public static void tap(View view) {
        assertTrue(view + " is shown", view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " lies on the screen", y < view.getRootView().getHeight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the words a control shows. */
    public static void tap(View window, String text) {
        View view = shownText(window, text);
        assertTrue("shown: " + text, view != null);
        tap(view);
    }
}
