/*
 * Shows a confirm dialog and reports the user's choice to the context it is attached to. The tag
 * is read from the arguments in onCreate, and the tag together with the presence of a "content"
 * key selects the layout; notice-style arguments also fill the title, content and ok texts. Both
 * buttons dismiss the dialog first. Then, when a listener is attached and ClickThrottle does not
 * flag a repeat, they call confirmDialogResult with the tag and true for ok or false for cancel.
 */
package com.evveza.adreader.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.util.ClickThrottle;

public class ConfirmDialog extends BaseDialogFragment {
    String tag;
    ConfirmListener listener;
    public ConfirmDialog() {
    }

    /**
     * Stores the values in the arguments, which the fragment keeps when it is recreated.
     */
    public static ConfirmDialog newInstance(String tag, String left,String right) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("left", left);
        args.putString("right", right);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A notice with one button: the bundle holds "title", "content", "okbtn" and "tag".
     */
    public static ConfirmDialog newInstance(Bundle args) {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement ConfirmListener throws a
        // RuntimeException.
        if (context instanceof ConfirmListener) {
            listener = (ConfirmListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ConfirmDialogInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
            getArguments().getString("left");
            getArguments().getString("right");
        }
        // Set in onCreate because the dialog is built later and takes the style at that point.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach skip the callback.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only arguments with "content", such as the one-button notice bundle, overwrite the
        // layout's texts.
        if (getArguments() != null && getArguments().containsKey("content")) {
            ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.content)).setText(getArguments().getString("content"));
            ((TextView) view.findViewById(R.id.ok)).setText(getArguments().getString("okbtn"));
        }
        // The dialog closes on every click; a click that ClickThrottle flags as repeated only
        // skips the report.
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dismissSafely();
            if (null != listener) {
                if (ClickThrottle.isRepeatClick(v.getId())) {
                    return;
                }
                listener.confirmDialogResult(tag, false);
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(v -> {
            dismissSafely();
            if (null != listener) {
                if (ClickThrottle.isRepeatClick(v.getId())) {
                    return;
                }
                listener.confirmDialogResult(tag, true);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Relies on the tag read in onCreate, which runs before onCreateView asks for the layout.
        // "tag_privacy" has its own layout, and a bundle with "content" the notice layout; anything
        // else returns 0.
        if (!TextUtils.isEmpty(tag) && "tag_privacy".equals(tag)) {
            return R.layout.dialog_privact_tips;
        }
        if (getArguments() != null && getArguments().containsKey("content")) {
            return R.layout.dialog_confirm_notice;
        }
        return 0;
    }

    /**
     * Receives the creation tag so that one host can tell its dialogs apart.
     */
    public interface ConfirmListener {
        void confirmDialogResult(String tag, boolean result);
    }
}
