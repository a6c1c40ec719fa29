/*
 * Runs a four-panel reading guide whose progress is stored through AppPrefs, so it resumes across
 * sessions. showGuide records whether step two is skipped and calls showStepForProgress, which
 * shows the panel for the saved step and saves the next value. Taps in onClick move between panels
 * and update the saved step, while the dismiss buttons hide the guide, save 4 and notify the
 * listener. Several transitions open or close the menu on the hosting context, which must be a
 * ReadActivity.
 */
package com.evveza.adreader.view.ReadPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.EvveZaApplication;

public class GuideView extends LinearLayout implements View.OnClickListener {
    /**
     * Holds a single listener, replaced by each setGuidViewListener call and notified only when a
     * dismiss button is tapped.
     */
    private GuideListener listener;
    /** 为 true 时跳过第二步，直接进入第三步 */
    private boolean isReturningUser;

    public interface GuideListener {
        void onGuideDismissed();
    }

    /**
     * Saved step values map to panels: 0 shows step one, 1 shows step two (or three for returning
     * users), 2 shows three, 3 shows four, 4 hides the guide, and any other value changes nothing.
     * Each shown case saves the number of the panel it displays, so after a fresh install a first
     * showGuide(false) shows step one and saves 1, and the next call shows step two and saves 2.
     */
    private void showStepForProgress(Context context) {
        int step = AppPrefs.getReadGuideStep();
        switch (step) {
            case 0:
                findViewById(R.id.guide_step_one).setVisibility(View.VISIBLE);
                findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                findViewById(R.id.guide_step_three).setVisibility(View.GONE);
                findViewById(R.id.guide_step_four).setVisibility(View.GONE);
                // Unlike the later steps, step one is shown without opening the menu.
                AppPrefs.saveReadGuideStep(1);
                setVisibility(View.VISIBLE);
                break;
            case 1:
                if (isReturningUser) {
                    // 跳过第二步，直接显示第三步
                    findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                    findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                    findViewById(R.id.guide_step_three).setVisibility(View.VISIBLE);
                    findViewById(R.id.guide_step_four).setVisibility(View.GONE);
                    AppPrefs.saveReadGuideStep(3);
                } else {
                    findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                    findViewById(R.id.guide_step_two).setVisibility(View.VISIBLE);
                    findViewById(R.id.guide_step_three).setVisibility(View.GONE);
                    findViewById(R.id.guide_step_four).setVisibility(View.GONE);
                    AppPrefs.saveReadGuideStep(2);
                }
                ((ReadActivity) getContext()).showMenu();
                setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                findViewById(R.id.guide_step_three).setVisibility(View.VISIBLE);
                findViewById(R.id.guide_step_four).setVisibility(View.GONE);
                AppPrefs.saveReadGuideStep(3);
                ((ReadActivity) getContext()).showMenu();
                setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                findViewById(R.id.guide_step_three).setVisibility(View.GONE);
                findViewById(R.id.guide_step_four).setVisibility(View.VISIBLE);
                // Saves 4 while showing step four, so every later call goes to case 4.
                AppPrefs.saveReadGuideStep(4);
                ((ReadActivity) getContext()).showMenu();
                setVisibility(View.VISIBLE);
                break;
            case 4:
                // Leaves the individual panels as they were and only hides the whole view.
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Neither inflates the guide layout nor registers click handlers.
     */
    public GuideView(Context context) {
        super(context);
    }

    /**
     * Inflates the guide layout into this view and routes taps on each panel area and button to
     * onClick.
     */
    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.read_guide, this);
        findViewById(R.id.view_step_one).setOnClickListener(this);
        findViewById(R.id.view_step_two).setOnClickListener(this);
        findViewById(R.id.view_step_three).setOnClickListener(this);
        findViewById(R.id.view_step_four).setOnClickListener(this);

        findViewById(R.id.rl_step_one).setOnClickListener(this);
        findViewById(R.id.bt_step_one).setOnClickListener(this);
        findViewById(R.id.bt_step_two_next).setOnClickListener(this);
        findViewById(R.id.bt_step_two_skip).setOnClickListener(this);
        findViewById(R.id.bt_step_three_next).setOnClickListener(this);
        findViewById(R.id.bt_step_three_skip).setOnClickListener(this);
        findViewById(R.id.bt_step_four).setOnClickListener(this);
    }

    /** 隐藏引导页 */
    public void hideGuide() {
        setVisibility(View.GONE);
    }

    /**
     * 显示引导页
     * @param isReturningUser 为 true 时跳过第二步，直接进入第三步
     */
    public void showGuide(boolean isReturningUser) {
        // Kept for onClick as well, so taps use the flag from the most recent showGuide call.
        this.isReturningUser = isReturningUser;
        showStepForProgress(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Values saved in this method are one below the panel they reveal, which matches
            // showStepForProgress, so a later showGuide re-shows the same panel: saving 1 resumes
            // at step two, and saving 2 for returning users resumes at step three.
            case R.id.rl_step_one:
            case R.id.view_step_one:
                findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                if (isReturningUser) {
                    // 跳过第二步，直接显示第三步
                    findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                    findViewById(R.id.guide_step_three).setVisibility(View.VISIBLE);
                    AppPrefs.saveReadGuideStep(2);
                } else {
                    findViewById(R.id.guide_step_two).setVisibility(View.VISIBLE);
                    AppPrefs.saveReadGuideStep(1);
                }
                ((ReadActivity) getContext()).showMenu();
                break;
            // Shows step three and saves 2, which showStepForProgress maps back to step three.
            case R.id.bt_step_two_next:
            case R.id.view_step_two:
                findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                findViewById(R.id.guide_step_three).setVisibility(View.VISIBLE);
                ((ReadActivity) getContext()).showMenu();

                AppPrefs.saveReadGuideStep(2);
                break;
            // Shows step four and saves 3, which showStepForProgress maps back to step four.
            case R.id.bt_step_three_next:
            case R.id.view_step_three:
                findViewById(R.id.guide_step_one).setVisibility(View.GONE);
                findViewById(R.id.guide_step_two).setVisibility(View.GONE);
                findViewById(R.id.guide_step_three).setVisibility(View.GONE);
                findViewById(R.id.guide_step_four).setVisibility(View.VISIBLE);
                ((ReadActivity) getContext()).showMenu();

                AppPrefs.saveReadGuideStep(3);
                break;
            // Every dismiss button ends the guide: saving 4 makes later showStepForProgress calls
            // hide the view, and the application-wide guideStep is set to the same value after the
            // listener runs.
            case R.id.bt_step_one:
            case R.id.bt_step_two_skip:
            case R.id.bt_step_three_skip:
            case R.id.bt_step_four:
                setVisibility(View.GONE);

                ((ReadActivity) getContext()).hideMenu();

                AppPrefs.saveReadGuideStep(4);

                if (listener != null)
                    listener.onGuideDismissed();

                EvveZaApplication.getInstance().guideStep = 4;
                break;
            default:
                break;
        }
    }

    public void setGuidViewListener(@NonNull GuideListener listener) {
        this.listener = listener;
    }
}
