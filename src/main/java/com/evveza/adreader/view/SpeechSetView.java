/*
 * Settings panel for read-aloud playback that lets the user pick one of eight voices, one of five
 * speeds and a sleep timer, storing those choices in AppPrefs, TtsEngine and the static
 * SpeechService.timingType. Construction inflates the layout and calls bindViews, which wires
 * every option to this view's click handler and runs refreshSettings to paint the stored choices;
 * bindData later supplies the book and listener and repaints. Taps go through onClick into
 * selectVoice, selectSpeed or selectTiming with isDefault false, which save the choice, post a
 * SpeechControlEvent, report analytics and, for voice and speed, call the listener. With isDefault
 * true they skip events, reports and listener calls and mainly restore highlights. When voice
 * model files are absent, selectVoice starts a background download instead of highlighting.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ZipUtils;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends RelativeLayout so the inflated speech_set layout becomes its children; as the single
 * OnClickListener for every option, it dispatches all taps by view id in onClick.
 */
public class SpeechSetView extends RelativeLayout implements View.OnClickListener {
    /**
     * Used for resource colors; selectVoice separately checks that getContext() is an Activity
     * before doing model work.
     */
    private Context context;

    /**
     * Speed key last read from AppPrefs in refreshSettings or chosen in selectSpeed, such as "25"
     * or "70".
     */
    private String speedValue;

    /**
     * Voice buttons in index order 0 to 7, the same indices onClick passes to selectVoice and
     * TtsEngine.selectModel; selectVoice does nothing while fewer than 8 are present.
     */
    private List<TextView> voiceViews;

    /**
     * Called after a user-driven change of voice or speed; default repaints and timer changes
     * never call it.
     */
    public interface SettingsListener {
        void set();
    }
    private SettingsListener settingsListener;

    /**
     * The eight voice buttons, then the five sleep-timer buttons for no limit, 15, 30, 60 and 90
     * minutes.
     */
    private TextView yyjwVoiceText, cpVoiceText, m15VoiceText, asVoiceText, f17VoiceText, f7VoiceText, f8VoiceText, f12VoiceText,
            noLimitTimeText, time15Text, time30Text, time60Text, time90Text;

    /**
     * Labels of the five speed rows, recolored by selectSpeed.
     */
    private TextView speedOneText;
    private TextView speedTwoText;
    private TextView speedThreeText;
    private TextView speedFourText;
    private TextView speedFiveText;

    /**
     * One mark per speed row; selectSpeed makes the chosen one VISIBLE and the rest GONE.
     */
    private TextView firstSelectedMark;
    private TextView secondSelectedMark;
    private TextView thirdSelectedMark;
    private TextView fourthSelectedMark;
    private TextView fifthSelectedMark;

    /**
     * Book for analytics reports; null until bindData, and reports are skipped while it is null.
     */
    private BookShelfItem bookShelfItem;

