/*
 * Fills a store list row with the title of a feed module. instantiateUI finds the title view, and
 * renderView reads the list stored in the render object's map under its mapKey and shows the
 * display name of that list's first element.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Title row of a feed module: the display name of the BookStoreHeaderOnlyText stored under
 * mapKey.
 */
public class BookStoreFeedTitle extends BaseViewHolder {

    private TextView titleView;

    public BookStoreFeedTitle(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        titleView = view.findViewById(R.id.book_store_feed_title);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        // A missing or empty list leaves the text unchanged, so a reused row keeps the title it
        // showed before; a non-empty list must start with a BookStoreHeaderOnlyText or the cast
        // throws.
        if (list != null && !list.isEmpty()) {
            titleView.setText(((BookStoreHeaderOnlyText) list.get(0)).getDisplayName());
        }
    }
}
