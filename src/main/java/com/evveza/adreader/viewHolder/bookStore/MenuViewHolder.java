/*
 * Fills the menu row from the BookStoreMenu entries under mapKey, one vertical icon-over-name item
 * per entry in list order, and records each entry id in idList. Each item's width comes from
 * itemParams, the one hook MenuViewHolder2 overrides to give fixed-width entries in a scrolling
 * row.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreMenu;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Menu row of one to four entries sharing the row's width, each an icon over its name. A tap
 * hands the BookStoreMenu to the listener, which opens its jump URL.
 */
public class MenuViewHolder extends BaseViewHolder {

    private LinearLayout menuGroup;

    public MenuViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        menuGroup = view.findViewById(R.id.book_store_menu_group);
    }

    /** Entries share the row equally. */
    protected LinearLayout.LayoutParams itemParams() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null) return;
        // Old entries and ids are removed first because the holder is recycled. With a null list
        // the method returns before this point and the previous entries stay.
        menuGroup.removeAllViews();
        idList.clear();
        for (Object o : list) {
            BookStoreMenu menu = (BookStoreMenu) o;
            idList.add(menu.getId());
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(activity);
            // The icon is a 44 dp square, converted to pixels for the current screen by
            // AppHelper.dpToPx.
            int size = AppHelper.dpToPx(44);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            Glide.with(activity).load(menu.getImageUrl()).into(icon);
            TextView name = new TextView(activity);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setTextColor(ContextCompat.getColor(activity, R.color.black333));
            name.setText(menu.getDisplayName());
            item.addView(name);
            // The tap passes the entry and a trace built from the row's section trace and the
            // entry id.
            item.setOnClickListener(v -> listener.onClickListener(menu,
                    BiLogManager.getInstance().buildTrace(renderObject.getSectionTrace(), "33-4-1", "" + menu.getId())));
            menuGroup.addView(item, itemParams());
        }
    }
}
