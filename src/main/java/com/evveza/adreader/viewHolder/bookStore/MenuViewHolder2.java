package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evveza.adreader.util.AppHelper;

/**
 * Menu row of five or more entries. Its layout scrolls sideways, so each entry keeps a fixed width
 * instead of sharing the row.
 */
public class MenuViewHolder2 extends MenuViewHolder {

    public MenuViewHolder2(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected LinearLayout.LayoutParams itemParams() {
        return new LinearLayout.LayoutParams(AppHelper.dpToPx(76), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
