package com.evveza.adreader.fragment.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.dialog.BaseDialogFragment;

/**
 * Progress dialog of a forced update. Showing it starts the download (onShow); AppUpdater ends it
 * with setProgressFinished, which closes it for the install (onDismiss), or with setProgressError,
 * which closes it for a retry (onErrorDismiss).
 */
public class UpgradeProgressFragment extends BaseDialogFragment {
    public static final String TAG_UPGRADE_PROGRESS = "tag_upgrade_progress";

    private OnUpgradeProgressDialogViewChangedListener listener;
    private boolean started = false;

    /**
     * isNight mirrors the stored reading setting, from which the base class draws the night mask.
     */
    public static UpgradeProgressFragment newInstance(boolean isNight) {
        UpgradeProgressFragment fragment = new UpgradeProgressFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNight", isNight);
        fragment.setArguments(args);
        return fragment;
    }

    public void addOnUpgradeProgressDialogDismissListener(OnUpgradeProgressDialogViewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upgrade_progress;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.upgrade_progress_text)).setText("正在下载新版本…");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added right after show(), which commits later, so it is set by now.
        if (!started && listener != null) {
            started = true;
            listener.onShow();
        }
    }

    public void setProgressFinished() {
        dismissSafely();
        if (listener != null) listener.onDismiss();
    }

    public void setProgressError() {
        dismissSafely();
        if (listener != null) listener.onErrorDismiss();
    }

    public interface OnUpgradeProgressDialogViewChangedListener {
        void onDismiss();

        void onShow();

        void onErrorDismiss();
    }
}
