/*
 * Binds the row that follows a rank list. For a RankFilterItem whose name equals the fixed label,
 * it becomes an inert end-of-list row. Otherwise it shows the arrow, logs an exposure event, and
 * on tap logs a click and calls the listener's long-click hook. Other item types get no binding
 * beyond the base class.
 */
package com.evveza.adreader.ui.main.rankList.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.main.rankList.model.RankFilterItem;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class RankMoreHolder extends BaseViewHolder {
    private View rootView;

    public RankMoreHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.rootView = rootView;
    }

    @Override
    public void renderView(Object item, ViewHolderListener listener) {
        super.renderView(item, listener);
        if (item instanceof RankFilterItem) {
            RankFilterItem more = (RankFilterItem) item;
            // The literal comes first, so a null name takes the else branch instead of throwing.
            if ("全部".equals(more.name)) {
                TextView nameTV = rootView.findViewById(R.id.item_vh_text);
                ImageView rightArrow = rootView.findViewById(R.id.right_arrow);
                rightArrow.setVisibility(View.GONE);
                nameTV.setText("没有更多了");
                nameTV.setTextColor(Color.GRAY);
                // Clearing the listener matters because a recycled view may still hold the handler
                // from an earlier row.
                rootView.setOnClickListener(null);
            } else {
                rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);

                // An anonymous HashMap subclass with an instance initializer. The same map is used
                // for both the show and click events.
                Map<String, String> params=new HashMap<String,String>(){{
                    put("type",more.type+"");
                }};
                //曝光点
                BiLogManager.getInstance().saveEvent("44-1-6", "show", BiLogManager.getInstance().generateDataFromMap(more.id, more.trace, params));

                rootView.setOnClickListener(v -> {
                    //上报
                    BiLogManager.getInstance().saveEvent("44-1-6", "click", BiLogManager.getInstance().generateDataFromMap(more.id, more.trace, params));
                    // Passes two nulls and a one-element array holding null. The meaning of these
                    // arguments is left to the listener's implementation.
                    listener.onLongClick(null, null, new Object[]{null});
                });
            }
        }
    }
}
