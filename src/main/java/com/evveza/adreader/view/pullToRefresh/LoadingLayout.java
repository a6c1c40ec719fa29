/*
 * Builds the header of a pull-to-refresh view and switches it between its visual states. The
 * constructor inflates the header into this layout, prepares two 150 ms arrow rotations, stores
 * the three labels and picks the arrow image by mode. Each state method sets the label and arrow
 * for one state. Pull and release flip the arrow, refreshing swaps it for the progress bar, and
 * resetState shows the arrow again and hides the bar.
 */
package com.evveza.adreader.view.pullToRefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evveza.adreader.R;

public class LoadingLayout extends FrameLayout {

    public final ImageView arrowImage;
    public final ProgressBar progressBar;

    /**
     * flipUp turns the arrow from 0 to -180 degrees and flipDown turns it back. Both pivot on the
     * image centre, and fillAfter keeps the final angle after the animation ends, so the arrow
     * stays flipped between state calls.
     */
    public final Animation flipUpAnimation, flipDownAnimation;

    public final TextView labelText;

    public String pullLabel;
    public String refreshingLabel;
    public String releaseLabel;

    public LoadingLayout(Context context, final int mode, final String releaseLabel, final String pullLabel, final String refreshingLabel) {
        super(context);
        // Passing this as the root attaches the inflated header to this FrameLayout. The returned
        // view is therefore this layout itself, and the lookups below search its children.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        labelText = (TextView) headerView.findViewById(R.id.pull_to_refresh_label);
        arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_arrow);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);

        final LinearInterpolator interpolator = new LinearInterpolator();
        flipUpAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(interpolator);
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(interpolator);
        flipDownAnimation.setDuration(150);
        flipDownAnimation.setFillAfter(true);

        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Mode 2 uses the alternate arrow image.
        switch (mode) {
            case 2:
                arrowImage.setImageResource(R.drawable.default_ptr_rotate2);
                break;
            // Any mode other than 2, including unknown values, gets the default arrow.
            default:
                arrowImage.setImageResource(R.drawable.default_ptr_rotate);
                break;
        }
    }

    public void showPullState() {
         labelText.setText(pullLabel);
        // clearAnimation cancels a flip that is still running, so the new rotation replaces it
        // instead of running on top of it.
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipDownAnimation);
    }

    public void showRefreshingState() {
         labelText.setText(refreshingLabel);
        arrowImage.clearAnimation();
        // INVISIBLE rather than GONE keeps the space the arrow takes in the layout while the
        // progress bar is shown.
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showReleaseState() {
         labelText.setText(releaseLabel);
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipUpAnimation);
    }

    public void resetState() {
         labelText.setText(pullLabel);
        arrowImage.setVisibility(View.VISIBLE);
        // GONE takes the progress bar out of the layout until the next refresh.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The setters only store the text; the shown label changes on the next state call, not right
     * away.
     */
    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setTextColor(int color) {
        labelText.setTextColor(color);
    }
}
