/*
 * A step-by-step reading guide overlay whose progress is an integer guide step stored through
 * CloudyShelfStore. updateGuide reads the step, shows that step's hint image and stores the next
 * step before becoming visible, so each show moves one step: 0 to 1, 1 to 2, 2 to 3. Steps 3 and 4
 * hide the overlay, and any other value changes nothing. Taps on guide targets also move the step,
 * and 4 marks the guide finished. The context must be a ReadActivity, since the steps open or
 * close its menu.
 */
package com.evveza.adreader.view.ReaderPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.ReadActivity;

import app.reader.base.data.store.CloudyShelfStore;

public class GuideView extends LinearLayout implements View.OnClickListener {
    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflator =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.layout_read_reader_guide, this);

        findViewById(R.id.llNext).setOnClickListener(this);
        findViewById(R.id.llLast).setOnClickListener(this);
        findViewById(R.id.llCenter).setOnClickListener(this);
        findViewById(R.id.rlGuideNext).setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);
        findViewById(R.id.llGuideContent).setOnClickListener(this);
        findViewById(R.id.ivComplete).setOnClickListener(this);
        findViewById(R.id.llChap).setOnClickListener(this);
        findViewById(R.id.llSpeed).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
    }

    /**
     * Inflates nothing and registers no listeners; the hint views that updateGuide looks up exist
     * only when the attrs constructor is used.
     */
    public GuideView(Context context) {
        super(context);
    }

    /**
     * Hides the overlay without touching the stored step, so a later show resumes where it
     * stopped.
     */
    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        updateGuide(getContext());
    }

    public final void updateGuide(Context context) {
        int status = CloudyShelfStore.getGuideStep(context);
        switch (status) {
            case 0:
                findViewById(R.id.ivNextClickGuide).setVisibility(VISIBLE);
                findViewById(R.id.ivPreClickGuide).setVisibility(GONE);
                findViewById(R.id.ivCenterClickGuide).setVisibility(GONE);
                // The step is stored before showing, so the next show moves on to the
                // previous-page hint instead of repeating this one.
                CloudyShelfStore.setGuideStep(getContext(), 1);
                setVisibility(VISIBLE);
                break;
            case 4:
            case 3:
                setVisibility(GONE);
                break;
            case 2:
                findViewById(R.id.ivNextClickGuide).setVisibility(GONE);
                findViewById(R.id.ivPreClickGuide).setVisibility(GONE);
                findViewById(R.id.ivCenterClickGuide).setVisibility(VISIBLE);
                CloudyShelfStore.setGuideStep(getContext(), 3);
                ((ReadActivity)getContext()).showMenu();
                setVisibility(VISIBLE);
                break;
            case 1:
                findViewById(R.id.ivNextClickGuide).setVisibility(GONE);
                findViewById(R.id.ivPreClickGuide).setVisibility(VISIBLE);
                findViewById(R.id.ivCenterClickGuide).setVisibility(GONE);
                CloudyShelfStore.setGuideStep(getContext(), 2);
                ((ReadActivity)getContext()).showMenu();
                setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the next-page target jumps to step 2 and shows the previous-page hint
            // without waiting for another show.
            case R.id.rlGuideNext:
                findViewById(R.id.ivNextClickGuide).setVisibility(GONE);
                findViewById(R.id.ivGuideHint).setVisibility(GONE);
                findViewById(R.id.ivPreClickGuide).setVisibility(VISIBLE);
                ((ReadActivity)getContext()).showMenu();
                CloudyShelfStore.setGuideStep(getContext(), 2);
                return;
            // The chapter target skips straight to step 4, the finished value, while still showing
            // the center hint.
            case R.id.llChap:
                findViewById(R.id.ivNextClickGuide).setVisibility(GONE);
                findViewById(R.id.ivGuideHint).setVisibility(GONE);
                findViewById(R.id.ivPreClickGuide).setVisibility(GONE);
                findViewById(R.id.ivCenterClickGuide).setVisibility(VISIBLE);
                ((ReadActivity)getContext()).showMenu();
                CloudyShelfStore.setGuideStep(getContext(), 4);
                return;
            // Any of these ends the guide: the overlay hides, the menu closes and step 4 is
            // stored.
            case R.id.ivComplete:
            case R.id.ibBack:
            case R.id.ibMore:
            case R.id.llSpeed:
                setVisibility(GONE);
                ((ReadActivity)getContext()).hideMenu();
                CloudyShelfStore.setGuideStep(getContext(), 4);
                return;
            // Taps on the other registered views land here and do nothing, so the overlay absorbs
            // them.
            default:
        }
    }
}
