/*
 * Holds a typed, non-null reference to each required view in the tree built from
 * R.layout.activity_speech2, so callers reach views through fields instead of repeated
 * findViewById calls. Both inflate methods build that tree and pass its root to bind, and bind can
 * also be called directly on a tree that already exists. bind looks up each id in a fixed order
 * and stops at the first one it cannot find, throwing an exception that carries that id's resource
 * name. Only when every lookup succeeds does it call the private constructor. The root must be a
 * RelativeLayout, and it also serves as speechRootLayout.
 */
package com.evveza.adreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.speech.SpeechTxtLayout;
import com.evveza.adreader.view.ObservableScrollView;
import com.evveza.adreader.view.SpeechProgressBar;

/**
 * Every field is final and is set once in the constructor, so a binding stays tied to the one view
 * tree it was built from; to bind another tree, call bind or inflate again.
 */
public final class ActivitySpeech2Binding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and exposed through getRoot as ViewBinding requires; it
     * is the same object that speechRootLayout holds.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Looked up under R.id.ll_residue_time_container; the field drops the id's ll_ prefix, so
     * search the layout by the id rather than by this name.
     */
    @NonNull
    public final LinearLayout residueTimeContainer;

    /**
     * Typed as plain View, so bind does no cast for it and accepts whatever view class the layout
     * puts under R.id.night_mask.
     */
    @NonNull
    public final View nightMask;

    @NonNull
    public final AppCompatImageView speechBackImg;

    @NonNull
    public final FrameLayout speechBgLine;

    @NonNull
    public final CardView speechBookCoverGroup;

    @NonNull
    public final TextView speechBookNameTv;

    @NonNull
    public final AppCompatImageView speechBookShelfImg;

    @NonNull
    public final TextView speechBookShelfTv;

    @NonNull
    public final AppCompatImageView speechChangeImg;

    /**
     * bind only stores this reference and sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView speechChangeList;

    @NonNull
    public final ConstraintLayout speechChangeRoot;

    @NonNull
    public final TextView speechChangeTv;

    @NonNull
    public final AppCompatImageView speechChapterImg;

    @NonNull
    public final TextView speechChapterPlayingTv;

    @NonNull
    public final TextView speechChapterTv;

    @NonNull
    public final AppCompatImageView speechCloseImg;

    @NonNull
    public final TextView speechCloseTv;

    /**
     * Typed as ImageView rather than AppCompatImageView, so the cast in bind accepts either class
     * under this id.
     */
    @NonNull
    public final ImageView speechCoverImg;

    @NonNull
    public final ImageView speechCoverImgMask;

    @NonNull
    public final TextView speechGuessLikeTv;

    @NonNull
    public final TextView speechHintTv;

    /**
     * bind casts to the app's ObservableScrollView, so the layout element under
     * R.id.speech_nested_scroll_view must be that class or a subclass, or binding fails with
     * ClassCastException.
     */
    @NonNull
    public final ObservableScrollView speechNestedScrollView;

    @NonNull
    public final AppCompatImageView speechNextImg;

    @NonNull
    public final AppCompatImageView speechPlayImg;

    @NonNull
    public final AppCompatImageView speechPreviousImg;

    /**
     * Cast to the app's own SpeechProgressBar; a stock ProgressBar under this id would fail the
     * cast in bind.
     */
    @NonNull
    public final SpeechProgressBar speechProgressBar;

    @NonNull
    public final ConstraintLayout speechReadRoot;

    @NonNull
    public final TextView speechReadTv;

    /**
     * Not found by id: bind assigns the root view itself here, so this field and getRoot return
     * the same RelativeLayout.
     */
    @NonNull
    public final RelativeLayout speechRootLayout;

    @NonNull
    public final AppCompatImageView speechSpeedImg;

    @NonNull
    public final TextView speechSpeedTv;

    @NonNull
    public final AppCompatImageView speechTimingImg;

    @NonNull
    public final TextView speechTimingTv;

    @NonNull
    public final AppCompatImageView speechToneImg;

    @NonNull
    public final ConstraintLayout speechToneRoot;

    @NonNull
    public final TextView speechToneTv;

    @NonNull
    public final ConstraintLayout speechTopRoot;

    @NonNull
    public final FrameLayout speechTopView;

    /**
     * Cast to the app's SpeechTxtLayout, so the layout must declare that class under
     * R.id.speech_txt_group.
     */
    @NonNull
    public final SpeechTxtLayout speechTxtGroup;

    @NonNull
    public final ImageView speedBookLeftImg;

    @NonNull
    public final TextView tvAdAddTime;

    @NonNull
    public final TextView tvResidueTime;

    @NonNull
    public final TextView tvResidueTimeTips;

    /**
     * Private, so instances come only from bind, after each argument has been checked for null.
     * Arguments are positional: swapping two of the same type, such as two TextViews, would still
     * compile but wire the wrong views.
     */
    private ActivitySpeech2Binding(@NonNull RelativeLayout rootView, @NonNull LinearLayout residueTimeContainer,
            @NonNull View nightMask, @NonNull AppCompatImageView speechBackImg, @NonNull FrameLayout speechBgLine,
            @NonNull CardView speechBookCoverGroup, @NonNull TextView speechBookNameTv,
            @NonNull AppCompatImageView speechBookShelfImg, @NonNull TextView speechBookShelfTv,
            @NonNull AppCompatImageView speechChangeImg, @NonNull RecyclerView speechChangeList,
            @NonNull ConstraintLayout speechChangeRoot, @NonNull TextView speechChangeTv,
            @NonNull AppCompatImageView speechChapterImg, @NonNull TextView speechChapterPlayingTv,
            @NonNull TextView speechChapterTv, @NonNull AppCompatImageView speechCloseImg,
            @NonNull TextView speechCloseTv, @NonNull ImageView speechCoverImg, @NonNull ImageView speechCoverImgMask,
            @NonNull TextView speechGuessLikeTv, @NonNull TextView speechHintTv,
            @NonNull ObservableScrollView speechNestedScrollView, @NonNull AppCompatImageView speechNextImg,
            @NonNull AppCompatImageView speechPlayImg, @NonNull AppCompatImageView speechPreviousImg,
            @NonNull SpeechProgressBar speechProgressBar, @NonNull ConstraintLayout speechReadRoot,
            @NonNull TextView speechReadTv, @NonNull RelativeLayout speechRootLayout,
            @NonNull AppCompatImageView speechSpeedImg, @NonNull TextView speechSpeedTv,
            @NonNull AppCompatImageView speechTimingImg, @NonNull TextView speechTimingTv,
            @NonNull AppCompatImageView speechToneImg, @NonNull ConstraintLayout speechToneRoot,
            @NonNull TextView speechToneTv, @NonNull ConstraintLayout speechTopRoot, @NonNull FrameLayout speechTopView,
            @NonNull SpeechTxtLayout speechTxtGroup, @NonNull ImageView speedBookLeftImg, @NonNull TextView tvAdAddTime,
            @NonNull TextView tvResidueTime, @NonNull TextView tvResidueTimeTips) {
        // Plain assignments with no checks, because bind has already rejected null lookups.
        this.rootView = rootView;
        this.residueTimeContainer = residueTimeContainer;
        this.nightMask = nightMask;
        this.speechBackImg = speechBackImg;
        this.speechBgLine = speechBgLine;
        this.speechBookCoverGroup = speechBookCoverGroup;
        this.speechBookNameTv = speechBookNameTv;
        this.speechBookShelfImg = speechBookShelfImg;
        this.speechBookShelfTv = speechBookShelfTv;
        this.speechChangeImg = speechChangeImg;
        this.speechChangeList = speechChangeList;
        this.speechChangeRoot = speechChangeRoot;
        this.speechChangeTv = speechChangeTv;
        this.speechChapterImg = speechChapterImg;
        this.speechChapterPlayingTv = speechChapterPlayingTv;
        this.speechChapterTv = speechChapterTv;
        this.speechCloseImg = speechCloseImg;
        this.speechCloseTv = speechCloseTv;
        this.speechCoverImg = speechCoverImg;
        this.speechCoverImgMask = speechCoverImgMask;
        this.speechGuessLikeTv = speechGuessLikeTv;
        this.speechHintTv = speechHintTv;
        this.speechNestedScrollView = speechNestedScrollView;
        this.speechNextImg = speechNextImg;
        this.speechPlayImg = speechPlayImg;
        this.speechPreviousImg = speechPreviousImg;
        this.speechProgressBar = speechProgressBar;
        this.speechReadRoot = speechReadRoot;
        this.speechReadTv = speechReadTv;
        this.speechRootLayout = speechRootLayout;
        this.speechSpeedImg = speechSpeedImg;
        this.speechSpeedTv = speechSpeedTv;
        this.speechTimingImg = speechTimingImg;
        this.speechTimingTv = speechTimingTv;
        this.speechToneImg = speechToneImg;
        this.speechToneRoot = speechToneRoot;
        this.speechToneTv = speechToneTv;
        this.speechTopRoot = speechTopRoot;
        this.speechTopView = speechTopView;
        this.speechTxtGroup = speechTxtGroup;
        this.speedBookLeftImg = speedBookLeftImg;
        this.tvAdAddTime = tvAdAddTime;
        this.tvResidueTime = tvResidueTime;
        this.tvResidueTimeTips = tvResidueTimeTips;
    }

    /**
     * The return type is narrowed from View to RelativeLayout, so callers can use the root as a
     * RelativeLayout without casting.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * For a standalone tree such as an activity's content view: with no parent, the root gets no
     * parent-derived layout params and is attached nowhere.
     */
    @NonNull
    public static ActivitySpeech2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is fixed at false and attachment is done by hand. Passing parent to inflate
     * still lets it create layout params for the root, while inflate returns the inflated root
     * rather than the parent, which is what bind needs. If attachToParent is true, parent must not
     * be null, or addView throws a NullPointerException.
     */
    @NonNull
    public static ActivitySpeech2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_speech2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs the same checks as a direct bind call, so a layout missing any required id fails
        // right after inflation.
        return bind(root);
    }

    /**
     * Searches rootView and its descendants for each required id. A missing id leads to the throw
     * at the end, and a view of the wrong class under an id fails with ClassCastException at its
     * cast.
     */
    @NonNull
    public static ActivitySpeech2Binding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup failed, for the error message to report.
        int id;
        // A labeled block gives every failed lookup one exit: each break skips the return and
        // lands on the shared throw below. Example: if R.id.speech_hint_tv is absent, the lookups
        // before it succeed, the break happens with id set to that id, and the later ids are never
        // searched.
        missingId: {
            // This order follows the constructor's parameters and decides which id is reported
            // when several are missing: always the earliest in this sequence.
            id = R.id.ll_residue_time_container;
            LinearLayout residueTimeContainer = (LinearLayout) rootView.findViewById(id);
            if (residueTimeContainer == null) {
                break missingId;
            }

            id = R.id.night_mask;
            View nightMask = rootView.findViewById(id);
            if (nightMask == null) {
                break missingId;
            }

            id = R.id.speech_back_img;
            AppCompatImageView speechBackImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechBackImg == null) {
                break missingId;
            }

            id = R.id.speech_bg_line;
            FrameLayout speechBgLine = (FrameLayout) rootView.findViewById(id);
            if (speechBgLine == null) {
                break missingId;
            }

            id = R.id.speech_book_cover_group;
            CardView speechBookCoverGroup = (CardView) rootView.findViewById(id);
            if (speechBookCoverGroup == null) {
                break missingId;
            }

            id = R.id.speech_book_name_tv;
            TextView speechBookNameTv = (TextView) rootView.findViewById(id);
            if (speechBookNameTv == null) {
                break missingId;
            }

            id = R.id.speech_book_shelf_img;
            AppCompatImageView speechBookShelfImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechBookShelfImg == null) {
                break missingId;
            }

            id = R.id.speech_book_shelf_tv;
            TextView speechBookShelfTv = (TextView) rootView.findViewById(id);
            if (speechBookShelfTv == null) {
                break missingId;
            }

            id = R.id.speech_change_img;
            AppCompatImageView speechChangeImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechChangeImg == null) {
                break missingId;
            }

            id = R.id.speech_change_list;
            RecyclerView speechChangeList = (RecyclerView) rootView.findViewById(id);
            if (speechChangeList == null) {
                break missingId;
            }

            id = R.id.speech_change_root;
            ConstraintLayout speechChangeRoot = (ConstraintLayout) rootView.findViewById(id);
            if (speechChangeRoot == null) {
                break missingId;
            }

            id = R.id.speech_change_tv;
            TextView speechChangeTv = (TextView) rootView.findViewById(id);
            if (speechChangeTv == null) {
                break missingId;
            }

            id = R.id.speech_chapter_img;
            AppCompatImageView speechChapterImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechChapterImg == null) {
                break missingId;
            }

            id = R.id.speech_chapter_playing_tv;
            TextView speechChapterPlayingTv = (TextView) rootView.findViewById(id);
            if (speechChapterPlayingTv == null) {
                break missingId;
            }

            id = R.id.speech_chapter_tv;
            TextView speechChapterTv = (TextView) rootView.findViewById(id);
            if (speechChapterTv == null) {
                break missingId;
            }

            id = R.id.speech_close_img;
            AppCompatImageView speechCloseImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechCloseImg == null) {
                break missingId;
            }

            id = R.id.speech_close_tv;
            TextView speechCloseTv = (TextView) rootView.findViewById(id);
            if (speechCloseTv == null) {
                break missingId;
            }

            id = R.id.speech_cover_img;
            ImageView speechCoverImg = (ImageView) rootView.findViewById(id);
            if (speechCoverImg == null) {
                break missingId;
            }

            id = R.id.speech_cover_img_mask;
            ImageView speechCoverImgMask = (ImageView) rootView.findViewById(id);
            if (speechCoverImgMask == null) {
                break missingId;
            }

            id = R.id.speech_guess_like_tv;
            TextView speechGuessLikeTv = (TextView) rootView.findViewById(id);
            if (speechGuessLikeTv == null) {
                break missingId;
            }

            id = R.id.speech_hint_tv;
            TextView speechHintTv = (TextView) rootView.findViewById(id);
            if (speechHintTv == null) {
                break missingId;
            }

            id = R.id.speech_nested_scroll_view;
            ObservableScrollView speechNestedScrollView = (ObservableScrollView) rootView.findViewById(id);
            if (speechNestedScrollView == null) {
                break missingId;
            }

            id = R.id.speech_next_img;
            AppCompatImageView speechNextImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechNextImg == null) {
                break missingId;
            }

            id = R.id.speech_play_img;
            AppCompatImageView speechPlayImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechPlayImg == null) {
                break missingId;
            }

            id = R.id.speech_previous_img;
            AppCompatImageView speechPreviousImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechPreviousImg == null) {
                break missingId;
            }

            id = R.id.speech_progress_bar;
            SpeechProgressBar speechProgressBar = (SpeechProgressBar) rootView.findViewById(id);
            if (speechProgressBar == null) {
                break missingId;
            }

            id = R.id.speech_read_root;
            ConstraintLayout speechReadRoot = (ConstraintLayout) rootView.findViewById(id);
            if (speechReadRoot == null) {
                break missingId;
            }

            id = R.id.speech_read_tv;
            TextView speechReadTv = (TextView) rootView.findViewById(id);
            if (speechReadTv == null) {
                break missingId;
            }

            // No lookup or null check here: the root itself is reused, and the cast throws
            // ClassCastException if the layout's root is not a RelativeLayout, before any of the
            // lookups below run.
            RelativeLayout speechRootLayout = (RelativeLayout) rootView;

            id = R.id.speech_speed_img;
            AppCompatImageView speechSpeedImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechSpeedImg == null) {
                break missingId;
            }

            id = R.id.speech_speed_tv;
            TextView speechSpeedTv = (TextView) rootView.findViewById(id);
            if (speechSpeedTv == null) {
                break missingId;
            }

            id = R.id.speech_timing_img;
            AppCompatImageView speechTimingImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechTimingImg == null) {
                break missingId;
            }

            id = R.id.speech_timing_tv;
            TextView speechTimingTv = (TextView) rootView.findViewById(id);
            if (speechTimingTv == null) {
                break missingId;
            }

            id = R.id.speech_tone_img;
            AppCompatImageView speechToneImg = (AppCompatImageView) rootView.findViewById(id);
            if (speechToneImg == null) {
                break missingId;
            }

            id = R.id.speech_tone_root;
            ConstraintLayout speechToneRoot = (ConstraintLayout) rootView.findViewById(id);
            if (speechToneRoot == null) {
                break missingId;
            }

            id = R.id.speech_tone_tv;
            TextView speechToneTv = (TextView) rootView.findViewById(id);
            if (speechToneTv == null) {
                break missingId;
            }

            id = R.id.speech_top_root;
            ConstraintLayout speechTopRoot = (ConstraintLayout) rootView.findViewById(id);
            if (speechTopRoot == null) {
                break missingId;
            }

            id = R.id.speech_top_view;
            FrameLayout speechTopView = (FrameLayout) rootView.findViewById(id);
            if (speechTopView == null) {
                break missingId;
            }

            id = R.id.speech_txt_group;
            SpeechTxtLayout speechTxtGroup = (SpeechTxtLayout) rootView.findViewById(id);
            if (speechTxtGroup == null) {
                break missingId;
            }

            id = R.id.speed_book_left_img;
            ImageView speedBookLeftImg = (ImageView) rootView.findViewById(id);
            if (speedBookLeftImg == null) {
                break missingId;
            }

            id = R.id.tv_ad_add_time;
            TextView tvAdAddTime = (TextView) rootView.findViewById(id);
            if (tvAdAddTime == null) {
                break missingId;
            }

            id = R.id.tv_residue_time;
            TextView tvResidueTime = (TextView) rootView.findViewById(id);
            if (tvResidueTime == null) {
                break missingId;
            }

            id = R.id.tv_residue_time_tips;
            TextView tvResidueTimeTips = (TextView) rootView.findViewById(id);
            if (tvResidueTimeTips == null) {
                break missingId;
            }

            // Reached only when every lookup above returned non-null, so each @NonNull field of
            // the new binding refers to a real view; the cast repeats the earlier one on the same
            // root.
            return new ActivitySpeech2Binding((RelativeLayout) rootView, residueTimeContainer, nightMask,
                    speechBackImg, speechBgLine, speechBookCoverGroup, speechBookNameTv, speechBookShelfImg,
                    speechBookShelfTv, speechChangeImg, speechChangeList, speechChangeRoot, speechChangeTv,
                    speechChapterImg, speechChapterPlayingTv, speechChapterTv, speechCloseImg, speechCloseTv,
                    speechCoverImg, speechCoverImgMask, speechGuessLikeTv, speechHintTv, speechNestedScrollView,
                    speechNextImg, speechPlayImg, speechPreviousImg, speechProgressBar, speechReadRoot, speechReadTv,
                    speechRootLayout, speechSpeedImg, speechSpeedTv, speechTimingImg, speechTimingTv, speechToneImg,
                    speechToneRoot, speechToneTv, speechTopRoot, speechTopView, speechTxtGroup, speedBookLeftImg,
                    tvAdAddTime, tvResidueTime, tvResidueTimeTips);
        }
        // getResourceName gives the package-qualified name, such as package:id/speech_hint_tv,
        // which reads more clearly in a crash log than the raw int. It throws
        // Resources.NotFoundException if the id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned: a caller gets either all views or this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
