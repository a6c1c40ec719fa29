/*
 * Binds one OutlineItem into a row of two text views: instantiateUI looks up the title and
 * description views, and renderView casts the bound object and copies its title and desc into
 * them.
 */
package com.evveza.adreader.ui.read.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.read.model.OutlineItem;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class PermissionViewHolder extends BaseViewHolder {
    private TextView titleView, desView;

    public PermissionViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        titleView = view.findViewById(R.id.view_holder_permission_title);
        desView = view.findViewById(R.id.view_holder_permission_des);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object bean, ViewHolderListener listener) {
        super.renderView(bean, listener);
        // The bean must be an OutlineItem or null; a null bean returns early, so the views keep
        // whatever text they showed last.
        OutlineItem item = (OutlineItem) bean;
        if (item == null) return;

        titleView.setText(item.title);
        desView.setText(item.desc);
    }

}
