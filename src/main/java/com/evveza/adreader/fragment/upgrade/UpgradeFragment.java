package com.evveza.adreader.fragment.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.dialog.BaseDialogFragment;

/**
 * The "new version" dialog opened by AppUpdater: title, description, an upgrade button and a close
 * button. A forced update passes true to both callbacks (download with progress, then leave the
 * app); an optional one passes false (download in the background, or skip this version).
 */
public class UpgradeFragment extends BaseDialogFragment {
    public static final String TAG_UPGRADE = "tag_upgrade";

    private OnDialogClickListener listener;

    /**
     * isNight mirrors the stored reading setting, from which the base class draws the night mask.
     */
    public static UpgradeFragment newInstance(String title, String desc, boolean isForce, boolean isNight) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putBoolean("isForce", isForce);
        args.putBoolean("isNight", isNight);
        fragment.setArguments(args);
        return fragment;
    }

    public void addOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upgrade;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        boolean isForce = args.getBoolean("isForce");
        ((TextView) view.findViewById(R.id.upgrade_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.upgrade_desc)).setText(args.getString("desc"));
        view.findViewById(R.id.upgrade_ok).setOnClickListener(v -> {
            dismissSafely();
            if (listener != null) listener.onUpgrade(isForce);
        });
        view.findViewById(R.id.upgrade_close).setOnClickListener(v -> {
            dismissSafely();
            if (listener != null) listener.onClose(isForce);
        });
    }

    public interface OnDialogClickListener {
        /** isOnly: the update is forced, so it downloads in the foreground. */
        void onUpgrade(boolean isOnly);

        /** isActivityFinished: the update is forced, so closing leaves the app. */
        void onClose(boolean isActivityFinished);
    }
}
