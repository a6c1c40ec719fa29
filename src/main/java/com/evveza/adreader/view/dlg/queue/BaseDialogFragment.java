/*
 * Base class for queued dialogs. It carries the FragmentManager, priority and tag that DialogQueue
 * reads when it picks and shows the next dialog. It keeps the queue's current slot in step by
 * clearing it on every dismiss and on a failed show. Exceptions from the framework show or dismiss
 * are printed, not thrown.
 */
package com.evveza.adreader.view.dlg.queue;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.R;

public class BaseDialogFragment extends DialogFragment {

    public FragmentManager fragmentManager;

    /**
     * The higher value wins in DialogQueue.showNext; when priorities are equal, the dialog queued
     * earlier is kept.
     */
    public int priority = 0; //优先级

    public String dialogTag = ""; //存储TAG

    @Override
    public void dismiss() {
        // The slot is cleared before the activity check, so the queue is released even when the
        // dismiss itself is skipped because the activity is finishing.
        DialogQueue.getInstance().clearCurrent();
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    /**
     * This must be called before enqueueing, because showNext reads fragmentManager, priority and
     * dialogTag.
     */
    public void setup(FragmentManager fragmentManager, int priority, String tag){
        this.fragmentManager = fragmentManager;
        this.priority = priority;
        this.dialogTag = tag;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // A second show of this instance while its dialog is up is ignored; exceptions from the
        // framework show are printed and the queue's current slot is released.
        if(getDialog() != null && getDialog().isShowing()) {
            return;
        }
        try {
            super.show(manager, tag);
        }catch (Exception e){
            e.printStackTrace();
            DialogQueue.getInstance().clearCurrent();
        }
    }
}
