/*
 * A horizontal container with a left slot and a right slot, both taken from module_view_rpb_dual,
 * which is inflated into this view itself. bindDataToView has the controller inflate a 210-style
 * read-page banner for the ad's site. It places that view in the slot chosen by position and
 * returns the views that the controller's bindAdData gives back.
 */
package com.evveza.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evveza.ad.AdData;
import com.evveza.ad.R;
import com.evveza.ad.macro.SingleAdStyle;
import com.evveza.ad.partner.AdController;

public class ReadDualBanner extends LinearLayout {

    FrameLayout leftGroup;
    FrameLayout rightGroup;

    public ReadDualBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setPadding(0,0,0,0);
        inflate(context, R.layout.module_view_rpb_dual,this);
        leftGroup = findViewById(R.id.view_rpb_dual_left);
        rightGroup = findViewById(R.id.view_rpb_dual_right);

    }

    public View[] bindDataToView(int position, AdController adController, AdData adData) {
        View view = adController.inflate(getContext(),SingleAdStyle.STYLE_READ_PAGE_BANNER_210,adData.siteId);
        // When the controller gives no view, nothing is placed, both slots stay as they were, and
        // null is returned.
        if (view == null){
            return null;
        }
        // Position 1 fills the left slot, and any other value, such as 0 or 2, fills the right.
        // The slot is cleared first so it holds only the new view.
        if (position == 1){
            leftGroup.removeAllViews();
            leftGroup.addView(view);
        }else{
            rightGroup.removeAllViews();
            rightGroup.addView(view);
        }
        return adController.bindAdData(SingleAdStyle.STYLE_READ_PAGE_BANNER_210,view,adData);

    }
}
