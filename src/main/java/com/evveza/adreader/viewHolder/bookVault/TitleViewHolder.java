package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Section title of the book vault page ("标签" above the tag rows, "角色" above the role rows), as
 * BookVaultObject chose it for the row.
 */
public class TitleViewHolder extends BaseViewHolder {

    private TextView titleView;

    public TitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        titleView = view.findViewById(R.id.book_vault_title);
    }

    @Override
    public void renderView(Object objectData, ViewHolderListener listener) {
        super.renderView(objectData, listener);
        if (objectData instanceof BookVaultObject) {
            titleView.setText(((BookVaultObject) objectData).getTitle());
        }
    }
}
