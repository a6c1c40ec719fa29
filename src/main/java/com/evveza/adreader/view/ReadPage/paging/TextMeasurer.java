/*
 * Measures text for page layout with three caller-supplied Paints. Per-character widths come from
 * the main paint and are cached by character string. Reference heights of a CJK character and a
 * digit come from each paint. The height and width getters return 0 until resetMetrics runs, and
 * resetMetrics also empties the width cache so widths are re-measured after a paint changes.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class TextMeasurer {

    private Map<String, CachedWidth> widthCache = new HashMap<>();
    private Paint mainPaint;
    private Paint subPaint;
    private Paint numberPaint;


    private float hanHeight;
    private float hanWidth;
    private float subHanHeight;

    private float digitHeight;
    private float numberHanHeight;

    TextMeasurer(Paint mainPaint, Paint subPaint, Paint numberPaint) {
        this.mainPaint = mainPaint;
        this.subPaint = subPaint;
        this.numberPaint = numberPaint;
    }

    /**
     * Measures the bounds of the first character only (range 0 to 1); every caller here passes a
     * single character.
     */
    private Rect measureBounds(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, 1, bounds);
        return bounds;
    }

    /**
     * getTextWidths writes one width per character, and the one-slot array fits the
     * single-character strings this class passes.
     */
    private float measureWidth(Paint paint, String text) {
        float[] widths = new float[1];
        paint.getTextWidths(text, widths);
        return widths[0];
    }

    /**
     * The first lookup of a character measures it with the main paint and caches it; later lookups
     * skip measuring.
     */
    public float getCharWidth(String word) {
        CachedWidth cachedWidth = widthCache.get(word);
        if (cachedWidth != null) return cachedWidth.width;
        float width = measureWidth(mainPaint, word);
        widthCache.put(word, new CachedWidth(word, width));
        return width;
    }

    public float getDigitHeight() {
        return digitHeight;
    }

    public float getNumberHanHeight() {
        return numberHanHeight;
    }

    public float getSubHanHeight() {
        return subHanHeight;
    }

    public float getHanHeight() {
        return hanHeight;
    }

    public float getHanWidth() {
        return hanWidth;
    }

    /**
     * The cache is cleared first so stale widths from an older paint setting are not reused.
     */
    public void resetMetrics() {
        widthCache.clear();
        this.hanHeight = measureBounds(mainPaint, "汉").height();
        this.hanWidth = measureWidth(mainPaint, "汉");
        this.subHanHeight = measureBounds(subPaint, "汉").height();
        this.digitHeight = measureBounds(numberPaint, "1").height();
        this.numberHanHeight = measureBounds(numberPaint, "汉").height();
    }

    /**
     * Sums separately cached widths one UTF-16 unit at a time, so any spacing adjustment between
     * neighbouring characters is not included.
     */
    public float measureTextWidth(String word) {
        float width = 0;
        for (int i = 0; i < word.length(); i++) {
            String c = word.substring(i, i + 1);
            width += getCharWidth(c);
        }
        return width;
    }

    private class CachedWidth {
        float width;

        CachedWidth(String word, float width) {
            this.width = width;
        }
    }
}
