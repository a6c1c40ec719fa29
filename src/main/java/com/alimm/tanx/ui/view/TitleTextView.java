/*
 * A TextView that gets the same style from both constructors (24-pixel padding and at most two
 * lines ending in an ellipsis) and sets its text size through a scaling helper.
 */
package com.alimm.tanx.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alimm.tanx.core.utils.SizeUtils;

public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        super(context);
        applyDefaultStyle();
    }

    public TitleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle();
    }

    public final void applyDefaultStyle() {
        // The padding is in raw pixels, so its visual size changes with screen density.
        setPadding(24, 24, 24, 24);
        setMaxLines(2);

        TextUtils.TruncateAt truncateAtEnd = TextUtils.TruncateAt.valueOf(
                "END");
        setEllipsize(truncateAtEnd);
    }

    public void setTextSizeSp(float size) {
        // setTextSize with one argument reads the value as sp.
        setTextSize(SizeUtils.scaleTextSize(getContext(), size));
    }
}
