/*
 * Draws one skin chip of the reader menu: a filled circle in the skin's page colour, an optional
 * logo inside it, and a ring in the text colour when the chip is selected outside night mode.
 * After inflation, the view's id picks the skin number and its three colours through applySkin. A
 * click reports those four values to the listener. setSelectState drives the ring and the dimming,
 * and every setter invalidates so that onDraw repaints.
 */
package com.evveza.adreader.ui.read.readPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evveza.adreader.R;

/**
 * One skin chip of the reader menu: a round swatch of the skin's page colour, ringed when the skin
 * is chosen. The skin and its colours follow from the chip's id.
 */
public class Skin extends View {

    public interface OnSkinListener {
        void onSkin(int skin, int bgColor, int textColor, int barBgColor);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int skin;
    private int bgColor;
    private int textColor;
    private int barBgColor;
    private boolean selected;
    private boolean night;
    private Drawable icon;
    private OnSkinListener skinListener;

    public Skin(Context context) {
        this(context, null);
    }

    public Skin(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide, converted to pixels: at density 3 the stroke is 6 px.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        setOnClickListener(v -> {
            if (skinListener != null) {
                // The listener gets the four values applySkin stored, which are all 0 if the id
                // matched no skin.
                skinListener.onSkin(skin, bgColor, textColor, barBgColor);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The id is only known once the layout is inflated, so the skin is chosen here. A chip
        // built in code never reaches this call and keeps skin 0 with colour 0.
        applySkin(getId());
    }

    /** Page, text and menu bar colours of each skin, as the menu's own tables use them. */
    private void applySkin(int id) {
        // An id that matches no branch leaves the skin and colours unchanged. Skins 7 and 8 reuse
        // the colours of skins 2 and 4 and differ from them only by their logo.
        if (id == R.id.skin_green) {
            set(1, 0xFFCEEAD3, 0xFF264921, 0xFFE0EED3);
        } else if (id == R.id.skin_parchment) {
            set(2, 0xFFD3C2A4, 0xFF46310C, 0xFFFCF0D8);
        } else if (id == R.id.skin_gray) {
            set(3, 0xFFF5F5F5, 0xFF222222, 0xFFFFFFFF);
        } else if (id == R.id.skin_pink) {
            set(4, 0xFFF4E1E7, 0xFF4D1A23, 0xFFFFEFED);
        } else if (id == R.id.skin_brown) {
            set(5, 0xFF393431, 0xFFB4A89F, 0xFF2B2523);
        } else if (id == R.id.skin_night) {
            set(6, 0xFF1C1C1C, 0xFF707070, 0xFF222222);
        } else if (id == R.id.skin_angle) {
            set(7, 0xFFD3C2A4, 0xFF46310C, 0xFFFCF0D8);
            setIcon(R.mipmap.skin_angle_menu_circle_logo);
        } else if (id == R.id.skin_plum_blossom) {
            set(8, 0xFFF4E1E7, 0xFF4D1A23, 0xFFFFEFED);
            setIcon(R.mipmap.skin_plum_blossom_menu_circle_logo);
        }
    }

    private void set(int skin, int bgColor, int textColor, int barBgColor) {
        this.skin = skin;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.barBgColor = barBgColor;
        fillPaint.setColor(bgColor);
        ringPaint.setColor(textColor);
        invalidate();
    }

    public void setSkinListener(OnSkinListener listener) {
        this.skinListener = listener;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBarBgColor() {
        return barBgColor;
    }

    /** Rings the chip when its skin is chosen; at night the chips are dimmed. */
    public void setSelectState(boolean selected, boolean night) {
        this.selected = selected;
        this.night = night;
        // Night mode halves the chip's opacity, and onDraw then leaves out the ring even for the
        // selected chip.
        setAlpha(night ? 0.5f : 1f);
        invalidate();
    }

    public void setIcon(int res) {
        // A resource id of 0 clears the logo, so the plain swatch shows.
        icon = res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the ring's stroke. A 60 by 40 px chip with a 6 px stroke
        // gives cx 30, cy 20 and radius 20 - 6 = 14.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (icon != null) {
            int r = (int) radius;
            // The logo is fitted to the square around the swatch, cut to whole pixels, so it is
            // drawn over the fill.
            icon.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
            icon.draw(canvas);
        }
        if (selected && !night) {
            // The ring is drawn last, on the same radius, so it sits on the edge of the fill and
            // of any logo.
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }
}
