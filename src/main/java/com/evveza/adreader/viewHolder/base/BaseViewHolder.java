/*
 * Base holder for the bookshelf list: it keeps the activity and root view, and stores the render
 * object it is given. Subclasses override instantiateUI to look up child views. That lookup runs
 * from the constructor, before any subclass field initializers. Rendering comes in through the
 * four-argument renderView. Overrides call the two-argument renderView to record the object, then
 * fill their views and wire clicks to a ViewHolderListener.
 */
package com.evveza.adreader.viewHolder.base;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    public Activity activity = null;
    public View rootView = null;
    public Object viewRenderObject;
    public List<Integer> idList = new ArrayList<>();

    public BaseViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        instantiateUI(itemView, activity);
    }

    /**
     * Called from the constructor, so overrides run before the subclass constructor body and must
     * not rely on subclass fields being set yet.
     */
    public void instantiateUI(View view, Activity activity) {
        this.rootView = view;
        this.activity = activity;
    }

    /**
     * The only place viewRenderObject is stored; the four-argument overrides call this first so
     * the field matches what was drawn.
     */
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        this.viewRenderObject = viewRenderObject;
    }

    /**
     * Does nothing here; the bookshelf holders override it to draw themselves.
     */
    public void renderView(Object viewRenderObject, boolean isInEditMode, boolean isSelected, ViewHolderListener listener) {
    }

    /*** view 被回收了 */
    public void viewRecycled(){

    }

    /**
     * Click callbacks pass the bound data plus a click-data string that the book holders fill with
     * tracking text or an empty string.
     */
    public interface ViewHolderListener {
        public void onLongClick(Object data, String clickData, Object... tag);
        public void onClickListener(Object data, String clickData, Object... tag);
        public void onReadBtnClickListener(Object data, String clickData, Object... tag);
    }

    public interface BookStoreViewHolderListener extends ViewHolderListener {
        public void renderBannerCallback(String bannerTrackId);
    }

    public interface BookShelfViewHolderListener extends ViewHolderListener {
        public void removeAd(Object viewRenderObject);
    }
}
