/*
 * Offers a reader who is leaving a book three choices: add it to the bookshelf, open it, or exit.
 * It shows the book's cover and, when the book is not already shelved, an add prompt with the book
 * name. The constructor builds one trace token through BiLogManager. It reuses that token in every
 * event it saves and in clickJump, so one display's show and click events share it. show() refuses
 * an activity that is null, finishing or destroyed, and displays only when RaffleDialogManager
 * allows. dismiss() always informs that manager.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.net.ImageLoader;

import java.util.HashMap;

public class NewUserExitBookDialog extends Dialog {
    /**
     * Built once per dialog from the "12-4-1" event id, sourceId and the book id.
     */
    private String reportToken;
    private int bookId;

    public NewUserExitBookDialog(Activity context, String img_url, int sourceId,
                                 String bookName, boolean isInBookShelf, int bookid, NewUserExitListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);
        this.bookId = bookid;
        HashMap<String, String> param = new HashMap<>();
        param.put("id", bookId + "");
        reportToken = BiLogManager.getInstance().buildTraceWithParams("12", "12-4-1", sourceId + "", param);
        ImageView iv = (ImageView) this.findViewById(R.id.iv_book_pic);
        TextView bookNameText = this.findViewById(R.id.dialog_book_name);
        TextView addBookshelfBtn = this.findViewById(R.id.dialog_add_bookshelf);
        TextView cancel = this.findViewById(R.id.dialog_cancel);
        View viewLine = this.findViewById(R.id.dialog_bottom_line);
        ImageView close = this.findViewById(R.id.dialog_x);
        // For a book already on the shelf, the prompt, divider and add button are hidden, leaving
        // the cover, cancel and close controls.
        if (isInBookShelf) {
            bookNameText.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            addBookshelfBtn.setVisibility(View.GONE);
        } else {
            bookNameText.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            addBookshelfBtn.setVisibility(View.VISIBLE);
            bookNameText.setText("是否将《" + bookName + "》加入书架？");

        }
        // An image-loading exception is printed and ignored, so the dialog still opens without a
        // cover.
        try {
            ImageLoader.loadTransformedImage(context, img_url, iv, true, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close only logs "12-4-4" and dismisses; unlike cancel, it calls no listener method.
        close.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", bookId + "");
            BiLogManager.getInstance().saveEvent("12-4-4", "click",
                    BiLogManager.getInstance().generateDataFromMap(sourceId, reportToken, params));
            dismiss();
        });
        cancel.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", bookId + "");
            BiLogManager.getInstance().saveEvent("12-4-3", "click",
                    BiLogManager.getInstance().generateDataFromMap(sourceId, reportToken, params));
            // listener is called without a null check here, on the cover and on the add button, so
            // callers must pass a non-null NewUserExitListener.
            listener.clickExitRead();
            dismiss();
        });
        // Hands the book id and this dialog's trace token to the listener, then dismisses; no
        // event is saved for this tap.
        iv.setOnClickListener(v -> {
            listener.clickJump(bookId, reportToken);
            dismiss();
        });
        addBookshelfBtn.setOnClickListener(v -> {
            // The button's own text holds the state. Once it reads "已在书架", further taps return
            // early, so the listener call and the "12-4-2" event happen at most once per dialog.
            // Adding leaves the dialog open.
            if (addBookshelfBtn.getText().toString().equals("已在书架")) {
                return;
            }
            listener.clickAddBookToBookshelf();
            addBookshelfBtn.setText("已在书架");
            addBookshelfBtn.setTextColor(context.getResources().getColor(R.color.color_C0C0C0));
            HashMap<String, String> params = new HashMap<>();
            params.put("id", bookId + "");
            BiLogManager.getInstance().saveEvent("12-4-2", "click",
                    BiLogManager.getInstance().generateDataFromMap(sourceId, reportToken, params));
        });
        try {
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (null != readSettingInfo && readSettingInfo.isNight()) {
                findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dialog_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The show event is saved during construction, so it is recorded even when show() does not
        // display the dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", bookId + "");
        BiLogManager.getInstance().saveEvent("12-4-1", "show",
                BiLogManager.getInstance().generateDataFromMap(sourceId, reportToken, params));
    }

    protected int getLayoutId() {
        return R.layout.new_user_exit_book_dlg;
    }

    private static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static NewUserExitBookDialog show(Activity context, String img_url, int sourceId, String bookName,
                                             boolean isInBookShelf, int bookid, NewUserExitListener listener) {
        // Returns null instead of a dialog for a dead activity, so callers must handle null.
        if (isActivityInvalid(context)) {
            return null;
        }

        NewUserExitBookDialog dialog = new NewUserExitBookDialog
                (context, img_url, sourceId, bookName, isInBookShelf, bookid, listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // When RaffleDialogManager refuses, the constructed dialog is still returned, unshown.
        if (RaffleDialogManager.getInstance().tryShowDialog(dialog, context)) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    public interface NewUserExitListener {
        void clickJump(int bookId, String reportToken);

        void clickAddBookToBookshelf();

        void clickExitRead();
    }
}
