/*
 * Shows the typeface list as a single-choice dialog anchored to the bottom of the screen. The
 * options come from VoiceTypeData and the current choice from VoiceTypeSelection. A tap stores the
 * new type, logs a select event with the font_trace argument, tells the activity if it implements
 * FontListener, and dismisses. The window height comes from the font_height argument. A listener
 * set through setOnDismissListener runs after the fragment's own dismiss handling.
 */
package com.evveza.adreader.ui.read.typeface;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.storage.BiLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The typeface panel of the reader menu, as high as the option panel it replaces (argument
 * font_height). A pick is stored and handed to the host.
 */
public class FontDialog extends DialogFragment {

    /** The host draws the pages with the face picked. */
    public interface FontListener {
        void onFontSelected(int type);
    }

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog.
     */
    public FontDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<VoiceTypeItem> items = VoiceTypeData.getInstance().getList();
        List<String> names = new ArrayList<>();
        int selected = VoiceTypeSelection.getInstance().getType();
        // checked stays 0 when no item has the stored type, so the first entry is then ticked.
        // With types 0, 1, 2 and a stored 2, it becomes index 2.
        int checked = 0;
        for (int i = 0; i < items.size(); i++) {
            names.add(items.get(i).name);
            if (items.get(i).type == selected) {
                checked = i;
            }
        }
        ListView listView = new ListView(requireContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same list the names were built from, so it maps straight to the
            // item.
            int type = items.get(position).type;
            VoiceTypeSelection.getInstance().setType(type);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            // When the arguments or the key are missing, the trace is empty.
            String trace = getArguments() == null ? "" : getArguments().getString("font_trace", "");
            BiLogManager.getInstance().saveEvent("12-69-1", "select", BiLogManager.getInstance().generateDataFromMap(type, trace, params));
            // Only the hosting activity is told, and only when it implements FontListener.
            // Otherwise the choice is still stored, but no callback runs.
            if (getActivity() instanceof FontListener) {
                ((FontListener) getActivity()).onFontSelected(type);
            }
            dismiss();
        });
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background removes the default dialog frame around the list.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // A height of 0 or less, which includes having no arguments, falls back to
            // WRAP_CONTENT. A font_height of 600 gives a full-width window 600 px tall.
            int height = getArguments() == null ? 0 : getArguments().getInt("font_height", 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
