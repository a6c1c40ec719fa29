/*
 * Shows up to three tags of a BookVaultObject in fixed text cells and turns a tap on a cell into a
 * "10-1-5" click event plus a start of the filtered book list. Each tap reads mTrace at that
 * moment, so a trace set after binding still reaches both the event and the new page.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookVaultConditionActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * A row of up to three tags of the book vault page. A tap reports event "10-1-5" with the id and
 * opens the filtered book list for it; cells without an item are hidden.
 */
public class ThreeTagViewHolder extends BaseViewHolder {

    private static final int[] CELL_IDS = {R.id.book_vault_cell_0, R.id.book_vault_cell_1, R.id.book_vault_cell_2};

    private String mTrace;

    public ThreeTagViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void renderView(Object objectData, ViewHolderListener listener) {
        super.renderView(objectData, listener);
        // Other render objects are ignored, and the cells stay as the previous bind left them.
        if (!(objectData instanceof BookVaultObject)) return;
        String classify = ((BookVaultObject) objectData).getClassify();
        List<BookVaultBean.ItemsBean.TagListBean> items = ((BookVaultObject) objectData).getmTagListBeans();
        for (int i = 0; i < CELL_IDS.length; i++) {
            TextView cell = rootView.findViewById(CELL_IDS[i]);
            // For example, one tag hides cells 1 and 2. INVISIBLE rather than GONE keeps their
            // width, so the lone tag stays in the first slot.
            if (i >= items.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            BookVaultBean.ItemsBean.TagListBean item = items.get(i);
            // Visibility is restored on each bind, since a recycled row may come from a shorter
            // list.
            cell.setVisibility(View.VISIBLE);
            cell.setText(item.getName());
            // The listener is replaced on each bind, so it always captures this row's item and
            // classify.
            cell.setOnClickListener(v -> {
                int id = item.getId();
                BiLogManager.getInstance().saveEvent("10-1-5", "click", BiLogManager.getInstance().generateData(id, mTrace, ""));
                String newTrace = BiLogManager.getInstance().buildTrace(mTrace, "10-1-5", id + "");
                BookVaultConditionActivity.startBookSelectedFiltration(activity, "", item.getName(), newTrace, id + "", classify);
            });
        }
    }

    public void setTrace(String mTrace) {
        this.mTrace = mTrace;
    }
}
