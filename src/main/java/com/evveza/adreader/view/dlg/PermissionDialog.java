package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.view.View;

import com.evveza.adreader.R;

/**
 * Asks the user to grant the app's permissions in the system settings. The confirm dialog lets the
 * user go on without them; the force dialog has only the confirm button and cannot be cancelled.
 */
public class PermissionDialog extends CancelUserDialog {

    public interface Callback {
        void onClick(boolean confirm);
    }

    private PermissionDialog(Activity activity, String message, Callback callback) {
        super(activity, "提示", message, callback::onClick);
    }

    public static void showConfirmDialog(Activity activity, String message, Callback callback) {
        new PermissionDialog(activity, message, callback).show();
    }

    public static void showForceDialog(Activity activity, String message, Callback callback) {
        PermissionDialog dialog = new PermissionDialog(activity, message, callback);
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }
}
