/*
 * Shows a reward box with the coin count of the application's current chest task. The box hides
 * itself when there is no task or the count is zero. The close button logs an event and hides the
 * box. The main button logs an event and asks the hosting context to open the box, so that context
 * must implement ActionListener2.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.util.ClickThrottle;

import java.util.HashMap;

public class TreasureBoxView extends LinearLayout {

    private ActionListener2 listener;

    public TreasureBoxView(Context context) {
        super(context);
        // The cast throws ClassCastException when the context does not implement ActionListener2,
        // so the view can only be created from such a host.
        listener = (ActionListener2) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.treasure_box, this);
        AppBasicInfo.ChestTaskBean chestTaskBean = EvveZaApplication.getInstance().chestTaskBean;
        if (chestTaskBean != null && chestTaskBean.coins > 0) {
            TextView tv_desc = findViewById(R.id.tv_desc);
            tv_desc.setText("恭喜获得" + chestTaskBean.coins + "金币");
        } else {
            this.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("33-12-6", "click", new HashMap<>());
            this.setVisibility(View.GONE);
        });
        findViewById(R.id.tv_button).setOnClickListener(v -> {
            // Returns early while ClickThrottle reports a repeated tap, which keeps onOpen and its
            // event from firing twice in quick succession.
            if (ClickThrottle.isFastClick5s()) return;
            BiLogManager.getInstance().saveEvent("33-12-5", "click", new HashMap<>());
            listener.onOpen();
        });

        // The empty listener makes the box clickable, so taps on it are consumed and do not reach
        // views behind it.
        this.setOnClickListener(v -> {
        });
    }

    public interface ActionListener2 {
        void onOpen();
    }

}
