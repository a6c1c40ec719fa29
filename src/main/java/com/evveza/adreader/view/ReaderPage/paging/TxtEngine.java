/*
 * Lays out chapter text into pages for a reader view and draws those pages onto bitmaps.
 * setViewSize, setTextSize, setParagraphSpacing and setTheme fill the shared geometry, spacing and
 * paint fields that paging and drawing both read, so they need to run first; until setViewSize
 * gives a positive visible area, loadPagesInner returns no pages. loadPages pages a chapter
 * forward with loadPagesInner. When the result's forceLine flag is set, it rebuilds the pages
 * before the offset bottom-up with reflowPages, pages the text after the offset in a second pass
 * and renumbers everything. drawBackground paints the page chrome and drawPageContent the lines,
 * repeating the vertical spacing rules used by both paging passes, so those three computations
 * must change together.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evveza.adreader.R;
import com.evveza.adreader.util.ScreenUtils;

import app.reader.base.util.DisplayUtils;
import app.reader.base.util.LayoutConstants;
import app.reader.base.util.Logger;
import app.reader.base.util.TimeUtils;
import app.reader.base.view.page.cache.PageBitmap;
import app.reader.base.view.page.txt.PagingResult;
import app.reader.base.view.page.txt.TextMeasurer;
import app.reader.base.view.page.txt.TxtChapter;
import app.reader.base.view.page.txt.TxtLine;
import app.reader.base.view.page.txt.TxtPage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TxtEngine {
    /**
     * Footer hint strings; drawBackground picks one per page as page.position modulo the array
     * length, so with ten entries page position 13 shows entry 3.
     */
    public static final String[] TIPS = {"广告是为了更多图书可以免费", "点击屏幕中央进行阅读设置", "点击屏幕中央可以调节亮度", "点击屏幕中央可以设置字体大小", "点击屏幕中央可以切换夜间模式", "点击屏幕中央可以查看目录", "有问题请在我的-意见反馈里反馈", "向您索要银行卡信息的都可能诈骗", "要求事先打款汇款的都可能是诈骗", "网上汇款需谨慎以防被骗"};
    /**
     * Decoded as RGB_565 in the constructor, rescaled to the view size by setViewSize and released
     * by recycle, which leaves it null.
     */
    public Bitmap bgBitmap;
    public boolean bgImageEnabled;
    public int bgColor;
    public Paint bgPaint;
    /**
     * Charge in percent; drawBackground uses it as a fraction of the battery body's inner width,
     * so 0 to 100 runs from an empty to a full bar.
     */
    public int batteryLevel;
    public Paint batteryPaint;
    public Context context;
    public boolean nightMode;
    public int textColor;
    public Paint textPaint;
    public TextMeasurer textMeasurer;
    public int viewHeight;
    public int viewWidth;
    public int marginLeft;
    public int marginBottom;
    public int marginTop;
    /**
     * Gap between wrapped lines of one paragraph in all layout passes; the gap between paragraphs
     * is lineGap.
     */
    public int paragraphSpacing;
    /**
     * Gap between title lines, derived from paragraphSpacing in setParagraphSpacing.
     */
    public int lineSpacing;
    /**
     * Gap between paragraphs, 1.2 times the text size, set by applyTextSize.
     */
    public int lineGap;
    /**
     * Space above and below the title block, equal to the title text size.
     */
    public int titleHeight;
    public Paint contentPaint;
    public Paint titlePaint;
    public int textSize;
    public int titleSize;
    public Paint underlinePaint;
    public int lineColor;
    /**
     * Content box width: view width minus the left margin on both sides.
     */
    public int visibleWidth;
    /**
     * Content box height that paging fills: view height minus twice the bottom margin and minus
     * the top margin.
     */
    public int visibleHeight;

    /**
     * Sets margins and paints, then decodes the background image; text sizes, colors and view size
     * stay at their defaults until setTextSize, setTheme and setViewSize are called.
     */
    public TxtEngine(Context context) {
        this.context = context;
        initMargins();
        initPaints();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 has no alpha channel and uses two bytes per pixel, half the memory of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        this.bgBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.img_reader_bg, opts);
    }

    // Re-paginates backwards from the last page so that the first page ends exactly at the stop offset.
    public final List<TxtPage> reflowPages(List<TxtPage> pagingPages) {
        if (pagingPages == null || pagingPages.size() <= 0) {
            return new ArrayList<>();
        }
        // The original first page supplies the title for the topmost rebuilt page and may replace
        // that page at the end.
        TxtPage oldPage = pagingPages.get(0);
        // Room left on the page being filled; each line subtracts its height before it is
        // accepted, and a negative result means the page is full.
        int textY = this.visibleHeight;
        List<TxtPage> pages = new ArrayList<>();
        List<TxtLine> segments = new ArrayList<>();
        // Lines are visited last to first, so pages are completed bottom-up and the page list is
        // built in reverse order.
        for (int i2 = pagingPages.size() - 1; i2 >= 0; i2--) {
            TxtPage page = pagingPages.get(i2);
            for (int segPos = page.lines.size() - 1; segPos >= 0; segPos--) {
                TxtLine segment = page.lines.get(segPos);
                // Only page 0 carries title lines, as its first titleLines entries.
                boolean isTitle = i2 == 0 && segPos < page.titleLines;
                if (isTitle) {
                    // A title line costs its own height, and the first title line also costs the
                    // titleHeight gap above the title block.
                    textY = (int) (textY - this.textMeasurer.getTitleLineHeight());
                    if (segment.isParagraphStart()) {
                        textY -= this.titleHeight;
                    }
                } else {
                    textY = (int) (textY - this.textMeasurer.getContentLineHeight());
                }
                // On overflow, the lines gathered so far are reversed to top-down order and become
                // a page; pageNo and position hold the build index, which counts from the bottom
                // and is renumbered by loadPages.
                if (textY < 0) {
                    Collections.reverse(segments);
                    TxtPage newPage = new TxtPage();
                    newPage.type = 1;
                    newPage.pageNo = newPage.position = pages.size();
                    newPage.title = page.title;
                    newPage.lines = new ArrayList<>(segments);
                    newPage.titleLines = 0;
                    pages.add(newPage);
                    segments.clear();
                    textY = this.visibleHeight;
                    // Cancels the loop's decrement so the same line is retried at the bottom of
                    // the fresh page.
                    segPos++;
                } else {
                    segments.add(segment);
                    int spacing;
                    // Spacing is charged for the gap above the accepted line: nothing above the
                    // first title line, since titleHeight was already taken, and lineSpacing
                    // between title lines.
                    if (isTitle) {
                        if (segment.isParagraphStart()) {
                            continue;
                        }
                        spacing = this.lineSpacing;
                    } else if (segment.isParagraphStart()) {
                        // A paragraph start directly under a title line gets the titleHeight gap,
                        // any other paragraph start gets lineGap; with titleLines 2, the line at
                        // index 2 gets titleHeight.
                        spacing = segPos > 0 && segPos - 1 < page.titleLines ? this.titleHeight : this.lineGap;
                    } else {
                        // Wrapped lines inside a paragraph are separated by paragraphSpacing.
                        spacing = this.paragraphSpacing;
                    }
                    textY -= spacing;
                }
            }
        }
        // Leftover lines form the topmost page, which keeps the original page's title.
        if (segments.size() != 0) {
            Collections.reverse(segments);
            TxtPage lastPage = new TxtPage();
            lastPage.type = 1;
            lastPage.pageNo = lastPage.position = pages.size();
            lastPage.title = oldPage.title;
            lastPage.lines = new ArrayList<>(segments);
            // It may hold only part of the title when the next page starts inside it.
            lastPage.titleLines = Math.min(oldPage.titleLines, segments.size());
            pages.add(lastPage);
            segments.clear();
        }
        // When it holds the same lines, the topmost built page is replaced by the original first
        // page, so the title page keeps the layout and title lines from forward paging.
        if (pages.size() > 0 && pages.get(pages.size() - 1).lines.size() == oldPage.lines.size()) {
            pages.remove(pages.size() - 1);
            pages.add(oldPage);
        }
        // Restores top-down order before returning.
        Collections.reverse(pages);
        return pages;
    }

    /**
     * Paints the page chrome into bg, then copies the top strip (status bar plus bottom-margin
     * height) and the bottom-margin strip of bg into topBitmap and bottomBitmap when both are
     * given. With isBarLayer only the lower-left footer area is repainted before the battery and
     * clock; otherwise the full background, header title, progress and tip are drawn as well. Page
     * type 4, and type 5 unless isAdVip, get no progress, tip, battery or clock.
     */
    public void drawBackground(TxtPage page, int pageStatus, int pageCount, int pageMode, Bitmap bg, Bitmap topBitmap, Bitmap bottomBitmap, boolean isBarLayer, boolean isAdVip) {
        if (bg == null) {
            return;
        }
        Canvas canvas = new Canvas(bg);
        Canvas topCanvas = null;
        Canvas bottomCanvas = null;
        // Strip canvases exist only when both target bitmaps exist; every later strip copy checks
        // the same pair.
        if (topBitmap != null && bottomBitmap != null) {
            topCanvas = new Canvas(topBitmap);
            bottomCanvas = new Canvas(bottomBitmap);
        }
        // 12dp inset used for both the header and the footer baselines.
        int margin = (int) ScreenUtils.dpToPx(this.context, 12.0f);
        if (isBarLayer) {
            if (page.type == 4 || (page.type == 5 && !isAdVip)) {
                if (topBitmap != null && bottomBitmap != null) {
                    Rect rect = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
                    Rect rect2 = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
                    topCanvas.drawBitmap(bg, rect, rect2, null);
                    Rect rect3 = new Rect(0, this.viewHeight - this.marginBottom, this.viewWidth, this.viewHeight);
                    Rect rect4 = new Rect(0, 0, this.viewWidth, this.marginBottom);
                    bottomCanvas.drawBitmap(bg, rect3, rect4, null);
                }
                return;
            }
            // The repaint starts the font's bottom extent below the content box's lower edge and
            // covers the left half of the view, where battery and clock sit.
            float rectTop = this.viewHeight - this.marginBottom + this.contentPaint.getFontMetrics().bottom;
            // In page mode 4 the flat color is used even when the image is enabled.
            if (this.bgImageEnabled && pageMode != 4) {
                int top = (int) rectTop;
                Rect srcRect = new Rect(0, top, this.viewWidth / 2, this.viewHeight);
                Rect dstRect = new Rect(0, top, this.viewWidth / 2, this.viewHeight);
                canvas.drawBitmap(this.bgBitmap, srcRect, dstRect, null);
            } else {
                this.bgPaint.setColor(this.bgColor);
                canvas.drawRect(0.0f, rectTop, this.viewWidth / 2.0f, this.viewHeight, this.bgPaint);
            }
        } else {
            if (this.bgImageEnabled) {
                canvas.drawBitmap(this.bgBitmap, 0.0f, 0.0f, this.contentPaint);
            } else {
                canvas.drawColor(this.bgColor);
                if (topCanvas != null) {
                    topCanvas.drawColor(this.bgColor);
                    bottomCanvas.drawColor(this.bgColor);
                }
            }
            // Header baseline: status bar height plus 12dp plus the tip font's ascent.
            float textY = this.marginTop + margin + this.textMeasurer.getTipAscent();
            if (pageStatus == 2) {
                if (page.title != null) {
                    // Titles longer than 20 characters are cut to 20 and followed by an ellipsis.
                    String title = page.title.length() > 20 ? page.title.substring(0, 20) + "..." : page.title;
                    canvas.drawText(title, this.marginLeft, textY, this.textPaint);
                } else {
                    canvas.drawText("", this.marginLeft, textY, this.textPaint);
                }
            }
            Logger.log("TxtEngine", "drawBackground: txtPage.type=" + page.type);
            Logger.log("TxtEngine", "drawBackground: isAdVip=" + isAdVip);
            boolean isEndOfBook = page.type == 4 || (page.type == 5 && !isAdVip);
            if (isEndOfBook) {
                if (topBitmap != null && bottomBitmap != null) {
                    Rect rect5 = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
                    Rect rect6 = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
                    topCanvas.drawBitmap(bg, rect5, rect6, null);
                    Rect rect7 = new Rect(0, this.viewHeight - this.marginBottom, this.viewWidth, this.viewHeight);
                    Rect rect8 = new Rect(0, 0, this.viewWidth, this.marginBottom);
                    bottomCanvas.drawBitmap(bg, rect7, rect8, null);
                }
                return;
            }
            // The footer baseline sits 12dp above the view bottom; progress ends marginLeft from
            // the right edge and the tip is centered.
            float footerY = this.viewHeight - margin;
            if (pageStatus == 2) {
                String progress = getProgressText(page, pageCount);
                float progressX = (this.viewWidth - this.marginLeft) - this.textPaint.measureText(progress);
                canvas.drawText(progress, progressX, footerY, this.textPaint);
                int adIdx = page.position % TIPS.length;
                String tip = TIPS[adIdx];
                float tipX = (this.viewWidth / 2.0f) - (this.textPaint.measureText(tip) / 2.0f);
                canvas.drawText(tip, tipX, footerY, this.textPaint);
            }
        }
        // The battery body is as wide as "xxx" minus 3dp and as tall as the tip text minus 1.2dp,
        // with a 1.8dp by 3.6dp nub; both are centered half a text height above the footer
        // baseline.
        int batteryCenterY = this.viewHeight - margin;
        int tipTextHeight = (int) this.textMeasurer.getTipHeight();
        int batteryBodyWidth = ((int) this.textPaint.measureText("xxx")) - ((int) ScreenUtils.dpToPx(this.context, 3.0f));
        int batteryBodyHeight = tipTextHeight - ((int) ScreenUtils.dpToPx(this.context, 1.2f));
        int tipliMaxHeight = (int) ScreenUtils.dpToPx(this.context, 3.6f);
        int tipliMaxWidth = (int) ScreenUtils.dpToPx(this.context, 1.8f);
        int batteryLeft = this.marginLeft;
        int batteryRight = batteryBodyWidth + batteryLeft;
        // Example: tip height 40 and body height 36 put the top 38px and the bottom 2px above the
        // baseline, a 36px body centered 20px above it.
        int batteryTop = batteryCenterY - ((tipTextHeight + batteryBodyHeight) / 2);
        int batteryBottom = batteryCenterY - ((tipTextHeight - batteryBodyHeight) / 2);
        RectF outerRect = new RectF(batteryLeft, batteryTop, batteryRight, batteryBottom);
        this.batteryPaint.setStyle(Paint.Style.STROKE);
        this.batteryPaint.setStrokeWidth(1);
        float batteryOutRadius = ScreenUtils.dpToPx(this.context, 1.2f);
        canvas.drawRoundRect(outerRect, batteryOutRadius, batteryOutRadius, this.batteryPaint);
        // The fill is inset 3px per side (1px stroke plus 2px gap), hence the width minus 6; an
        // outer width of 60 at level 50 gives a 27px fill.
        float fillWidth = (outerRect.width() - 4 - 2) * (this.batteryLevel / 100.0f);
        float innerLeft = batteryLeft + 1 + 2;
        RectF innerRect = new RectF(innerLeft, batteryTop + 1 + 2, fillWidth + innerLeft, batteryBottom - 1 - 2);
        this.batteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(innerRect, this.batteryPaint);
        int tipliRight = tipliMaxWidth + batteryRight;
        // The nub uses the same centering formula as the body, so both share a vertical center.
        int tipliTop = batteryCenterY - ((tipTextHeight + tipliMaxHeight) / 2);
        Rect batteryTipli = new Rect(batteryRight, tipliTop, tipliRight, tipliMaxHeight + tipliTop);
        this.batteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(batteryTipli, this.batteryPaint);
        // Clock text goes 4dp right of the nub on the footer baseline.
        String time = TimeUtils.format(System.currentTimeMillis(), "HH:mm");
        float timeX = tipliRight + ScreenUtils.dpToPx(this.context, 4.0f);
        canvas.drawText(time, timeX, batteryCenterY, this.textPaint);
        // The strips are copied after all drawing, so they include everything painted above.
        if (topBitmap != null && bottomBitmap != null) {
            Rect rect13 = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
            Rect rect14 = new Rect(0, 0, this.viewWidth, this.marginBottom + LayoutConstants.StatusBarHeight);
            topCanvas.drawBitmap(bg, rect13, rect14, null);
            Rect rect15 = new Rect(0, this.viewHeight - this.marginBottom, this.viewWidth, this.viewHeight);
            Rect rect16 = new Rect(0, 0, this.viewWidth, this.marginBottom);
            bottomCanvas.drawBitmap(bg, rect15, rect16, null);
        }
    }

    /**
     * Draws the page into the cache bitmap. For pageStatus 2 it lays out title and content lines,
     * spreads spare height evenly between lines, widens character spacing on lines that are not a
     * paragraph's last, underlines characters whose positions fall in ulStart..ulEnd when showUL
     * is 2, and stores the final baseline in page.topTextY; any other status draws a centered
     * notice instead.
     */
    public void drawPageContent(TxtPage page, int pageStatus, int pageCount, int pageMode, PageBitmap bitmap, int showUL, int ulStart, int ulEnd) {
        if (bitmap == null) {
            return;
        }
        Bitmap txtCache = bitmap.getBitmap();
        if (txtCache == null) {
            return;
        }
        Canvas canvas = new Canvas(txtCache);
        // In page mode 4 the text layer is drawn on its own: cleared to transparent over a
        // background image, or filled with bgColor.
        if (pageMode == 4) {
            if (this.bgImageEnabled) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(this.bgColor);
            }
        }
        if (pageStatus == 2) {
            float fontBottomMetric = this.contentPaint.getFontMetrics().bottom;
            // Accumulates the page's total line height, with the same gaps the drawing loops below
            // advance by.
            float textWidth = 0.0f;
            for (int i2 = 0; i2 < page.lines.size(); i2++) {
                if (i2 < page.titleLines) {
                    if (i2 == 0) {
                        textWidth += this.titleHeight;
                    }
                    // The last title line carries the titleHeight gap plus one content line
                    // height.
                    textWidth += i2 == page.titleLines - 1 ? this.titleHeight + this.textMeasurer.getContentLineHeight() : this.textMeasurer.getTitleLineHeight() + this.lineSpacing;
                } else if (i2 == page.lines.size() - 1) {
                    textWidth += this.textMeasurer.getContentLineHeight();
                } else if (page.lines.get(i2 + 1).isParagraphStart()) {
                    textWidth += this.textMeasurer.getContentLineHeight() + this.lineGap;
                } else {
                    textWidth += this.textMeasurer.getContentLineHeight() + this.paragraphSpacing;
                }
            }
            // Spare height is the visible height minus the font's bottom extent minus the laid-out
            // height; 1992 - 10 - 1900 = 82 spread over 19 gaps of a 20-line page adds about 4.3px
            // each.
            float f = this.visibleHeight - fontBottomMetric;
            float space = 0.0f;
            float space2 = f - textWidth;
            // The chapter's last page and single-line pages keep their natural spacing.
            if (page.lines.size() > 1 && page.pageNo != pageCount - 1) {
                space = space2 / (page.lines.size() - 1);
            }
            // The first baseline is one content line below the top, and outside mode 4 also below
            // the top area of marginTop plus marginBottom; the minus one lifts it by a pixel.
            float textY2 = (pageMode == 4 ? this.textMeasurer.getContentLineHeight() : this.marginTop + this.marginBottom + this.textMeasurer.getContentLineHeight()) - 1.0f;
            // Type 4 pages show text only down to 40% of the height.
            int forceHeight = (int) (getViewHeight() * 0.4f);
            if (pageMode == 4) {
                forceHeight = (int) (getVisibleHeight() * 0.4f);
            }
            int i3 = 0;
            while (i3 < page.titleLines) {
                TxtLine titleSegment = page.lines.get(i3);
                if (i3 == 0) {
                    textY2 += this.titleHeight;
                }
                canvas.drawText(titleSegment.text, this.marginLeft, textY2, this.titlePaint);
                textY2 += (i3 == page.titleLines - 1 ? this.titleHeight + this.textMeasurer.getContentLineHeight() : this.textMeasurer.getTitleLineHeight() + this.lineSpacing) + space;
                i3++;
            }
            for (int i22 = page.titleLines; i22 < page.lines.size(); i22++) {
                TxtLine contentLine = page.lines.get(i22);
                int indent;
                if (contentLine.isParagraphStart()) {
                    indent = (int) (this.textMeasurer.getCharWidth() * 2.0f);
                } else {
                    indent = 0;
                }
                // extra spacing between characters so that the line fills the visible width
                float wordSpacing = !contentLine.isParagraphEnd() && contentLine.text.length() > 1
                        ? (this.visibleWidth - indent - this.textMeasurer.measureText(contentLine.text)) / (contentLine.text.length() - 1)
                        : 0.0f;
                float lineAdvance;
                if (i22 < page.lines.size() - 1) {
                    if (page.lines.get(i22 + 1).isParagraphStart()) {
                        lineAdvance = this.textMeasurer.getContentLineHeight() + this.lineGap + space;
                    } else {
                        lineAdvance = this.textMeasurer.getContentLineHeight() + this.paragraphSpacing + space;
                    }
                } else {
                    lineAdvance = 0.0f;
                }
                // If the next advance would cross the cut height, the last two characters become
                // an ellipsis; this writes into the TxtLine, so the shortened text stays on the
                // page.
                if (page.type == 4 && textY2 + lineAdvance > forceHeight) {
                    int size = contentLine.text.length();
                    if (size > 2) {
                        contentLine.text = contentLine.text.substring(0, size - 2) + "……";
                    } else {
                        contentLine.text = contentLine.text + "……";
                    }
                }
                int textX = this.marginLeft + indent;
                int ulTextLeft = 0;
                int ulTextRight = 0;
                // Each character is drawn separately so wordSpacing can follow it; x is truncated
                // to int at every step.
                for (int j = 0; j < contentLine.text.length(); j++) {
                    String word = contentLine.text.substring(j, j + 1);
                    float textX2 = textX;
                    canvas.drawText(word, textX2, textY2, this.contentPaint);
                    int wordPosition = contentLine.position + j;
                    // ulTextLeft takes the x of the first character at or after ulStart; zero
                    // means unset, which works because x starts at marginLeft plus the indent.
                    if (wordPosition >= ulStart && ulTextLeft == 0) {
                        ulTextLeft = textX;
                    }
                    textX = (int) (textX2 + (this.textMeasurer.measureChar(word) + wordSpacing));
                    // ulTextRight follows the right edge of the last character at or before ulEnd.
                    if (wordPosition <= ulEnd) {
                        ulTextRight = textX;
                    }
                }
                if (showUL == 2 && ulTextLeft != 0 && ulTextRight != 0) {
                    // The underline sits 2dp plus 0.4 of paragraphSpacing below the baseline.
                    float ulY = textY2 + (ScreenUtils.dpToPx(this.context, 2.0f) + ((this.paragraphSpacing * 2) / 5.0f));
                    canvas.drawLine(ulTextLeft, ulY, ulTextRight, ulY, this.underlinePaint);
                }
                textY2 += lineAdvance;
                // On type 4 pages, drawing stops after the line that crossed the cut height.
                if (page.type == 4 && textY2 > forceHeight) {
                    break;
                }
            }
            page.topTextY = (int) textY2;
            // For an untitled page in mode 4, the top offset is the gap that precedes its first
            // line minus the font's bottom extent.
            if (pageMode == 4 && page.titleLines == 0 && page.lines.size() > 0) {
                bitmap.setTopOffset((page.lines.get(0).isParagraphStart() ? this.lineGap : this.paragraphSpacing) - ((int) fontBottomMetric));
            }
            return;
        }
        String tip;
        // Statuses other than 2 show a centered message, empty unless pageStatus is 5.
        if (pageStatus != 5) {
            tip = "";
        } else {
            tip = "该图书已下架";
        }
        Paint.FontMetrics tipMetrics = this.contentPaint.getFontMetrics();
        // top is negative and bottom positive, so height is negative and the baseline lands half
        // the text height below the view's center.
        float height = tipMetrics.top - tipMetrics.bottom;
        float width = this.contentPaint.measureText(tip);
        canvas.drawText(tip, (this.viewWidth - width) / 2.0f, (this.viewHeight - height) / 2.0f, this.contentPaint);
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getMarginBottom() {
        return this.marginBottom;
    }

    public Bitmap getBgBitmap() {
        return this.bgBitmap;
    }

    /**
     * Percentage of pages reached, with one decimal: pageNo 4 of 12 gives 500 / 12 = 41.67, shown
     * as 41.7%. The last page reads 100%, and a type 4 page reads 0%, which overrides the
     * last-page rule.
     */
    public String getProgressText(TxtPage page, int allCount) {
        if (page == null) {
            return "0.0%";
        }
        float percentage = allCount > 0 ? (float) ((page.pageNo + 1) * 100) / allCount : 0.0f;
        DecimalFormat df = new DecimalFormat("0.0");
        String progress = df.format(percentage);
        if (page.pageNo + 1 == allCount) {
            progress = "100";
        }
        if (page.type == 4) {
            progress = "0";
        }
        return progress + "%";
    }

    public int getVisibleHeight() {
        return this.visibleHeight;
    }

    /**
     * The top margin equals the status bar height; the left margin applies on both sides and the
     * bottom margin twice in visibleHeight.
     */
    public final void initMargins() {
        this.marginLeft = (int) ScreenUtils.dpToPx(this.context, 20.0f);
        this.marginBottom = (int) ScreenUtils.dpToPx(this.context, 46.0f);
        this.marginTop = LayoutConstants.StatusBarHeight;
    }

    /**
     * textPaint (12sp) draws header and footer text, contentPaint and titlePaint the body and
     * title, underlinePaint the underline and batteryPaint the battery; colors and text sizes read
     * here are still defaults during construction, and setTheme and setTextSize replace them.
     */
    public final void initPaints() {
        Paint paint = new Paint();
        this.textPaint = paint;
        paint.setColor(this.textColor);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTextSize(ScreenUtils.spToPx(this.context, 12));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(true);
        Paint paint2 = new Paint();
        this.contentPaint = paint2;
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        paint2.setFlags(1);
        this.contentPaint.setAntiAlias(true);
        this.contentPaint.setColor(this.textColor);
        this.contentPaint.setTextSize(this.textSize);
        Paint paint3 = new Paint();
        this.underlinePaint = paint3;
        paint3.setFlags(1);
        this.underlinePaint.setAntiAlias(true);
        this.underlinePaint.setColor(this.lineColor);
        this.underlinePaint.setStrokeWidth(ScreenUtils.dpToPx(this.context, 1.0f));
        Paint paint4 = new Paint();
        this.titlePaint = paint4;
        paint4.setStyle(Paint.Style.FILL_AND_STROKE);
        this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setFakeBoldText(true);
        this.titlePaint.setColor(this.textColor);
        this.titlePaint.setTextSize(this.titleSize);
        // The measurer is built over the content, title and tip paints; setTextSize refreshes it
        // after resizing them.
        this.textMeasurer = new TextMeasurer(this.contentPaint, this.titlePaint, this.textPaint);
        this.bgPaint = new Paint();
        this.bgPaint.setColor(this.bgColor);
        Paint paint5 = new Paint();
        this.batteryPaint = paint5;
        paint5.setAntiAlias(true);
        this.batteryPaint.setDither(true);
    }

    public boolean isBgImageEnabled() {
        return this.bgImageEnabled;
    }

    /**
     * Matches one ASCII or full-width comma, period, exclamation mark, semicolon, colon or
     * question mark, a straight or closing double quote, or an ellipsis character; longer strings
     * never match.
     */
    public final boolean isPunctuation(String text) {
        return ",".equals(text) || "，".equals(text) || ".".equals(text) || "。".equals(text) || "!".equals(text) || "！".equals(text) || ";".equals(text) || "；".equals(text) || ":".equals(text) || "：".equals(text) || "?".equals(text) || "？".equals(text) || "\"".equals(text) || "”".equals(text) || "…".equals(text);
    }

    /**
     * Pages a chapter, stopping at displayOffset when it is positive; a negative offset pages from
     * the start and selects the last page. When forceLine is set, the pages before the offset are
     * rebuilt bottom-up by reflowPages, the content from the offset is paged by a second pass
     * whose positions continue at displayOffset, and the combined list is renumbered.
     */
    public PagingResult loadPages(TxtChapter book, int displayOffset) {
        int displayOffsetLog = displayOffset;
        boolean isLastIndexRead = false;
        if (displayOffsetLog < 0) {
            displayOffsetLog = 0;
            isLastIndexRead = true;
        }
        Logger.log("TxtEngine", "loadPages: chapterId=" + book.getChapterId() + " displayOffset=" + displayOffsetLog);
        PagingResult result = loadPagesInner(book.getTitle(), book.getContent(), true, true, displayOffsetLog, 0);
        if (result.pages == null) {
            return result;
        }
        if (result.forceLine) {
            List<TxtPage> pages = reflowPages(result.pages);
            // Positions count the title's characters plus one separator before the content, so
            // subtracting the title length and one maps a position to a content index; title
            // length 5 and offset 106 give index 100.
            int endOffset = (displayOffsetLog - book.getTitle().length()) - 1;
            if (endOffset < 0) {
                endOffset = 0;
            }
            String str = book.getContent().substring(endOffset);
            // The second pass has no title and no stop offset; the first pass's paragraph flag
            // tells whether the text resumes mid-paragraph.
            PagingResult endResult = loadPagesInner(book.getTitle(), str, false, result.nextParagraphStart, 0, displayOffsetLog);
            String str3 = "";
            String str2 = "";
            for (int m = 0; m < result.pages.size(); m++) {
                TxtPage page = result.pages.get(m);
                for (int n = 0; n < page.lines.size(); n++) {
                    TxtLine line = page.lines.get(n);
                    StringBuilder sb = new StringBuilder();
                    sb.append(str2);
                    sb.append(line.text);
                    sb.append("\n");
                    str2 = sb.toString();
                }
                str2 = str2 + "\n";
            }
            for (int m = 0; m < pages.size(); m++) {
                TxtPage page2 = pages.get(m);
                for (int n = 0; n < page2.lines.size(); n++) {
                    TxtLine line2 = page2.lines.get(n);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(str3);
                    sb2.append(line2.text);
                    sb2.append("\n");
                    str3 = sb2.toString();
                }
                str3 = str3 + "\n";
            }
            if (endResult.pages != null) {
                pages.addAll(endResult.pages);
            }
            result.pages = pages;
            // Rebuilt pages carry bottom-up build indices, so every page is renumbered in list
            // order and its start taken from its first line.
            for (int m2 = 0; m2 < result.pages.size(); m2++) {
                TxtPage page3 = result.pages.get(m2);
                page3.position = m2;
                page3.pageNo = m2;
                if (page3.lines.size() > 0) {
                    page3.startPosition = page3.lines.get(0).position;
                }
            }
        }
        // A negative offset opens the chapter on its last page.
        if (isLastIndexRead) {
            result.curPageIndex = result.pages.size() - 1;
        }
        Logger.log("TxtEngine", "loadPages: forceLine=" + result.forceLine + " curPageIndex=" + result.curPageIndex + " pages=" + result.pages.size());
        return result;
    }

    /**
     * Breaks the title, when addTitle is set, and each newline-separated paragraph into lines with
     * breakText, filling pages of visibleHeight and giving every line its character position,
     * counted from position. When the next line does not fit, the gathered lines become a page and
     * the line is retried on a new one. With displayOffset above zero, paging stops once position
     * reaches it and the unfinished paragraph's remainder is kept; with no visible area the result
     * has null pages.
     */
    public final PagingResult loadPagesInner(String title, String content, boolean addTitle, boolean isNewParagraph, int displayOffset, int position) {
        String text = title;
        if (this.visibleHeight > 0 && this.visibleWidth > 0) {
            String[] lines = content.split("\n");
            List<TxtPage> pages = new ArrayList<>();
            List<TxtLine> segments = new ArrayList<>();
            // Room left on the current page; each line subtracts its height and then the spacing
            // after it.
            int pageRestTop = this.visibleHeight;
            int lineIndex = 0;
            int titleCount = 0;
            boolean retry = false;
            boolean hasPaging = false;
            boolean paragraphEnded = true;
            int pagePosition = 0;
            boolean isTitle = addTitle;
            // False means the first content line continues a paragraph cut by an earlier pass, so
            // it gets no indent.
            boolean newParagraph = isNewParagraph;
            while (true) {
                try {
                    if (!isTitle && lineIndex >= lines.length) {
                        break;
                    }
                    if (isTitle) {
                        // The gap above the title comes out of the first page before any title
                        // line.
                        pageRestTop -= this.titleHeight;
                    } else {
                        text = lines[lineIndex];
                        lineIndex++;
                    }
                    boolean paragraphStart = false;
                    boolean nextLine;
                    // The inner loop alternates between a step that clears paragraphStart and a
                    // step that emits a line; starting on the clearing step makes even the first
                    // line a non-start.
                    if (!newParagraph) {
                        newParagraph = true;
                        nextLine = false;
                    } else {
                        paragraphStart = true;
                        nextLine = true;
                    }
                    boolean reachedOffset = false;
                    while (true) {
                        if (nextLine) {
                            if (text.length() <= 0) {
                                break;
                            }
                            int restTop = (int) (pageRestTop - (isTitle ? this.textMeasurer.getTitleLineHeight() : this.textMeasurer.getContentLineHeight()));
                            // Page full: the used height goes to topTextY, nothing is consumed,
                            // and the same text is retried on an empty page.
                            if (restTop < 0) {
                                TxtPage txt = new TxtPage();
                                txt.type = 1;
                                txt.pageNo = txt.position = pages.size();
                                txt.topTextY = this.visibleHeight - pageRestTop;
                                txt.title = title;
                                txt.lines = new ArrayList<>(segments);
                                txt.titleLines = titleCount;
                                if (segments.size() > 0) {
                                    txt.startPosition = segments.get(0).position;
                                }
                                pages.add(txt);
                                segments.clear();
                                pageRestTop = this.visibleHeight;
                                titleCount = 0;
                                nextLine = true;
                                continue;
                            }
                            int maxWidth = this.visibleWidth;
                            float[] measuredWidth = new float[1];
                            int breakTextCount;
                            if (isTitle) {
                                breakTextCount = this.titlePaint.breakText(text, true, maxWidth, measuredWidth);
                            } else {
                                if (paragraphStart) {
                                    // A paragraph's first line is narrowed by two character
                                    // widths, matching the indent used when drawing.
                                    maxWidth = (int) (maxWidth - this.textMeasurer.getCharWidth() * 2.0f);
                                }
                                breakTextCount = this.contentPaint.breakText(text, true, maxWidth, measuredWidth);
                            }
                            // When the line is nearly full and text remains, the break moves back
                            // so the next line does not start with punctuation: the character
                            // before the mark moves down with it. If character 10 is a comma and 9
                            // is not, the break becomes 9. Three marks in a row around the break,
                            // and breaks of three characters or fewer, stay as they are.
                            if (maxWidth - (int) measuredWidth[0] < this.textMeasurer.getCharWidth() && text.length() > breakTextCount) {
                                boolean isAllPunc = breakTextCount > 3
                                        && isPunctuation(text.substring(breakTextCount, breakTextCount + 1))
                                        && isPunctuation(text.substring(breakTextCount - 1, breakTextCount))
                                        && isPunctuation(text.substring(breakTextCount - 2, breakTextCount - 1));
                                for (; !isAllPunc && breakTextCount > 3; breakTextCount--) {
                                    if (!isPunctuation(text.substring(breakTextCount, breakTextCount + 1))) {
                                        break;
                                    }
                                }
                            }
                            String substring = text.substring(0, breakTextCount);
                            text = text.substring(breakTextCount);
                            boolean paragraphEnd = text.length() <= 0;
                            segments.add(new TxtLine(substring, position, paragraphStart, paragraphEnd));
                            // Positions advance by the characters taken, so each TxtLine records
                            // the offset of its first character.
                            position += breakTextCount;
                            int spacing;
                            if (isTitle) {
                                titleCount++;
                                spacing = this.lineSpacing;
                            } else {
                                // Lines within a paragraph are separated by paragraphSpacing,
                                // title lines by lineSpacing.
                                spacing = this.paragraphSpacing;
                            }
                            pageRestTop = restTop - spacing;
                            // Stops right after the line that reaches or passes the offset, unless
                            // a retry has turned offset checks off.
                            if (!retry && displayOffset > 0 && position >= displayOffset) {
                                reachedOffset = true;
                                break;
                            }
                            nextLine = false;
                        } else {
                            paragraphStart = false;
                            nextLine = true;
                        }
                    }
                    if (reachedOffset) {
                        if (text.length() > 0) {
                            newParagraph = false;
                            paragraphEnded = false;
                        }
                        hasPaging = true;
                        // keep the rest of the line for the next pass
                        lineIndex--;
                        lines[lineIndex] = text;
                    }
                    if (!hasPaging) {
                        // One extra position for the newline between paragraphs or the separator
                        // after the title.
                        position++;
                        if (isTitle) {
                            // Swaps the spacing charged after the last line for the gap after the
                            // block: titleHeight after the title, lineGap after a paragraph;
                            // nothing changes while the current page holds no lines.
                            pageRestTop = pageRestTop - this.titleHeight + this.lineSpacing;
                        } else if (segments.size() != 0) {
                            pageRestTop = pageRestTop - this.lineGap + this.paragraphSpacing;
                        }
                    }
                    if (isTitle) {
                        isTitle = false;
                    }
                    if (!retry && displayOffset > 0 && position >= displayOffset) {
                        hasPaging = true;
                    }
                    if (!hasPaging) {
                        text = title;
                        continue;
                    }
                    // Page count including the unfinished page, passed into the result.
                    pagePosition = pages.size();
                    if (segments.size() > 0) {
                        pagePosition++;
                    }
                    // If the offset falls exactly here with less than one line of room left, the
                    // stop is dropped and retry turns off further offset checks, so paging runs to
                    // the end of the content.
                    if (pageRestTop < this.textMeasurer.getContentLineHeight() && position == displayOffset) {
                        text = title;
                        retry = true;
                        hasPaging = false;
                        continue;
                    }
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return new PagingResult(hasPaging, pages, pagePosition, paragraphEnded);
                }
            }
            try {
                if (segments.size() != 0) {
                    TxtPage txt = new TxtPage();
                    txt.type = 1;
                    txt.pageNo = txt.position = pages.size();
                    // topTextY is the height used, or the full visible height when no room is
                    // left.
                    if (pageRestTop > 0) {
                        txt.topTextY = this.visibleHeight - pageRestTop;
                    } else {
                        txt.topTextY = this.visibleHeight;
                    }
                    Logger.log("TxtEngine", "loadPagesInner: mVisibleHeight=" + this.visibleHeight);
                    Logger.log("TxtEngine", "loadPagesInner: topTextY=" + txt.topTextY);
                    txt.title = title;
                    txt.lines = new ArrayList<>(segments);
                    txt.titleLines = titleCount;
                    if (segments.size() > 0) {
                        txt.startPosition = segments.get(0).position;
                    }
                    pages.add(txt);
                    segments.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new PagingResult(hasPaging, pages, pagePosition, paragraphEnded);
        }
        return new PagingResult(false, null, 0, false);
    }

    /**
     * Computes the content box; 1080x2340 with a 60px left margin, 138px bottom margin and 72px
     * status bar gives 960x1992. Paging needs this to run first.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.visibleWidth = width - (this.marginLeft * 2);
        this.visibleHeight = (height - (this.marginBottom * 2)) - this.marginTop;
        // scaleBitmap recycles the previous bitmap, and for a null bitmap or non-positive size
        // returns null, which is then stored.
        this.bgBitmap = scaleBitmap(this.bgBitmap, width, height);
    }

    /**
     * Frees the background bitmap; a later setViewSize has nothing to scale and keeps it null.
     */
    public void recycle() {
        Bitmap bitmap = this.bgBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
    }

    /**
     * Stretches to newWidth by newHeight, scaling each axis independently, and recycles the source
     * bitmap.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.preScale(scaleWidth, scaleHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Colors every paint; alpha 130 of 255 is applied after setColor, which resets alpha, so
     * header, footer and battery draw at about half opacity. The underline color is one of two
     * fixed values chosen by nightMode.
     */
    public void setTheme(int theme, int bgColor, int textColor, boolean nightMode, boolean bgImageEnabled) {
        this.nightMode = nightMode;
        this.bgImageEnabled = bgImageEnabled;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
        this.textPaint.setAlpha(130);
        this.titlePaint.setColor(this.textColor);
        this.contentPaint.setColor(this.textColor);
        this.batteryPaint.setColor(this.textColor);
        this.batteryPaint.setAlpha(130);
        this.bgPaint.setColor(this.bgColor);
        this.lineColor = this.nightMode ? -8191996 : -178870;
        this.underlinePaint.setColor(this.lineColor);
    }

    /**
     * lineSpacing is paragraph plus half of 5sp in pixels, with integer division; at 3x density
     * 5sp is 15px, so 20 gives 27.
     */
    public void setParagraphSpacing(int paragraph) {
        this.paragraphSpacing = paragraph;
        this.lineSpacing = this.paragraphSpacing + (ScreenUtils.spToPx(this.context, 5) / 2);
    }

    /**
     * Converts sp to px and derives the dependent sizes before resizing the paints; the measurer
     * is refreshed only after both paints carry the new sizes.
     */
    public void setTextSize(int textSize) {
        int newTextSize = DisplayUtils.spToPx(this.context, textSize);
        Logger.log("TxtEngine", "setTextSize: textSize(sp)=" + textSize + " newTextSize(px)=" + newTextSize);
        applyTextSize(newTextSize);
        this.contentPaint.setTextSize(this.textSize);
        this.titlePaint.setTextSize(this.titleSize);
        this.textMeasurer.refresh();
    }

    /**
     * Example: 54px text gives titleSize 54 plus 5sp (69 at 3x density), lineGap 64 from 64.8
     * truncated, and titleHeight 69.
     */
    public final void applyTextSize(int textSize) {
        this.textSize = textSize;
        this.titleSize = this.textSize + ScreenUtils.spToPx(this.context, 5);
        Logger.log("TxtEngine", "setUpTextParams: mTextSize=" + this.textSize + " mTitleSize=" + this.titleSize);
        this.lineGap = (int) (this.textSize * 1.2f);
        this.titleHeight = this.titleSize;
    }

    /**
     * Takes effect on the next drawBackground call.
     */
    public void setBatteryLevel(int batteryPercentage) {
        this.batteryLevel = batteryPercentage;
    }
}
