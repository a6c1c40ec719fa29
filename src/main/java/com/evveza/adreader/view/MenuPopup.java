/*
 * Builds a popup listing menu entries taken from one '&'-separated string, highlighting the entry
 * equal to the current selection and reporting the choice to a listener. show() creates an
 * instance and runs setup. setup shows the popup first, then adds the items, then makes a
 * background tap report null. Subclasses can change the layout, height, placement and post-setup
 * hook through the protected methods.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evveza.adreader.R;

public class MenuPopup {
    protected PopupWindow popupWindow;
    protected View contentView;

    /**
     * Items are added after showPopup, which works because they go into contentView, already
     * inside the shown popup.
     */
    private void setup(final Activity activity, View anchorView, String menuItemString, String currentSelectedItem,
                       final ItemSelectListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout = getLayoutId();
        contentView = inflater.inflate(layout, null);
        // Not focusable; the transparent ColorDrawable leaves the layout's own background visible.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getPopupHeight(anchorView), false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        showPopup(activity, anchorView);
        // "A&B&C" yields three entries in that order.
        String[] items = menuItemString.split("&");
        addMenuItems(activity, items, currentSelectedItem, listener);

        // A background tap reports null, which lets the listener tell dismissal from a real
        // choice.
        contentView.findViewById(R.id.popupwindow_bg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onItemSelected(null);
                        popupWindow.dismiss();
                    }
                });

        onSetupComplete();
    }

    public static MenuPopup show(Activity activity, View anchorView, String menuItemString, String currentSelectedItem,
                                 ItemSelectListener listener) {
        MenuPopup instance = new MenuPopup();
        instance.setup(activity, anchorView, menuItemString, currentSelectedItem, listener);
        return instance;
    }

    /**
     * Each entry gets its own inflated row. A label equal to currentSelectedItem, by exact string
     * match, gets the highlight color. A tap reports that label's text and dismisses the popup.
     */
    protected void addMenuItems(Context context, String[] items, String currentSelectedItem, final ItemSelectListener listener) {
        for (int i = 0; i < items.length; i++) {
            final String s = items[i];
            View menuItem = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
            ((TextView)menuItem.findViewById(R.id.title)).setText(s);

            if (s.equals(currentSelectedItem))
                ((TextView)menuItem.findViewById(R.id.title)).setTextColor(0xffe8554d);

            menuItem.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemSelected(s);
                    popupWindow.dismiss();
                }
            });
            LinearLayout menuGroup = (LinearLayout) contentView.findViewById(R.id.menu_group);
            menuGroup.addView(menuItem);
        }
    }

    /**
     * showAtLocation uses the given view only for its window token, so the gravity applies to that
     * window, not to the anchor's bounds.
     */
    protected void showPopup(Activity a, View anchorView) {
        if (anchorView == null)
            popupWindow.showAtLocation(a.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        else
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Subclasses can shrink the popup, for example relative to the anchor; the default fills the
     * screen.
     */
    protected int getPopupHeight(View anchorView) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void onSetupComplete() {
    }

    protected int getLayoutId() {
        return R.layout.popupwindow_menu_list;
    }

    /**
     * Receives the chosen label, or null when the background was tapped.
     */
    public static interface ItemSelectListener {
        public void onItemSelected(String item);
    }
}
