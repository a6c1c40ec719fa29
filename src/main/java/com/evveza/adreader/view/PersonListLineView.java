package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Thin divider between two rows of the personal page's list, indented like the rows' text.
 */
public class PersonListLineView extends View {

    public PersonListLineView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density)));
        params.leftMargin = (int) (16 * density);
        params.rightMargin = (int) (16 * density);
        setLayoutParams(params);
        setBackgroundColor(Color.parseColor("#EDEDED"));
    }
}
