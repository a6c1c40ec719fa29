/*
 * Keeps the full text set by callers and rebuilds the display on every measure. When the laid-out
 * text passes the max line count or the content height, it is replaced by a shortened prefix, the
 * ellipsis text and the last tailLength characters of the original. setText records the original
 * only while recordingText is true, and ellipsize turns that flag off while it writes the cut
 * text, so the full text survives for the next measure. A pre-draw listener computes a leftover
 * pixel width once, and the optional callback receives it with the last-line height remainder
 * after each ellipsize.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evveza.adreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizeTextView extends AppCompatTextView {

  /**
   * Set during measure when the width spec is EXACTLY; it makes setText request a new layout.
   */
  private boolean exactWidth;
  private boolean widthCalculated;
  /**
   * ellipsizeLine is the number of lines kept, remainingWidth comes from computeRemainingWidth,
   * and lastLineRemainder is the vertical gap left under the last fully visible line.
   */
  int ellipsizeLine, remainingWidth, lastLineRemainder;
  /**
   * Number of trailing characters of the original text kept after the ellipsis; 0 keeps none.
   */
  private int tailLength = 0;

  private EllipsizeCallback ellipsizeCallback;
  private CharSequence ellipsisText = "...";
  private CharSequence originalText;

  private int maxLines;
  /**
   * While true, setText stores its argument as originalText.
   */
  private boolean recordingText = true;

  public EllipsizeTextView(Context context) {
    this(context, null);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
    // A missing ellipsis text falls back to "...".
    tailLength = ta.getInt(R.styleable.EllipsizeTextView_ellipsizeTailLength, 0);
    ellipsisText = ta.getText(R.styleable.EllipsizeTextView_ellipsizeText);
    if (ellipsisText == null) {
      ellipsisText = "...";
    }
    ta.recycle();

    ViewTreeObserver observer = getViewTreeObserver();
    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {
        // computeRemainingWidth sets widthCalculated only once a layout exists, so passes before
        // that retry.
        if (widthCalculated) {
          return true;
        }
        remainingWidth = computeRemainingWidth();
        return true; // 返回true以继续本次绘制
      }
    });
  }

  /**
   * Ends the text at the last visible line, trims that line further when it plus the ellipsis and
   * tail is too wide, then appends the ellipsis and the tail.
   */
  private void ellipsize(Layout layout) {
    // tailLength must not exceed the original text length, or the start index goes negative.
    CharSequence tail = originalText.subSequence(originalText.length() - tailLength, originalText.length());

    int width = layout.getWidth() - getPaddingLeft() - getPaddingRight();
    // At least one line is kept even when none fits the height.
    ellipsizeLine = Math.max(1, getVisibleLineCount(layout));
    int ellipsizeLineWidth = (int) layout.getLineWidth(ellipsizeLine - 1);

    final int lineEnd = layout.getLineEnd(ellipsizeLine - 1);
    int rightWidth = (int) (Layout.getDesiredWidth(ellipsisText, getPaint()) + Layout.getDesiredWidth(tail, getPaint()));

    // Example: a 300 px content width, a 290 px last line and a 30 px ellipsis plus tail give 321,
    // so 21 px must be trimmed.
    int totalWidth = ellipsizeLineWidth + rightWidth + 1 + 0;

    // Off so the setText and append calls below change the display without overwriting
    // originalText.
    recordingText = false;

    int characterOffset;
    CharSequence newText;
    if (totalWidth > width) {
      int diff = totalWidth - width;
      CharSequence middleText = originalText.subSequence(0, lineEnd);
      characterOffset = computeTrimLength(diff, middleText);
      newText = originalText.subSequence(0, lineEnd - characterOffset);
    } else {
      newText = originalText.subSequence(0, lineEnd);
    }

    CharSequence displayText = toDisplayText(newText);
    setText(displayText);
    append(ellipsisText);
    append(tail);

    recordingText = true;
    if (ellipsizeCallback != null) {
      ellipsizeCallback.onEllipsized(remainingWidth, (int) getLineSpacingExtra() + lastLineRemainder);
    }
  }

  /**
   * Half-open range [lower, upper) that marks where a styled span sits; the constructor rejects
   * lower above upper.
   */
  public static final class Range<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
      this.lower = lower;
      this.upper = upper;

      if (lower.compareTo(upper) > 0) {
        throw new IllegalArgumentException("lower must be less than or equal to upper");
      }
    }

    public boolean contains(T value) {
      boolean greaterOrEqual = value.compareTo(lower) >= 0;
      boolean lessThan = value.compareTo(upper) < 0;
      return greaterOrEqual && lessThan;
    }

    public T getLower() {
      return lower;
    }
  }

  private CharSequence toDisplayText(CharSequence text) {
    return text;
  }

  private Range<Integer> findSpanAt(List<Range<Integer>> spanRanges, int index) {
    if (spanRanges == null || spanRanges.isEmpty()) {
      return null;
    }

    for (Range<Integer> range : spanRanges) {
      if (range.contains(index)) {
        return range;
      }
    }
    return null;
  }

  /**
   * Collects start and end of every CharacterStyle span; returns an empty list when there are
   * none.
   */
  private List<Range<Integer>> getSpanRanges(final CharSequence text) {
    SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
    CharacterStyle[] characterStyles = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
    if (characterStyles == null || characterStyles.length == 0) {
      return Collections.emptyList();
    }

    List<Range<Integer>> ranges = new ArrayList<>();
    for (CharacterStyle style : characterStyles) {
      ranges.add(new Range<>(spannable.getSpanStart(style), spannable.getSpanEnd(style)));
    }

    return ranges;
  }

  /**
   * Returns the count of lines whose bottom fits in the content height and stores the gap under
   * the last fitting line; when all lines fit, the gap is left unchanged.
   */
  private int getVisibleLineCount(Layout layout) {
    final int vSpace = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

    for (int i = 0; i < layout.getLineCount(); i++) {
      if (vSpace < layout.getLineBottom(i)) {
        int remainder = vSpace - layout.getLineBottom(i - 1);
        if (remainder != lastLineRemainder) {
          lastLineRemainder = remainder;
        }
        return i;
      }
    }
    return layout.getLineCount();
  }

  private int computeTrimLength(int extraPixels, CharSequence sourceText) {
    if (TextUtils.isEmpty(sourceText)) {
      return 0;
    }

    int rightWidthPixel = 0;
    final List<Range<Integer>> spanRanges = getSpanRanges(sourceText);
    final String str = sourceText.toString();
    final int length = sourceText.length();

    int codePointLength = str.codePointCount(0, sourceText.length());
    // Stepping by code points keeps surrogate pairs together while the removed suffix grows until
    // it is at least extraPixels wide.
    while (codePointLength > 0 && extraPixels > rightWidthPixel) {
      codePointLength -= 1;
      int charIndex = str.offsetByCodePoints(0, codePointLength);

      // 计算是否在标签内
      Range<Integer> rangeOfSpan = findSpanAt(spanRanges, charIndex);
      // An index inside a styled span jumps back to the span start, so a span is removed whole
      // rather than split.
      if (rangeOfSpan != null) {
        charIndex = rangeOfSpan.getLower();
        codePointLength = str.codePointCount(0, charIndex);
      }

      rightWidthPixel = (int) Layout.getDesiredWidth(sourceText.subSequence(charIndex, length), getPaint());
    }

    // Returns UTF-16 chars to drop; e.g. trimming 21 px where each trailing char is 12 px wide
    // stops after two, returning 2.
    return length - str.offsetByCodePoints(0, codePointLength);
  }

  // 超过行数
  private boolean exceedsMaxLines(Layout layout) {
    // maxLines 0 means no line limit.
    return layout.getLineCount() > maxLines && maxLines > 0;
  }

  // 超过高度
  private boolean exceedsHeight(Layout layout) {
    return layout.getHeight() > (getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
  }

  public int computeRemainingWidth() {
    if (getLayout() == null) {
      return 0;
    }

    int width = getLayout().getWidth() - getPaddingLeft() - getPaddingRight();
    float charWidth = getPaint().measureText("一");
    // Example: width 305 and a 30 px sample character fit 10 whole characters, leaving 5 px.
    float remainder = width - (int) (width / charWidth) * charWidth;
    widthCalculated = true;

    return (int) remainder;
  }

  public void setEllipsizeText(CharSequence text, int tailLength) {
    ellipsisText = text;
    this.tailLength = tailLength;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Restores the full text first so each pass starts from the original, not from an earlier cut.
    setText(originalText);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    try {
      exactWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;

      Layout layout = getLayout();
      if (layout != null) {
        if (exceedsMaxLines(layout) || exceedsHeight(layout)) {
          ellipsize(layout);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setEllipsizeCallBack(EllipsizeCallback callback) {
    ellipsizeCallback = callback;
  }

  /**
   * Stores the value for exceedsMaxLines; setting the same value again does nothing.
   */
  @Override
  public void setMaxLines(int maxLines) {
    if (this.maxLines != maxLines) {
      super.setMaxLines(maxLines);
      this.maxLines = maxLines;
    }
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    if (recordingText) {
      originalText = text;
    }
    super.setText(text, type);

    if (exactWidth) {
      requestLayout();
    }
  }

  public interface EllipsizeCallback {

    /**
     * height is the extra line spacing plus lastLineRemainder.
     */
    public void onEllipsized(int remainingWidth, int height);
  }
}
