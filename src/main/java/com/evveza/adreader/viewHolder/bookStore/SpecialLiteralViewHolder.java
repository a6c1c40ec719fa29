/*
 * Lists every special item under mapKey as its own text line, in list order, and records each item
 * id in idList. Each line gets a click that passes the item with a trace built from the row's book
 * trace and the item id.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * A type-4 special: every item under mapKey as one line of text. A tap on a line hands its item
 * to the listener, which opens its jump URL.
 */
public class SpecialLiteralViewHolder extends BaseViewHolder {

    private LinearLayout lineGroup;

    public SpecialLiteralViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        lineGroup = view.findViewById(R.id.special_literal_group);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null) return;
        // Lines and ids are cleared before rebuilding, so a recycled holder does not append to its
        // last content.
        lineGroup.removeAllViews();
        idList.clear();
        // The 8 dp padding is converted to pixels once, then set above and below each line to
        // space the lines apart.
        int padding = AppHelper.dpToPx(8);
        for (Object o : list) {
            BookStoreSpecial.ListBean bean = (BookStoreSpecial.ListBean) o;
            idList.add(bean.getId());
            TextView line = new TextView(activity);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            line.setTextColor(ContextCompat.getColor(activity, R.color.black333));
            line.setPadding(0, padding, 0, padding);
            // The line shows the item's display name. Items with the same name still report
            // different ids in their click traces.
            line.setText(bean.getDisplayName());
            line.setOnClickListener(v -> listener.onClickListener(bean,
                    BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-5-2", "" + bean.getId())));
            lineGroup.addView(line);
        }
    }
}
