/*
 * Shows a bottom-sheet reward prompt with a coin amount and one or two claim buttons, built from
 * values passed through newInstance. The host activity must implement ReadAwardListener: button
 * taps and dismissal are forwarded to it, and several taps also record analytics events through
 * BiLogManager. Lifecycle order matters. onAttach binds the listener, onCreate sets the sheet
 * style, onCreateDialog tints the navigation bar, onCreateView picks one of two layouts from the
 * style flag, onViewCreated fills and wires that layout, onStart toggles the night mask, and
 * onResume sets the dialog background. Every theming step reads the reading setting from AppPrefs
 * and picks a night palette, a palette for one specific bar color, or a light default.
 */
package com.evveza.adreader.ui.read;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.RoundedBottomSheetFragment;

import java.util.HashMap;

public class ReadAwardDialog extends RoundedBottomSheetFragment {

    /**
     * Bound to the host activity in onAttach and cleared in onDetach, so every use below
     * null-checks it and callbacks arriving after detach are dropped.
     */
    ReadAwardListener listener;

    /**
     * Values travel in the arguments Bundle so they are restored when the fragment is recreated.
     * type 1 selects the reading-award title and the levelId event parameter; any other value
     * selects the new-book variant. style true selects the two-button layout (video or direct
     * claim); false selects the single-button layout.
     */
    public static ReadAwardDialog newInstance(int goldNum, int type, boolean style, int levelId) {
        ReadAwardDialog fragment = new ReadAwardDialog();
        Bundle args = new Bundle();
        args.putInt("privacy_gold_num", goldNum);
        args.putInt("privacy_type", type);
        args.putBoolean("privacy_style", style);
        args.putInt("privacy_levelId", levelId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Routes every dismissal made from this class, including the close button's, through the base
     * class's safeDismiss instead of the default dismiss.
     */
    @Override
    public void dismiss() {
        super.safeDismiss();
    }

    /**
     * showVideo comes from the confirm button of the two-button layout, rightGet from either
     * direct-claim button, and dismiss from onDismiss; the first two receive the type argument.
     */
    public interface ReadAwardListener{
        void showVideo(int type);
        void rightGet(int type);
        void dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a hosting Context that implements the listener is accepted; any other host makes
        // attachment fail with a RuntimeException.
        if (context instanceof ReadAwardListener) {
            listener = (ReadAwardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ReadAwardShowVideoListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateDialog runs, so the dialog is built with this theme.
        setStyle(STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast relies on the base class building a BottomSheetDialog; onStart makes the same
        // assumption.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        try {
            // The night check comes first, so a night setting wins even when the bar color also
            // matches; onResume repeats this three-way choice for the dialog background.
            ReadSettingInfo readSetting = AppPrefs.getReadSetting();
            if (readSetting != null && readSetting.isNight()) {
                // The navigation bar is recolored only on API 23 and later. A null activity throws
                // into the catch below, and the dialog is still returned without the tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getActivity().getWindow().setNavigationBarColor(-14277597);
            } else if (readSetting != null && readSetting.getBarBgColor() == -11975615) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getActivity().getWindow().setNavigationBarColor(-11185842);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getActivity().getWindow().setNavigationBarColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments the flag stays false, so the single-button layout is used.
        boolean isStyle = false;
        if (getArguments() != null) {
            isStyle = getArguments().getBoolean("privacy_style");
        }
       // Both layouts must contain the ids onViewCreated looks up; the two-button layout also
       // needs read_award_btn_cancle and read_award_hint_tv.
       if(!isStyle) {
            return View.inflate(getContext(), R.layout.module_fragment_bottom_sheet_read_award_no_config, null);
       } else {
            return  View.inflate(getContext(), R.layout.module_fragment_bottom_sheet_read_award, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from receiving later clicks or the
        // dismiss callback.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal that reaches onDismiss notifies the host, whichever path closed the
        // sheet.
        super.onDismiss(dialog);
        if(listener != null) {
            listener.dismiss();
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        // getDialog can return null before the dialog exists, so the background step is skipped in
        // that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                ReadSettingInfo readSetting = AppPrefs.getReadSetting();
                // This runs on every resume, so a reading-setting change made while paused shows
                // up when the sheet comes back.
                if (readSetting != null && readSetting.isNight()) {
                    setDialogBackground(dialog, -14277597);

                } else if (readSetting != null && readSetting.getBarBgColor() == -11975615) {
                    setDialogBackground(dialog, -11185842);
                } else {
                    setDialogBackground(dialog, Color.WHITE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog == null) return;

        // The mask view is looked up inside the Material sheet container, so the inflated layout
        // must contain read_award_mask.
        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            if (getActivity() != null) {
                try {
                    ReadSettingInfo readSetting = AppPrefs.getReadSetting();
                    // The mask is shown only for night, not for the bar-color case that the other
                    // theming steps also treat as dark.
                    if (readSetting != null && readSetting.isNight()) {
                        bottomSheet.findViewById(R.id.read_award_mask).setVisibility(View.VISIBLE);
                    } else {
                        bottomSheet.findViewById(R.id.read_award_mask).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The container is cleared so only the inflated layout's own background shows.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The resource lookups below go through getActivity, so without an activity the sheet
        // closes at once instead.
        if (view == null || getActivity() == null) {
            dismiss();
            return;
        }

        int type = 0;
        boolean isStyle = false;
        // Defaults apply only when there are no arguments at all; with arguments, getInt yields 0
        // for a missing key.
        int levelId = 1;
        int goldNum = 0;
        if (getArguments() != null) {
             goldNum = getArguments().getInt("privacy_gold_num");
             type = getArguments().getInt("privacy_type");
             isStyle = getArguments().getBoolean("privacy_style");
            levelId = getArguments().getInt("privacy_levelId");
        }
        // Copies go into effectively-final locals for the click lambdas. The coin text is "+" then
        // goldNum then a fixed suffix, so goldNum 50 shows "+50" followed by that suffix.
        int finalType = type;
        ((ImageView) view.findViewById(R.id.read_award_title_img)).setImageResource(finalType == 1 ? R.drawable.read_award_title_img : R.drawable.read_new_book_award_title_img);
        ((TextView) view.findViewById(R.id.read_award_title_tv)).setText(finalType == 1 ? getActivity().getResources().getString(R.string.read_award_title) : getActivity().getResources().getString(R.string.read_new_book_award_title));
        ((TextView) view.findViewById(R.id.read_award_gold_tv)).setText( "+"+goldNum+"金币");

        boolean isStyleFinal = isStyle;
        int finalLevelId = levelId;
        // Close dismisses first and then logs. The style parameter is "1" for the two-button
        // layout and "2" otherwise; only type 1 adds levelId and uses its own event id.
        view.findViewById(R.id.read_award_closd_img).setOnClickListener((v)->{
            dismiss();
            HashMap<String, String> paramsMap = new HashMap<>();
            if (isStyleFinal){
                paramsMap.put("style", "1");
            } else {
                paramsMap.put("style", "2");
            }

            if (finalType == 1) {
                paramsMap.put("levelId", finalLevelId +"");
                BiLogManager.getInstance().saveEvent("12-30-8","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));
            } else {
                BiLogManager.getInstance().saveEvent("12-33-3","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));

            }

        });

        // Neither button handler in this branch dismisses the sheet itself.
        if (isStyle) {
            // Confirm here asks the host to show a video and logs no event.
            view.findViewById(R.id.read_award_btn_confirm).setOnClickListener((v)->{
                if(null != listener){
                    listener.showVideo(finalType);
                }
            });
            // The claim event is recorded only when a listener is present, after rightGet has been
            // called.
            view.findViewById(R.id.read_award_btn_cancle).setOnClickListener((v)->{
                if(null != listener){
                    listener.rightGet(finalType);

                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("style", "1");
                    if (finalType == 1) {
                        paramsMap.put("levelId", finalLevelId +"");
                        BiLogManager.getInstance().saveEvent("12-30-7","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));

                    } else {
                        BiLogManager.getInstance().saveEvent("12-33-2","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));

                    }

                }
            });

            // The dark palette applies to night or the matching bar color. It recolors the title
            // image, background, texts and the cancel button.
            ReadSettingInfo readSetting = AppPrefs.getReadSetting();
            if (readSetting != null && (readSetting.isNight() || readSetting.getBarBgColor() == -11975615)) {
                ((ImageView) view.findViewById(R.id.read_award_title_img)).setImageResource(finalType == 1 ? R.drawable.read_award_title_img_night : R.drawable.read_new_book_award_title_img_night);
                ((ImageView) view.findViewById(R.id.read_award_bg)).setImageResource(R.drawable.read_award_bg_night);
                ((TextView) view.findViewById(R.id.read_award_title_tv)).setTextColor(getActivity().getResources().getColor(R.color.read_award_title_color_night));
                ((TextView) view.findViewById(R.id.read_award_gold_tv)).setTextColor(getActivity().getResources().getColor(R.color.color_FFA782));
                ((TextView) view.findViewById(R.id.read_award_hint_tv)).setTextColor(getActivity().getResources().getColor(R.color.color_D4D4D4));
                ((TextView) view.findViewById(R.id.read_award_btn_cancle)).setTextColor(getActivity().getResources().getColor(R.color.color_white));
                view.findViewById(R.id.read_award_btn_cancle).setBackgroundResource(R.drawable.read_award_btn_cancel_bg_night);
            }
        } else {
            // In the single-button layout, confirm is the direct claim. It logs the same event ids
            // as the two-button cancel button, but with style "2".
            view.findViewById(R.id.read_award_btn_confirm).setOnClickListener((v)->{
                if(null != listener){
                    listener.rightGet(finalType);

                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("style", "2");
                    if (finalType == 1) {
                        paramsMap.put("levelId", finalLevelId +"");
                        BiLogManager.getInstance().saveEvent("12-30-7","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));

                    } else {
                        BiLogManager.getInstance().saveEvent("12-33-2","click", BiLogManager.getInstance().generateDataFromMap(0, "", paramsMap));

                    }
                }
            });

            // This layout's dark palette uses its own background drawable and leaves the hint and
            // cancel views alone, since those views are not recolored here.
            ReadSettingInfo readSetting = AppPrefs.getReadSetting();
            if (readSetting != null && (readSetting.isNight() || readSetting.getBarBgColor() == -11975615)) {
                ((ImageView) view.findViewById(R.id.read_award_title_img)).setImageResource(finalType == 1 ? R.drawable.read_award_title_img_night : R.drawable.read_new_book_award_title_img_night);
                ((ImageView) view.findViewById(R.id.read_award_bg)).setImageResource(R.drawable.read_award_no_config_bg_night);
                ((TextView) view.findViewById(R.id.read_award_title_tv)).setTextColor(getActivity().getResources().getColor(R.color.read_award_title_color_night));
                ((TextView) view.findViewById(R.id.read_award_gold_tv)).setTextColor(getActivity().getResources().getColor(R.color.color_FFA782));
            }
        }
    }
}