    /**
     * Delegates through the two-argument constructor so views created in code are also inflated
     * and wired.
     */
    public SpeechSetView(Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument constructor first, which stores context, so bindViews and the
     * refreshSettings it runs can already read this.context for colors. Inflating with this as
     * root attaches the layout as children, which must exist before any findViewById.
     */
    public SpeechSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.speech_set, this);
        findViewById(R.id.rl_top).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        bindViews();
        this.context = context;
    }

    /**
     * Only calls super and stores context; it does not inflate, so a view built directly with this
     * constructor has no children and no wired options.
     */
    public SpeechSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Supplies the book used for reports and the listener, then repaints from stored prefs, so a
     * panel reused for another book shows current values.
     */
    public void bindData(BookShelfItem bookShelfItem, SettingsListener settingsListener) {
        this.bookShelfItem = bookShelfItem;
        this.settingsListener = settingsListener;

        refreshSettings();
    }

    /**
     * Restores stored choices on screen without listener calls, events or reports, because every
     * select call passes true; this is why bindViews can run it before bindData has set the
     * listener.
     */
    public void refreshSettings() {
        // Read before the voice block so selectSpeed below receives the stored key.
        speedValue = AppPrefs.getTtsSpeed();


        // While offline mode is off, the stored voice name is converted to an offline voice index
        // and offline mode is switched on, so later refreshes skip this block.
        if (!TtsEngine.getInstance().getOfflineMode()) {
            String voiceName = AppPrefs.getTtsVoiceName();
            int idx = -1;
            // Only four names are recognized: x2_mingge gives 0, x2_qianxue2 gives 1, x2_xiaohou
            // gives 2, x2_xiaofang gives 3; any other name leaves -1.
            switch (voiceName) {
                case "x2_mingge":
                    idx = 0;
                    break;
                case "x2_qianxue2":
                    idx = 1;
                    break;
                case "x2_xiaohou":
                    idx = 2;
                    break;
                case "x2_xiaofang":
                    idx = 3;
                    break;
            }
            // Keeps 0 to 3 and turns -1 into 0, so an unrecognized name saves voice index 0.
            switch (idx) {
                case 0:
                    idx = 0;
                    break;
                case 1:
                    idx = 1;
                    break;
                case 2:
                    idx = 2;
                    break;
                case 3:
                    idx = 3;
                    break;
                default:
                    idx = 0;
                    break;
            }
            AppPrefs.saveTtsBdVoiceName(idx);

            // With offline mode on, the speed and timing calls below pass their no-network checks.
            TtsEngine.getInstance().setOfflineMode(true);
        }
        // selectVoice may return early to start a download, but speed and timing are still painted
        // because they are separate calls.
        selectVoice(AppPrefs.getTtsBdVoiceIndex(), true);
        selectSpeed(speedValue, true);
        selectTiming(SpeechService.timingType, true);
    }

    /**
     * Logs eight show events, voice 0 through 7, on every call whatever the visibility value,
     * including the GONE set when rl_top is tapped, then applies the visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        for (int i = 0; i < 8; i++) {
            // The anonymous map subclass can capture only an effectively final local, so the loop
            // counter is copied into j.
            final int j = i;
            Map<String, String> maps = new HashMap<String, String>() {{
                put("voice", "" + j);
            }};
            BiLogManager.getInstance().saveEvent("12-32-2", "show", BiLogManager.getInstance().generateDataFromMap(0, "", maps));
        }
        super.setVisibility(visibility);
    }


    /**
     * Fetches and unpacks the voice model package on the task executor; when ClickThrottle reports
     * a repeat for key 1 it returns at once, so repeated taps do not start parallel downloads.
     */
    private void downloadVoicePackage(Activity activity) {
        if (ClickThrottle.isRepeatClick(1)){
            return;
        }

        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.IMMEDIATE) {
            @Override
            public void run() {
                // The URL from app basic info wins when present and non-empty; otherwise
                // TtsEngine's own download URL is used.
                AppBasicInfo appBasicInfo = AppInfoHolder.getInstance().getAppBasicInfo();
                String url = null;
                if (appBasicInfo != null && !TextUtils.isEmpty(appBasicInfo.voicePkgDlUrl)) {
                    url = AppInfoHolder.getInstance().getAppBasicInfo().voicePkgDlUrl;
                } else {
                    url = TtsEngine.getInstance().getDownloadUrl();
                }
                // a result code of 0 shows the download-failed toast
                if (ChapterApi.instance().downloadBdTtsGzip(activity, url, new ZipUtils.FileUnzipCallback() {
                    @Override
                    public void onFileUnzipped(String path, String saveDir) {
                        // Reloads model paths as soon as the package is unpacked, before the
                        // throttle check, so a suppressed log never skips this reload.
                        TtsEngine.getInstance().loadModelPaths();
                        Map<String, String> maps = new HashMap<String, String>() {{
                            put("result", "1");
                        }};
                        // Throttle key 2 suppresses a repeated result log and is shared with the
                        // failure path below.
                        if (ClickThrottle.isRepeatClick(2)){
                            return;
                        }
                        BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", maps));
                    }
                }).code == 0) {
                    // The task body runs on the executor, so the toast and failure log are posted
                    // back to the activity's UI thread.
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "插件下载失败，点击离线语音可重新下载", Toast.LENGTH_SHORT).show();
                        Map<String, String> maps = new HashMap<String, String>() {{
                            put("result", "2");
                        }};
                        if (ClickThrottle.isRepeatClick(2)){
                            return;
                        }
                        BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", maps));
                    });
                }
            }
        });
    }

    /**
     * Looks up every option view, registers this view as their click listener, collects the voice
     * buttons in index order and finally paints the stored settings; it runs from the constructor,
     * before bindData.
     */
    private void bindViews() {
        // Speed rows are clickable as whole layouts; their labels and marks are only recolored or
        // shown.
        RelativeLayout speedOneLayout = findViewById(R.id.rl_speed_one);
        RelativeLayout speedTwoLayout = findViewById(R.id.rl_speed_two);
        RelativeLayout speedThreeLayout = findViewById(R.id.rl_speed_three);
        RelativeLayout speedFourLayout = findViewById(R.id.rl_speed_four);
        RelativeLayout speedFiveLayout = findViewById(R.id.rl_speed_five);

        speedOneText = findViewById(R.id.tv_speed_one);
        speedTwoText = findViewById(R.id.tv_speed_two);
        speedThreeText = findViewById(R.id.tv_speed_three);
        speedFourText = findViewById(R.id.tv_speed_four);
        speedFiveText = findViewById(R.id.tv_speed_five);

        firstSelectedMark = findViewById(R.id.tv_first_selected);
        secondSelectedMark = findViewById(R.id.tv_second_selected);
        thirdSelectedMark = findViewById(R.id.tv_third_selected);
        fourthSelectedMark = findViewById(R.id.tv_forth_selected);
        fifthSelectedMark = findViewById(R.id.tv_fifth_selected);

        yyjwVoiceText = findViewById(R.id.bd_voice_yyjw);
        cpVoiceText = findViewById(R.id.bd_voice_cp);
        m15VoiceText = findViewById(R.id.bd_voice_m15);
        asVoiceText = findViewById(R.id.bd_voice_as);
        f17VoiceText = findViewById(R.id.bd_voice_f17);
        f7VoiceText = findViewById(R.id.bd_voice_f7);
        f8VoiceText = findViewById(R.id.bd_voice_f8);
        f12VoiceText = findViewById(R.id.bd_voice_f12);
        // Add order defines the voice index: yyjw 0, cp 1, m15 2, as 3, f17 4, f7 5, f8 6, f12 7,
        // matching the indices in onClick.
        voiceViews = new ArrayList<>();
        voiceViews.add(yyjwVoiceText);
        voiceViews.add(cpVoiceText);
        voiceViews.add(m15VoiceText);
        voiceViews.add(asVoiceText);
        voiceViews.add(f17VoiceText);
        voiceViews.add(f7VoiceText);
        voiceViews.add(f8VoiceText);
        voiceViews.add(f12VoiceText);

        noLimitTimeText = findViewById(R.id.tv_time_no_limit);
        time15Text = findViewById(R.id.tv_time_15_min);
        time30Text = findViewById(R.id.tv_time_30_min);
        time60Text = findViewById(R.id.tv_time_60_min);
        time90Text = findViewById(R.id.tv_time_90_min);

        speedOneLayout.setOnClickListener(this);
        speedTwoLayout.setOnClickListener(this);
        speedThreeLayout.setOnClickListener(this);
        speedFourLayout.setOnClickListener(this);
        speedFiveLayout.setOnClickListener(this);
        noLimitTimeText.setOnClickListener(this);
        time15Text.setOnClickListener(this);
        time30Text.setOnClickListener(this);
        time60Text.setOnClickListener(this);
        time90Text.setOnClickListener(this);


        yyjwVoiceText.setOnClickListener(this);
        cpVoiceText.setOnClickListener(this);
        m15VoiceText.setOnClickListener(this);
        asVoiceText.setOnClickListener(this);
        f17VoiceText.setOnClickListener(this);
        f7VoiceText.setOnClickListener(this);
        f8VoiceText.setOnClickListener(this);
        f12VoiceText.setOnClickListener(this);


        refreshSettings();
    }

    /**
     * Applies a voice index by choosing the model in TtsEngine and highlighting its button;
     * isDefault true marks a repaint that sends no click log, event or listener call.
     */
    private void selectVoice(int index, Boolean isDefault) {
        // A user pick above 0 turns offline mode on before any check, so it stays on even if the
        // method then returns to download the model.
        if (!isDefault && index > 0)
            TtsEngine.getInstance().setOfflineMode(true);

        Context context = getContext();
        // Model checks and downloads need an Activity; any other context returns here with no
        // highlight change.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        // Without model files the method starts a download and returns, so no button changes and
        // the model is not selected on this call.
        if (!TtsEngine.getInstance().checkModelFiles(activity)) {
            downloadVoicePackage(activity);
            return;
        }

        if (voiceViews == null || voiceViews.size() < 8)
            return;


        // A negative index clears every highlight and selects no model.
        if (index < 0) {
            for (int i = 0; i < voiceViews.size(); i++) {
                voiceViews.get(i).setTextColor(this.context.getResources().getColor(R.color.black999));
                voiceViews.get(i).setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
            }
            return;
        }

        final int idx = index;
        Map<String, String> maps = new HashMap<String, String>() {{
            put("voice", "" + idx);
        }};
        if (!isDefault)
            BiLogManager.getInstance().saveEvent("12-32-2", "click", BiLogManager.getInstance().generateDataFromMap(0, "", maps));

        // The model is selected even on default repaints, so refreshSettings also reapplies the
        // stored voice to the engine.
        TtsEngine.getInstance().selectModel(index);
        TtsEngine.getInstance().setOfflineMode(true);

        for (int i = 0; i < voiceViews.size(); i++) {
            if (i == index) {
                voiceViews.get(i).setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                voiceViews.get(i).setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
            } else {
                voiceViews.get(i).setTextColor(this.context.getResources().getColor(R.color.black999));
                voiceViews.get(i).setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
            }
        }

        // Only user picks notify: code 1 on the event bus, then the listener, which bindData must
        // have set before any tap.
        if (!isDefault) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new SpeechControlEvent("changeSet", 1));
            settingsListener.set();
        }
    }

    /**
     * Stores the timer minutes in SpeechService.timingType and, for user picks above 0, an end
     * time in AppPrefs; 0 means no limit.
     */
    private void selectTiming(int index, Boolean isDefault) {
        // Assigned before the network check, so even when the toast below ends the call the chosen
        // type is already in SpeechService.
        SpeechService.timingType = index;

        if (bookShelfItem != null && !isDefault)
            BiReporter.reportTtsButton(getContext(), bookShelfItem.getBookId(), bookShelfItem.getBookType(), 11, "click", "" + index, bookShelfItem.getSource());

        // The toast and early return happen only when there is no network and offline mode is off.
        if (!NetworkUtils.isConnected() && !TtsEngine.getInstance().getOfflineMode()) {
            Toast.makeText(getContext(), "无网络，请稍后重试！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // When AppUtils.isWithinLimit is false, a default repaint or a no-limit pick clears the
        // saved end time and forces timingType to 0.
        if (isDefault) {
            if(!AppUtils.isWithinLimit(getContext())) {
                AppPrefs.saveTtsRewardSetViewTime(0L);
                SpeechService.timingType = 0;
            }
        } else {
            if (index > 0) {
                // End time is now plus index minutes in milliseconds; for 30 that is 30 * 60 *
                // 1000 = 1,800,000 ms ahead. The product is computed as int, which holds even 90
                // minutes (5,400,000).
                AppPrefs.saveTtsRewardSetViewTime(index * 60 * 1000 + System.currentTimeMillis());
            } else {
                if(!AppUtils.isWithinLimit(getContext())) {
                    AppPrefs.saveTtsRewardSetViewTime(0L);
                    SpeechService.timingType = 0;
                }
            }
        }

        // The index argument picks the highlighted button; a value other than 0, 15, 30, 60 or 90
        // leaves all five buttons as they were.
        switch (index) {
            case 90:
                noLimitTimeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                time15Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time30Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time60Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time90Text.setTextColor(this.context.getResources().getColor(R.color.topTextColor));

                noLimitTimeText.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time15Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time30Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time60Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time90Text.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
                break;
            case 60:
                noLimitTimeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                time15Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time30Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time60Text.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                time90Text.setTextColor(this.context.getResources().getColor(R.color.black999));

                noLimitTimeText.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time15Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time30Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time60Text.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
                time90Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                break;
            case 30:
                noLimitTimeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                time15Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time30Text.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                time60Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time90Text.setTextColor(this.context.getResources().getColor(R.color.black999));

                noLimitTimeText.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time15Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time30Text.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
                time60Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time90Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                break;
            case 15:
                noLimitTimeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                time15Text.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                time30Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time60Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time90Text.setTextColor(this.context.getResources().getColor(R.color.black999));

                noLimitTimeText.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time15Text.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
                time30Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time60Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time90Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                break;
            case 0:
                noLimitTimeText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                time15Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time30Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time60Text.setTextColor(this.context.getResources().getColor(R.color.black999));
                time90Text.setTextColor(this.context.getResources().getColor(R.color.black999));

                noLimitTimeText.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_14);
                time15Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time30Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time60Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                time90Text.setBackgroundResource(R.drawable.bg_gray_rectangle_line_button_14);
                break;
        }
    }

    /**
     * Paints the option for key speed and, for user picks, saves it with its engine number, posts
     * code 4, reports and calls the listener.
     */
    private void selectSpeed(String speed, boolean isSetDefault) {
        // Like selectTiming, it stops with a toast only when offline mode is off and there is no
        // network; with offline mode on it always continues.
        if (!NetworkUtils.isConnected() && !TtsEngine.getInstance().getOfflineMode()) {
            Toast.makeText(getContext(), "无网络，请稍后重试！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        speedValue = speed;
        // engine speed value saved for the selected speed option
        int speedNumber = 3;
        // Keys map to engine numbers: 25 gives 2, 37 keeps the initial 3, 50 gives 5, 70 gives 8,
        // 90 gives 10. An unknown key sets 5 but changes no highlight, and as a user pick would
        // still save that key.
        switch (speed) {
            case "25":
                speedOneText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                speedTwoText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(this.context.getResources().getColor(R.color.black999));

                firstSelectedMark.setVisibility(View.VISIBLE);
                secondSelectedMark.setVisibility(View.GONE);
                thirdSelectedMark.setVisibility(View.GONE);
                fourthSelectedMark.setVisibility(View.GONE);
                fifthSelectedMark.setVisibility(View.GONE);
                speedNumber = 2;
                break;
            case "37":
                speedOneText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                speedThreeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(this.context.getResources().getColor(R.color.black999));

                firstSelectedMark.setVisibility(View.GONE);
                secondSelectedMark.setVisibility(View.VISIBLE);
                thirdSelectedMark.setVisibility(View.GONE);
                fourthSelectedMark.setVisibility(View.GONE);
                fifthSelectedMark.setVisibility(View.GONE);
                break;
            case "50":
                speedOneText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                speedFourText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(this.context.getResources().getColor(R.color.black999));

                firstSelectedMark.setVisibility(View.GONE);
                secondSelectedMark.setVisibility(View.GONE);
                thirdSelectedMark.setVisibility(View.VISIBLE);
                fourthSelectedMark.setVisibility(View.GONE);
                fifthSelectedMark.setVisibility(View.GONE);
                speedNumber = 5;
                break;
            case "70":
                speedOneText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));
                speedFiveText.setTextColor(this.context.getResources().getColor(R.color.black999));

                firstSelectedMark.setVisibility(View.GONE);
                secondSelectedMark.setVisibility(View.GONE);
                thirdSelectedMark.setVisibility(View.GONE);
                fourthSelectedMark.setVisibility(View.VISIBLE);
                fifthSelectedMark.setVisibility(View.GONE);
                speedNumber = 8;
                break;
            case "90":
                speedOneText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(this.context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(this.context.getResources().getColor(R.color.topTextColor));

                firstSelectedMark.setVisibility(View.GONE);
                secondSelectedMark.setVisibility(View.GONE);
                thirdSelectedMark.setVisibility(View.GONE);
                fourthSelectedMark.setVisibility(View.GONE);
                fifthSelectedMark.setVisibility(View.VISIBLE);
                speedNumber = 10;
                break;
            default:
                speedNumber = 5;
                break;
        }
        // Saves both the engine number and the key, for example 8 and "70"; default repaints save
        // nothing.
        if (!isSetDefault) {
            AppPrefs.saveTtsBfSpeed("" + speedNumber);

            AppPrefs.saveTtsSpeed(speed);
            org.greenrobot.eventbus.EventBus.getDefault().post(new SpeechControlEvent("changeSet", 4));
            if (bookShelfItem != null)
                BiReporter.reportTtsButton(getContext(), bookShelfItem.getBookId(), bookShelfItem.getBookType(), 9, "click", speed, bookShelfItem.getSource());
            settingsListener.set();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The fixed arguments in these cases are the only values user taps pass to the select
        // methods.
        switch (v.getId()) {
            case R.id.rl_top:
                // Goes through the overridden setVisibility, so hiding the panel also logs its
                // eight show events.
                setVisibility(GONE);
                break;

            case R.id.rl_speed_one:
                selectSpeed("25", false);
                break;
            case R.id.rl_speed_two:
                selectSpeed("37", false);
                break;
            case R.id.rl_speed_three:
                selectSpeed("50", false);
                break;
            case R.id.rl_speed_four:
                selectSpeed("70", false);
                break;
            case R.id.rl_speed_five:
                selectSpeed("90", false);
                break;

            case R.id.bd_voice_yyjw:
                // Voice indices here must match the add order of voiceViews in bindViews.
                selectVoice(0, false);
                break;
            case R.id.bd_voice_cp:
                selectVoice(1, false);
                break;
            case R.id.bd_voice_m15:
                selectVoice(2, false);
                break;
            case R.id.bd_voice_as:
                selectVoice(3, false);
                break;
            case R.id.bd_voice_f17:
                selectVoice(4, false);
                break;
            case R.id.bd_voice_f7:
                selectVoice(5, false);
                break;
            case R.id.bd_voice_f8:
                selectVoice(6, false);
                break;
            case R.id.bd_voice_f12:
                selectVoice(7, false);
                break;


            case R.id.tv_time_no_limit:
                // Timer values are minutes and must match the cases in selectTiming's switch and
                // its end-time arithmetic.
                selectTiming(0, false);
                break;
            case R.id.tv_time_15_min:
                selectTiming(15, false);
                break;
            case R.id.tv_time_30_min:
                selectTiming(30, false);
                break;
            case R.id.tv_time_60_min:
                selectTiming(60, false);
                break;
            case R.id.tv_time_90_min:
                selectTiming(90, false);
                break;

            // rl_info is registered in the constructor but has no case, so its taps are consumed
            // with no effect.
            default:
                break;
        }
    }

}
