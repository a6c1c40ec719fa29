/*
 * Base for the app's dialogs. It makes the dialog non-cancelable, inflates the subclass's layout
 * id, wraps the result in a FrameLayout, and lays a translucent dark layer over it when the stored
 * reading setting is night mode. It also offers a dismiss that does nothing when the activity is
 * absent or finishing and tolerates state loss, and a show that ignores a null manager or a dialog
 * that is already visible.
 */
package com.evveza.adreader.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;

public abstract class BaseDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View content = inflater.inflate(getLayoutId(), container, false);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(content);
        ReadSettingInfo setting = AppPrefs.getReadSetting();
        if (setting != null && setting.isNight()) {
            LinearLayout llMask = new LinearLayout(getContext());
            // 0x50000000 is black with partial alpha; adding it after the content makes it draw on
            // top.
            llMask.setBackgroundColor(0x50000000);
            frameLayout.addView(llMask);
        }
        return frameLayout;
    }

    public abstract int getLayoutId();

    public void dismissSafely() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (null == manager || (null != getDialog() && getDialog().isShowing())) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

}
