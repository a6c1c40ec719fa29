/*
 * Dialog for a new user's sign-in reward, driven by the shared SignInDialogHelper.cash7SignInBean,
 * which must be set before the view is created. It inflates its own layout in place of the base
 * wrapper, so the base night mask is not added; in night mode it instead reveals its own mask view
 * and swaps in night images. The window background is transparent, and back press can cancel the
 * dialog but outside taps cannot. The sign and cash buttons pass the bean's jumpUrl to the host's
 * SignListener, the close button logs a click event and then dismisses, and every dismissal clears
 * signInDialogShown and notifies the listener.
 */
package com.evveza.adreader.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.SignInDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 新用户签到弹窗
 */
public class NewUserSignDialog extends BaseDialogFragment {
    private SignListener listener;

    /**
     * The arguments stay empty; all content comes from the shared bean.
     */
    public static NewUserSignDialog newInstance() {
        Bundle args = new Bundle();
        NewUserSignDialog fragment = new NewUserSignDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement SignListener, or attaching throws.
        if (context instanceof NewUserSignDialog.SignListener) {
            listener = (NewUserSignDialog.SignListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NewUser7SignListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Overriding onCreateView means the base version never runs, so getLayoutId is not
        // consulted and no FrameLayout or base night mask is added.
        return inflater.inflate(R.layout.dialog_new_user_seven_sign, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the shared shown flag on every dismissal, whether from the close button, back
        // press or the host.
        SignInDialogHelper.signInDialogShown = false;
        // Copied to a local before the null check, because onDetach sets the field to null.
        SignListener signListener = listener;
        if (null != signListener) {
            signListener.dismiss();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentText = view.findViewById(R.id.dialog_new_user_seven_sign_content_tv);
        // Dereferences the bean without a check, so it must be non-null by this point; the click
        // handlers check it again because they run later.
        contentText.setText(SignInDialogHelper.cash7SignInBean.tip);
        // A nonzero amount shows the gold block and hides the cash view. The amount uses integer
        // division by 100, so 250 displays as 2 and 99 as 0.
        if (SignInDialogHelper.cash7SignInBean.amount != 0) {
            view.findViewById(R.id.dialog_new_user_seven_sign_gold_root).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_new_user_seven_cash).setVisibility(View.GONE);
            TextView goldText = view.findViewById(R.id.dialog_new_user_seven_sign_glod_tv);
            goldText.setText(SignInDialogHelper.cash7SignInBean.amount / 100 + "");
        } else {
            view.findViewById(R.id.dialog_new_user_seven_sign_gold_root).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_new_user_seven_cash).setVisibility(View.VISIBLE);
        }
        TextView signButton = view.findViewById(R.id.dialog_new_user_seven_sign_btn);
        signButton.setText(SignInDialogHelper.cash7SignInBean.buttonText);
        TextView bottomText = view.findViewById(R.id.dialog_new_user_seven_sign_bottom_tv);
        bottomText.setText(SignInDialogHelper.cash7SignInBean.bottomText);
        // Logs event "30-6-3" with the bean's buttonType under "type", then dismisses, which in
        // turn runs onDismiss.
        view.findViewById(R.id.dialog_new_user_seven_sign_x).setOnClickListener(v -> {
            if (null != SignInDialogHelper.cash7SignInBean) {
                Map<String, String> bl = new HashMap<>();
                bl.put("type", SignInDialogHelper.cash7SignInBean.buttonType + "");
                BiLogManager.getInstance().saveEvent("30-6-3", "click", BiLogManager.getInstance().generateDataFromMap(0, "", bl));
            }
            dismiss();
        });
        // The sign button and the cash view forward the same jumpUrl, and neither one dismisses
        // the dialog itself.
        view.findViewById(R.id.dialog_new_user_seven_sign_btn).setOnClickListener(v -> {
            SignListener signListener = listener;
            if (null != signListener) {
                AppBasicInfo.Cash7SignInBean bean = SignInDialogHelper.cash7SignInBean;
                if (null != bean) {
                    signListener.openJumpUrl(bean.jumpUrl);
                }
            }
        });
        view.findViewById(R.id.dialog_new_user_seven_cash).setOnClickListener(v -> {
            SignListener signListener = listener;
            if (null != signListener) {
                AppBasicInfo.Cash7SignInBean bean = SignInDialogHelper.cash7SignInBean;
                if (null != bean) {
                    signListener.openJumpUrl(bean.jumpUrl);
                }
            }
        });

        ReadSettingInfo setting = AppPrefs.getReadSetting();
        boolean nightMode = setting != null && setting.isNight();
        // Night mode swaps the title and close images for their night variants and reveals the
        // layout's mask view.
        if (nightMode) {
            ((ImageView) view.findViewById(R.id.dialog_new_user_seven_sign_title)).setImageResource(R.drawable.dialog_new_user_seven_sign_title_night);
            ((ImageView) view.findViewById(R.id.dialog_new_user_seven_sign_x)).setImageResource(R.drawable.dialog_new_user_seven_sign_x_night);
            view.findViewById(R.id.read_award_mask).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Host callbacks: dismiss after any dismissal, and openJumpUrl with the bean's link.
     */
    public interface SignListener {
        void dismiss();

        void openJumpUrl(String jump);
    }
}
