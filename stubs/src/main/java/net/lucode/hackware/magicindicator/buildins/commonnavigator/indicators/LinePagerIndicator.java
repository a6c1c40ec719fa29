/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no registry here serves: a small replacement written from its callers - a strip of tab titles with a line under the selected one, bound to a ViewPager both ways. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A rounded line at the bottom of the strip under the selected title. While the pager scrolls, its left edge
 * moves to the next title along the start interpolator and its right edge along the end interpolator.
 * Its width is the whole title (MODE_MATCH_EDGE), the title's text (MODE_WRAP_CONTENT) or lineWidth centred
 * under the title (MODE_EXACTLY).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /*
     * The line's paint and rectangle. Their one-letter names are what the app's subclasses read by
     * reflection (getDeclaredField("i") and getDeclaredField("l")) to draw the line with a gradient.
     */
    private final Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF l = new RectF();

    private int mode = MODE_MATCH_EDGE;
    private float yOffset;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = Collections.singletonList(0xFF333333);
    private List<PositionData> positions = Collections.emptyList();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        i.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(l, roundRadius, roundRadius, i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        update();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // the line follows the scroll offsets alone
    }

    @Override
    public void onPositionDataProvide(List<PositionData> positions) {
        this.positions = positions;
        update();
    }

    private float left(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.contentLeft;
            case MODE_EXACTLY:
                return data.centerX() - lineWidth / 2;
            default:
                return data.left;
        }
    }

    private float right(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.contentRight;
            case MODE_EXACTLY:
                return data.centerX() + lineWidth / 2;
            default:
                return data.right;
        }
    }

    private void update() {
        if (positions.isEmpty()) {
            l.setEmpty();
            invalidate();
            return;
        }
        int current = Math.max(0, Math.min(position, positions.size() - 1));
        int next = Math.min(current + 1, positions.size() - 1);
        PositionData from = positions.get(current);
        PositionData to = positions.get(next);
        l.left = left(from) + (left(to) - left(from)) * startInterpolator.getInterpolation(positionOffset);
        l.right = right(from) + (right(to) - right(from)) * endInterpolator.getInterpolation(positionOffset);
        l.bottom = getHeight() - yOffset;
        l.top = l.bottom - lineHeight;
        i.setColor(colors.get(current % colors.size()));
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        update();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        update();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        update();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        update();
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) this.colors = Arrays.asList(colors);
        update();
    }
}
