/*
 * Builds the reading screen's pop-up menu and forwards every user action to the host activity
 * through ReadMenuCallback. The host context is cast to that callback when the menu is inflated,
 * and loadSettings must run before any handler that reads mSettingInfo. Nearly every setting
 * change is written to that one ReadSettingInfo, saved, and then repainted through
 * applyNightOrSkin. applyNightOrSkin fans out to the per-area skin methods, and those also fill
 * the shared drawable and color fields that setFlipMode, setCloseScreenTime, updateMarkButton and
 * updateDownloadStatus read later. The menu switches among a main panel, an option panel and a
 * more-options panel, and it also holds a floating listen-book widget. That widget's play icon and
 * rotating cover follow the global playState string and SpeechService. A main-looper handler hides
 * the chapter progress popup two seconds after the last seek.
 */
package com.evveza.adreader.ui.read.readPage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;


import com.baidu.tts.client.SpeechSynthesizer;
import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.block.BlockConfig;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.read.CoinExcChangeBean;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bus.PlayStateEvent;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.reader.AccountState;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.read.typeface.VoiceTypeData;
import com.evveza.adreader.ui.read.typeface.VoiceTypeItem;
import com.evveza.adreader.ui.read.typeface.VoiceTypeSelection;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.Logger;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.purchase.BuyManager;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.ui.read.typeface.FontDialog;
import com.evveza.adreader.view.CircularImageView;
import com.evveza.adreader.view.ToolBar;
import com.evveza.adreader.view.dlg.UnlockAutoPageDlg;
import com.evveza.adreader.yytts.player.TTSService;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the listener for both seek bars, telling them apart by view id. It is also passed as
 * the BuySucceedListener when a membership recharge page is opened, so buySucceed receives that
 * page's pay entry.
 */
public class ReadMenu extends LinearLayout implements SeekBar.OnSeekBarChangeListener, BuyManager.BuySucceedListener {
    private static final String TAG = "ReadMenu";
    /**
     * Message code for hiding the chapter popup. Callers remove any pending copy before posting a
     * new one 2000 ms ahead, so each new seek restarts the countdown.
     */
    private static final int MSG_HIDE_PROGRESS_POP = 11;
    // 阅读模块
    private ImageView backView;
    private TextView downloadAllView, bookOptionView, bookMarkView;
    private ToolBar chapterToolBar, nightToolBar, optionToolBar;
    private SeekBar readProgressSeekBar;
    private TextView preChapterView, nextChapterView;

    // 亮度模块
    private SeekBar brightnessSeekBar;

    // 更多模块
    private TextView closeTimeSystemView, closeTime5View, closeTime15View, closeTime30View, closeTimeAlwaysView;
    /**
     * Float widget drawables start with the default theme. setFloatViewTheme swaps them for skins
     * 5 and 6 and restores these defaults for every other skin.
     */
    private ImageView fullScreenIv, subscribeIv;
    private int floatBgRes = R.drawable.bg_555555_22dp;
    private int floatPlayRes = R.drawable.vector_float_play_white;
    private int floatPauseRes = R.drawable.vector_float_pause_white;
    private int floatCloseRes = R.drawable.vector_float_close_white;

    /**
     * listenBookIv is the listen-book entry button. listenBookCl is the floating player shown
     * while text-to-speech is active.
     */
    private AppCompatImageView listenBookIv;
    private ConstraintLayout listenBookCl;
    private View listenBookLine;
    private ImageFilterView openVipIv;
    private FrameLayout openVipContainer;
    private ImageFilterView openVipCover;
    /**
     * The two-argument constructor fills this by casting the host context, so the host must
     * implement ReadMenuCallback or that cast throws ClassCastException.
     */
    private ReadMenuCallback callback;
    /**
     * Stays null when the context is not a FragmentActivity. It is needed to start SpeechActivity,
     * to show dialogs through its fragment manager, and to look up float backgrounds.
     */
    private FragmentActivity activity;

    /**
     * Null until loadSettings runs. isNightMode, updateEyeshieldIcon and resetFlipModeIfNoVip
     * check for that; most other readers do not.
     */
    private ReadSettingInfo mSettingInfo;

    /**
     * Bound to the main looper, so a delayed hide runs on the UI thread wherever the message was
     * posted from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_PROGRESS_POP) {
                hideProgressPop();
            }
        }
    };
    /**
     * vipIndex is the position in readShowVipAds of the banner on screen now. showVipBanner sets
     * it, and the show and click reports send it.
     */
    private int vipIndex = 0;
    private List<VipItem> readShowVipAds;

    /**
     * Returns true only when a callback exists, it returns a book, and that book's full flag
     * equals 1. onProgressChanged and onStopTrackingTouch use it to decide whether to update the
     * next-chapter button.
     */
    private boolean isFullFlagBook() {
        if (callback != null) {
            BookShelfItem curBook = callback.getReadBook();
            return curBook != null && curBook.getFullFlag() == 1;
        }
        return false;
    }

    /**
     * Contract the host activity implements. The menu changes no reading state of its own and only
     * asks the host to re-layout, navigate, open panels or report state through these methods.
     */
    public interface ReadMenuCallback {
        void onClickLine(float lineSpacing);

        void onClickFont(int fontSize);

        void onClickSkin(int bgColor, int textColor, int barBgColor, boolean isParchment, int skin);

        void onFlipPageMode(int mode, int skin);

        void onClickBack();

        void onClickAddBookShelf();

        void onClickMark();

        boolean isMark();

        BookShelfItem getReadBook();

        void isVoiceButtonEffect(boolean isOrNot);

        void onClickGoto(float progress);

        void onClickChapter();

        void onClickPreChapter();

        void onClickNextChapter();

        void onClickExcVip();

        void onClickEyeshield(boolean isOpen);

        void onCloseScreenTime(int closeTime);

        void onOpenChapter(int chapterId);

        int getReadProgress();

        ChapterInfo getChapterProgress(int chapterId);

        int getReadBookChapterCount();

        void share();

        void changeFullScreenReadState(boolean isFullScreen);

        void showReadMenu();

        void closeReadMenu();

        void onMenuHeightChange(boolean showOrHide, boolean directToOption, boolean directToMoreOption);

        void onShowOptionMenu();

        void onLogin(String trace);

        void showMoreOption();

        void closeMoreOption();

        void onClickDownloadBook(boolean isVip);

        void onClickListenBook();

        void onClickBookDetail();

        void onAutoPageOn();

        void onAutoPageOff();

        void onAutoPageOffForVipExpire();

        void onBuyVipSucceed();

        boolean isFistCoverPage();

        boolean isDLBookMenuCanShow();

        int getValidChapterNum();

        boolean isInBookShelf();

        boolean canShowMenuExcVip();

        int getDownloadTaskStatus();

        void launchOpenVip(int payEntry, int vipIndex);

        boolean checkAndShowBaseModeDilog();

        int txtPageType();
    }

    /**
     * Only calls super. Unlike the attribute-set constructor, it neither inflates the layout nor
     * binds any child view or callback.
     */
    public ReadMenu(final Context context) {
        super(context);
    }

    /**
     * Inflates the layout, binds views and click listeners, and then applies the visibility rules
     * for account modes 2 and 3. No setting is applied yet; that happens in loadSettings.
     */
    public ReadMenu(final Context context, final AttributeSet attr) {
        super(context, attr);
        // Attaches read_menu to this layout. Every findViewById below depends on this inflation
        // running first.
        inflate(getContext(), R.layout.read_menu, this);
        callback = (ReadMenuCallback) context;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        readMenuRoot = findViewById(R.id.read_menu_cl);
        backView = findViewById(R.id.back);
        downloadAllView = findViewById(R.id.download_all_book);
        bookOptionView = findViewById(R.id.book_option);
        bookMarkView = findViewById(R.id.book_mark);
        chapterToolBar = findViewById(R.id.chapter);
        nightToolBar = findViewById(R.id.night);
        optionToolBar = findViewById(R.id.option);
        closeTimeSystemView = findViewById(R.id.tv_close_time_system);
        closeTime5View = findViewById(R.id.tv_close_time_5);
        closeTime15View = findViewById(R.id.tv_close_time_15);
        closeTime30View = findViewById(R.id.tv_close_time_30);
        closeTimeAlwaysView = findViewById(R.id.tv_close_time_always);
        fullScreenIv = findViewById(R.id.iv_fullscreen_control);
        subscribeIv = findViewById(R.id.iv_subscribe_control);
        statusBarView = findViewById(R.id.rl_status_bar);
        menuTopBg = findViewById(R.id.menu_top_bg);
        menuBottomView = findViewById(R.id.ll_menu_bottom);
        optionMenuLayout = findViewById(R.id.ll_menu_option);
        moreMenuFrame = findViewById(R.id.fl_more_menu);
        navigationBarView = findViewById(R.id.navigation_bar_height);
        brightMenuLayout = findViewById(R.id.ll_menu_bright);
        preChapterView = findViewById(R.id.pre_chapter);
        nextChapterView = findViewById(R.id.next_chapter);
        readProgressSeekBar = findViewById(R.id.read_progress);
        // The chapter bar stays disabled until updateMaxProgress sets its max from the chapter
        // count.
        readProgressSeekBar.setEnabled(false);
        brightnessSeekBar = findViewById(R.id.brightness_progress);
        listenBookIv = findViewById(R.id.listen_book_iv);
        listenBookCl = findViewById(R.id.listener_book_cl);
        listenBookLine = findViewById(R.id.listener_book_line);
        openVipIv = findViewById(R.id.open_vip_iv);
        openVipContainer = findViewById(R.id.open_vip_container);
        openVipCover = findViewById(R.id.open_vip_cover);
        bookshelfView = findViewById(R.id.tv_bookshelf);
        // The add-to-bookshelf button and the exchange widget start hidden. showMenu decides each
        // time whether they should appear.
        bookshelfView.setVisibility(GONE);
        widgetExcVipIv = findViewById(R.id.iv_widget_exc_vip);
        widgetExcVipIv.setVisibility(GONE);
        autoPageView = findViewById(R.id.tv_auto_page);
        eyeshieldView = findViewById(R.id.tv_eyeshield);
        moreOptionView = findViewById(R.id.tv_more_option);
        autoVipTipIv = findViewById(R.id.iv_auto_vip_tip);
        fontTypefaceLayout = findViewById(R.id.font_size_typeface);
        fontTypefaceTv = fontTypefaceLayout.findViewById(R.id.font_size_typeface_tv);

        fontTypefaceLayout.setOnClickListener(clickListener);
        bookshelfView.setOnClickListener(clickListener);
        widgetExcVipIv.setOnClickListener(clickListener);
        listenBookIv.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        downloadAllView.setOnClickListener(clickListener);
        bookMarkView.setOnClickListener(clickListener);
        bookOptionView.setOnClickListener(clickListener);
        chapterToolBar.setOnClickListener(clickListener);
        nightToolBar.setOnClickListener(clickListener);
        optionToolBar.setOnClickListener(clickListener);
        preChapterView.setOnClickListener(clickListener);
        nextChapterView.setOnClickListener(clickListener);
        findViewById(R.id.flip_cover).setOnClickListener(clickListener);
        findViewById(R.id.flip_simulation).setOnClickListener(clickListener);
        findViewById(R.id.flip_slide).setOnClickListener(clickListener);
        findViewById(R.id.flip_scroll).setOnClickListener(clickListener);
        findViewById(R.id.font_size_dec).setOnClickListener(clickListener);
        findViewById(R.id.font_size_add).setOnClickListener(clickListener);
        findViewById(R.id.line_space_small).setOnClickListener(clickListener);
        findViewById(R.id.line_space_normal).setOnClickListener(clickListener);
        findViewById(R.id.line_space_large).setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_back).setOnClickListener(clickListener);
        findViewById(R.id.more_option_menu).setOnClickListener(clickListener);
        eyeshieldView.setOnClickListener(clickListener);
        moreOptionView.setOnClickListener(clickListener);
        autoPageView.setOnClickListener(clickListener);
        closeTimeSystemView.setOnClickListener(clickListener);
        closeTime5View.setOnClickListener(clickListener);
        closeTime15View.setOnClickListener(clickListener);
        closeTime30View.setOnClickListener(clickListener);
        closeTimeAlwaysView.setOnClickListener(clickListener);
        fullScreenIv.setOnClickListener(clickListener);
        subscribeIv.setOnClickListener(clickListener);
        // One lambda is shared by all seven clickable skin swatches. The night swatch is never
        // wired here; applyNightOrSkin only reads colors from it.
        Skin.OnSkinListener skinListener = (skin, bgColor, textColor, barBgColor) -> onSkinSelected(skin, bgColor, textColor, barBgColor);
        ((Skin) findViewById(R.id.skin_green)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_parchment)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_gray)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_pink)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_brown)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_angle)).setSkinListener(skinListener);
        ((Skin) findViewById(R.id.skin_plum_blossom)).setSkinListener(skinListener);
        readProgressSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.system_brightness).setOnClickListener(clickListener);
        findViewById(R.id.cb_sys_brightness).setOnClickListener(clickListener);

        bookCoverIv = findViewById(R.id.book_cover_iv);
        playIv = findViewById(R.id.play_iv);
        bookCoverNightMask = findViewById(R.id.book_cover_night_mode);
        closeIv = findViewById(R.id.close_iv);
        progressPopView = findViewById(R.id.cl_progress_pop);
        progressChapterNameTv = progressPopView.findViewById(R.id.tv_progress_chapter_name);
        progressChapterTv = progressPopView.findViewById(R.id.tv_progress_chapter);

        bookCoverIv.setOnClickListener(v -> {
            startSpeechFromFloat();
        });
        playIv.setOnClickListener(v -> {
            onPlayButtonClick();
        });
        closeIv.setOnClickListener(v -> {
            stopTts();
        });
        // Builds the rotation animator once, on the float's cover image. startCoverRotation and
        // pauseCoverRotation reuse it, and onDetachedFromWindow cancels it.
        createCoverRotation(bookCoverIv);

        // Computed once from the host activity. adjustNavigationBarHeight reads it later to size
        // the bottom spacer.
        hasNavigationBar = ImmersionBar.hasNavigationBar(activity);

        // Mode 3 hides the listen-book VIP area. Mode 2 below hides download, share, listen,
        // auto-page and the scroll-flip option, and that removal is permanent for this instance.
        if (AccountState.INSTANCE.getMode() == 3) {
            findViewById(R.id.listener_book_vip_root).setVisibility(GONE);
        } else {
            findViewById(R.id.listener_book_vip_root).setVisibility(VISIBLE);
        }
        if (AccountState.INSTANCE.getMode() == 2) {
            downloadAllView.setVisibility(GONE);
            bookOptionView.setVisibility(GONE);
            listenBookIv.setVisibility(GONE);
            autoPageView.setVisibility(GONE);
            autoVipTipIv.setVisibility(GONE);
            findViewById(R.id.flip_scroll_fl).setVisibility(GONE);
        }
        updateListenVipVisibility();
    }

    // 选择皮肤后保存设置并刷新菜单
    private void onSkinSelected(int skin, int bgColor, int textColor, int barBgColor) {
        mSettingInfo.setSkin(skin);
        mSettingInfo.setNight(false);
        mSettingInfo.setBgColor(bgColor);
        mSettingInfo.setTextColor(textColor);
        mSettingInfo.setBarBgColor(barBgColor);
        mSettingInfo.save();
        applyNightOrSkin();
        updateSkinSelection();
        reportReadSettings(false);
    }

    /**
     * Hides the typeface row when the voice-type list is null or empty. Otherwise it shows the row
     * with the name matching the current selection, or the default name from getFontName.
     */
    private void updateListenVipVisibility() {
        List<VoiceTypeItem> dataItemList = VoiceTypeData.getInstance().getList();
        if (dataItemList == null || dataItemList.size() == 0) {
            fontTypefaceLayout.setVisibility(GONE);
        } else {
            int voiceType = VoiceTypeSelection.getInstance().getType();
            fontTypefaceLayout.setVisibility(VISIBLE);
            fontTypefaceTv.setText(getFontName(voiceType));
        }
    }

    /**
     * Null-guarded because the handler may fire this after a delay.
     */
    private void hideProgressPop() {
        if (progressPopView != null) {
            progressPopView.setVisibility(GONE);
        }
    }

    /**
     * hideAutoPageTag sets this to false, and nothing here sets it back. From then on, every
     * showMenu keeps the auto-page button and its VIP tip hidden and widens the neighbouring
     * margins to 50dp.
     */
    private boolean autoPageTagVisible = true;
    private ImageView widgetExcVipIv;
    /**
     * Top-bar drawables and text colors written by applyTopBarSkin. They stay 0 until the first
     * skin is applied, and updateMarkButton and updateDownloadStatus read them.
     */
    public int coverBookmarkAddRes = 0;
    public int coverBookmarkRemoveRes = 0;
    public int coverDownloadRes = 0;
    public int coverDownloadingRes = 0;
    public int coverDownloadedRes = 0;
    public int coverTextColor = 0;
    public int coverTextColorAlt = 0;
    /**
     * Chapter-bar colors written by applyToolbarSkin. applyPanelSkin also reuses thumbColor for
     * the brightness bar, so the toolbar skin has to be applied first.
     */
    public int progressBgColor = 0;
    public int progressFgColor = 0;
    public int thumbColor = 0;

    public void hideAutoPageTag() {
        autoPageTagVisible = false;
        autoPageView.setVisibility(GONE);
    }

    /**
     * The last download status, new-chapter flag and label are kept so refreshDownloadStatusNow
     * can repaint the button after a skin change has replaced the cover drawables.
     */
    private int chapterStatus;
    private boolean hasNewChapter;
    private String statusDesc;

    /**
     * Resets the button to the skin's default color, label and download icon, then overrides by
     * status. Status 5 uses the alternate text color, and it also uses the downloaded icon only
     * when hasNewChapter is false. Statuses 1 and 2 switch to the downloading icon. For example,
     * status 5 with hasNewChapter true gets the alternate color but keeps the plain download icon.
     */
    public void updateDownloadStatus(int status, boolean hasNewChapter, String desc) {
        this.chapterStatus = status;
        this.hasNewChapter = hasNewChapter;
        this.statusDesc = desc;
        downloadAllView.setTextColor(coverTextColor);//沿用菜单的字体，图标
        downloadAllView.setText(desc);
        downloadAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverDownloadRes, 0, 0);
        if (status == 5) {
            if (!hasNewChapter) {
                downloadAllView.setTextColor(coverTextColorAlt);
                downloadAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverDownloadedRes, 0, 0);
            } else {
                downloadAllView.setTextColor(coverTextColorAlt);
            }
        } else if (status == 2 || status == 1) {
            downloadAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverDownloadingRes, 0, 0);
        }
    }

    public void hideBookMarkButton() {
        bookMarkView.setVisibility(GONE);
    }

    /**
     * In mode 2 the entry button is left alone. Otherwise it becomes INVISIBLE rather than GONE,
     * keeping its layout space, and a show event is logged each time it becomes visible. The
     * float's play icon and cover rotation are then synced whatever the mode.
     */
    public void updateTtsButton(boolean isSpeechShow) {
        if (listenBookIv != null && AccountState.INSTANCE.getMode() != 2) {
            listenBookIv.setVisibility(isSpeechShow ? VISIBLE : INVISIBLE);
            if (isSpeechShow) {
                BiLogManager.getInstance().saveEvent("12-20-1", "show", new HashMap<>());
            }
        }
        // Shows the pause icon and spins the cover only when the global state string marks
        // playback and the speech service is running. Any other state shows the play icon and
        // pauses the cover.
        if (EvveZaApplication.playState.equals("iflyPlaying") && SpeechService.isRunning()) {
            playIv.setImageResource(floatPauseRes);
            startCoverRotation();
        } else {
            playIv.setImageResource(floatPlayRes);
            pauseCoverRotation();
        }
    }

    public void hideDownloadButton() {
        downloadAllView.setVisibility(GONE);
    }

    public void hideBookOption() {
        bookOptionView.setVisibility(GONE);
    }

    public void hideBookshelfButton() {
        if (bookshelfView != null) {
            bookshelfView.setVisibility(GONE);
        }
    }

    public ObjectAnimator coverRotateAnimator = null;

    /**
     * One full turn every 5000 ms, repeated forever from 0 degrees, with a linear interpolator so
     * the cover turns at a constant speed.
     */
    private void createCoverRotation(final View target) {
        coverRotateAnimator = ObjectAnimator.ofFloat(target, "rotation", 0, 360);
        coverRotateAnimator.setDuration(5000);
        coverRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        coverRotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        coverRotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * The first call starts the animator. Later calls resume it, since a paused animator still
     * reports itself as started.
     */
    public void startCoverRotation() {
        if (coverRotateAnimator != null) {
            if (!coverRotateAnimator.isStarted()) {
                coverRotateAnimator.start();
            } else {
                coverRotateAnimator.resume();
            }
        }
    }

    public void pauseCoverRotation() {
        if (coverRotateAnimator != null) {
            coverRotateAnimator.pause();
        }
    }

    /**
     * Reloads the book whose speech was last played, using the saved id. An id of zero or below
     * returns early and leaves the float and currentBook unchanged. The float appears only when
     * that book is on the shelf and the float preference is on, and its play state is synced the
     * same way as in updateTtsButton.
     */
    public void refreshListenBook() {
        int bookId = AppPrefs.getTtsBookId();
        if (bookId <= 0) return;

        // currentBook is shared with onPlayButtonClick, stopTts and startSpeechFromFloat, so those
        // see the book loaded here.
        currentBook = BookShelfManager.getInstance().getBookItemById(bookId);
        boolean showFloat = (currentBook != null) && AppPrefs.isTtsShowFloatView();
        listenBookCl.setVisibility(showFloat ? VISIBLE : GONE);

        if (showFloat) {
            ImageLoader.loadRoundedImage(getContext(), currentBook.getBookCover(), bookCoverIv);
        }
        if (EvveZaApplication.playState.equals("iflyPlaying") && SpeechService.isRunning()) {
            playIv.setImageResource(floatPauseRes);
            startCoverRotation();
        } else {
            playIv.setImageResource(floatPlayRes);
            pauseCoverRotation();
        }
    }

    /**
     * Handles the float's play button in three ways. If the service is not running, it opens the
     * speech screen at the book's listen chapter. If the service is running and the engine is
     * ready, it toggles pause and resume. Otherwise it asks subscribers to reopen the chapter.
     */
    private void onPlayButtonClick() {
        BiReporter.reportTtsButton(activity, currentBook.getBookId(), currentBook.getBookType(), 13, "click", "", currentBook.getSource());
        if (!SpeechService.isRunning()) {
            try {
                if (currentBook != null && activity instanceof ReadActivity) {
                    TtsConfigBean configBean = AppPrefs.getTtsConfig();
                    SpeechActivity.start(activity, currentBook.getBookId(),
                            currentBook.getListenChapterIndex(), currentBook.getBookName(),
                            "FloatingView",
                            configBean);
                    activity.overridePendingTransition(R.anim.anim_activity_in_from_up, 0);
                    hideMenu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (TtsEngine.getInstance().isReady() && SpeechService.isRunning()) {
            if (EvveZaApplication.playState.equals("iflyPlaying")) {
                //点击暂停
                BiLogManager.getInstance().saveEvent("12-24-4", "click", new HashMap<>());
                // The synthesizer is always paused. When network audio is in use, that player is
                // paused as well.
                SpeechSynthesizer.getInstance().pause();
                if (SpeechService.useNetAudio) {
                    TTSService.PlayerControl.pausePlayback(getContext());
                }
                EvveZaApplication.playState = "iflyPause";
                playIv.setImageResource(floatPlayRes);
                pauseCoverRotation();

                BiLogManager.getInstance().saveEvent("12-24-3", "show", new HashMap<>());
                // The event lets other screens subscribed on EventBus move their controls to the
                // paused state as well.
                EventBus.getDefault().post(new SpeechControlEvent("pause", 0));
            } else {
                //点击播放
                BiLogManager.getInstance().saveEvent("12-24-3", "click", new HashMap<>());
                try {
                    // Exactly one source is resumed: the network player when useNetAudio is set,
                    // otherwise the synthesizer.
                    if (SpeechService.useNetAudio) {
                        TTSService.PlayerControl.resume(getContext());
                    } else {
                        SpeechSynthesizer.getInstance().resume();
                    }
                    EventBus.getDefault().post(new PlayStateEvent(true, true, currentBook.getBookId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // playState and the icon switch to playing only when the resume call succeeded.
                EvveZaApplication.playState = "iflyPlaying";
                playIv.setImageResource(floatPauseRes);
                startCoverRotation();
                BiLogManager.getInstance().saveEvent("12-24-4", "show", new HashMap<>());
                EventBus.getDefault().post(new SpeechControlEvent("play", 0));
            }
        } else {
            // 重启
            BiLogManager.getInstance().saveEvent("12-24-3", "click", new HashMap<>());
            // The engine is not ready, or the service stopped between the two checks, so the icon
            // is reset to play and subscribers are asked to start again from the chapter.
            playIv.setImageResource(floatPlayRes);
            EventBus.getDefault().post(new SpeechControlEvent("openChapter", 0));
        }
    }

    /**
     * Repaints with the stored status so new cover drawables take effect. Before any
     * updateDownloadStatus call it uses status 0 and a null label.
     */
    public void refreshDownloadStatusNow() {
        updateDownloadStatus(chapterStatus, this.hasNewChapter, this.statusDesc);
    }

    private AppCompatImageView closeIv;
    private AppCompatImageView playIv;
    private View bookCoverNightMask;

    private CircularImageView bookCoverIv;

    private BookShelfItem currentBook;

    private View progressPopView;
    private TextView progressChapterNameTv;
    private TextView progressChapterTv;

    /**
     * Returns 0 without a callback. The clamp in skipChapter then gives -1, which setProgress
     * brings back within the bar's range.
     */
    private int getChapterCount() {
        if (callback != null) {
            return callback.getReadBookChapterCount();
        }
        return 0;
    }

    /**
     * On the cover page the target stays at chapter 0. Otherwise the bar steps one chapter. For
     * example, with 10 chapters, pressing next on index 9 gives 10, which is clamped to 9. The
     * popup is refreshed before the host moves so it names the target chapter, and it hides two
     * seconds after the last tap.
     */
    private void skipChapter(boolean next) {
        if (callback != null && readProgressSeekBar != null) {
            int progress = 0;
            if (!callback.isFistCoverPage()) {
                int chapterCount = getChapterCount();
                progress = readProgressSeekBar.getProgress();
                if (next) {
                    progress++;
                } else {
                    progress--;
                }
                // Going below zero clamps to the first chapter and disables the previous button.
                // The upper bound is the last chapter index; setProgress also limits the value to
                // the bar's max.
                if (progress <= 0) {
                    preChapterView.setEnabled(false);
                    progress = 0;
                }
                if (progress >= chapterCount) {
                    progress = chapterCount - 1;
                }
            }
            readProgressSeekBar.setProgress(progress);
            updateChapterPop(progress);
            if (next) {
                callback.onClickNextChapter();
            } else {
                callback.onClickPreChapter();
            }
            // Removing before posting means rapid taps extend the two-second window instead of
            // queueing several hides.
            handler.removeMessages(MSG_HIDE_PROGRESS_POP);
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_POP, 2000);
            // Event codes differ by direction: 12-21-18 for next and 12-21-17 for previous.
            BiLogManager.getInstance().saveEvent(next ? "12-21-18" : "12-21-17", "click", new HashMap<>());
        }
    }

    /**
     * Fills the popup for a zero-based chapter index and stores the chapter id as its tag, which
     * onStopTrackingTouch parses to open the chapter. The percentage is (progress + 1) * 100 /
     * chapter count, rounded half-up to two decimals. For example, index 2 of 8 gives 37.5,
     * formatted as "37.50" and shown as "37.5%". Index 0 is always "0%" and the last index always
     * "100%".
     */
    private void updateChapterPop(int progress) {
        if (callback != null) {
            ChapterInfo chapterInfo = callback.getChapterProgress(progress);
            if (chapterInfo != null) {
                if (progressPopView != null) {
                    progressPopView.setVisibility(View.VISIBLE);
                    progressPopView.setTag(String.valueOf(chapterInfo.getChapterID()));
                    progressChapterNameTv.setText(chapterInfo.getChapterName());
                    // The count comes from the returned ChapterInfo, not from the host's chapter
                    // count used for the bar's max.
                    float percent = (progress + 1) * 100.0F / chapterInfo.getChapterCount();
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    String format = df.format(percent);
                    if (progress == 0) {
                        progressChapterTv.setText("0%");
                    } else if (progress == (chapterInfo.getChapterCount() - 1)) {
                        progressChapterTv.setText("100%");
                    } else {
                        // Only one trailing zero is removed, so 50 becomes "50.0%", while 66.666…
                        // becomes "66.67%" unchanged.
                        if (format.endsWith("0")) {
                            format = format.substring(0, format.length() - 1);
                            progressChapterTv.setText(format + "%");
                        } else {
                            progressChapterTv.setText(format + "%");
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs the checkbox first. In system mode the window follows the system setting. Otherwise
     * the value is raised to at least 15 and applied as a 0–1 fraction of 255, so 10 becomes
     * 15/255, about 0.059. Only the applied value is clamped; onProgressChanged still saves the
     * raw slider value.
     */
    private void setBrightness(int brightness) {
        setBrightnessCheckbox(mSettingInfo.isSystemBrightness());
        if (mSettingInfo.isSystemBrightness()) {
            AppHelper.useSystemBrightness(getContext());
        } else {
            if (brightness < 15) {
                brightness = 15;
            }
            AppHelper.setWindowBrightness(getContext(), brightness / 255f);
        }
    }

    /**
     * Fully ends listening. It releases the synthesizer, hides the float, marks playState stopped
     * and stops the service. It also saves the float preference as off, so a later
     * refreshListenBook keeps the float hidden, and it makes the entry button visible again if
     * updateTtsButton had made it INVISIBLE.
     */
    public void stopTts() {
        BiLogManager.getInstance().saveEvent("12-24-2", "click", new HashMap<>());
        if (currentBook != null) {
            BiReporter.reportTtsButton(activity, currentBook.getBookId(), currentBook.getBookType(), 13, "close", "", currentBook.getSource());
        }
        SpeechSynthesizer.getInstance().release();
        listenBookCl.setVisibility(GONE);
        EvveZaApplication.playState = "iflyStop";
        SpeechService.stopService(activity);//结束service
        AppPrefs.saveTtsShowFloatView(false);
        if (listenBookIv.getVisibility() == INVISIBLE) {
            listenBookIv.setVisibility(VISIBLE);
            BiLogManager.getInstance().saveEvent("12-20-1", "show", new HashMap<>());
        }
    }

    /**
     * Same launch path as onPlayButtonClick uses when the service is not running. It opens the
     * speech screen only when a book is loaded and the host is a ReadActivity, then closes the
     * menu. Failures are only printed.
     */
    private void startSpeechFromFloat() {
        try {
            if (currentBook != null && activity instanceof ReadActivity) {
                TtsConfigBean configBean = AppPrefs.getTtsConfig();
                SpeechActivity.start(activity, currentBook.getBookId(),
                            currentBook.getListenChapterIndex(), currentBook.getBookName(),
                            "FloatingView",
                            configBean);
                activity.overridePendingTransition(R.anim.anim_activity_in_from_up, 0);
                hideMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the typeface label after the font dialog picks one, and forces the row visible even
     * if updateListenVipVisibility had hidden it.
     */
    public void setFont(int font) {
        if (fontTypefaceTv != null) {
            fontTypefaceTv.setText(getFontName(font));
        }
        if (fontTypefaceLayout != null && fontTypefaceLayout.getVisibility() == View.GONE) {
            fontTypefaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stroke and round-background drawables chosen by applyPanelSkin. setFlipMode,
     * setCloseScreenTime and setLineSpaceViewSkin use them to mark which option is selected.
     */
    public int normalStrokeRes = 0;
    public int selectedStrokeRes = 0;
    public int selectedRoundBgRes = 0;
    public int roundBgRes = 0;
    public int checkboxSelectorRes = 0;
    private ConstraintLayout readMenuRoot;

    /**
     * Copies the root's current constraints and reattaches the bottom of the listen-book button to
     * the top of the given panel. That keeps the button just above whichever panel is showing: the
     * main bottom bar, the option panel or the more panel.
     */
    private void setConstraintBottomToTop(int id) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(readMenuRoot);
        constraintSet.connect(R.id.listen_book_iv, ConstraintSet.BOTTOM, id, ConstraintSet.TOP);
        constraintSet.applyTo(readMenuRoot);
    }

    /**
     * Saves before notifying, so the host sees the new mode already persisted. The current skin is
     * passed along with it.
     */
    private void setFlipPageMode(int mode) {
        mSettingInfo.setFlipPageMode(mode);
        mSettingInfo.save();
        callback.onFlipPageMode(mode, mSettingInfo.getSkin());
    }

    /**
     * Loads the saved settings, runs in-place migrations, and writes back only when one of them
     * changed something. It then pushes every setting to the host and paints the whole menu. It
     * must run before the menu is shown or any setting is clicked.
     */
    public void loadSettings(int bookType) {
        boolean isEdit = false;
        mSettingInfo = AppPrefs.getReadSetting();
        // A bar color of 0 means no colors were ever saved, so the parchment swatch's colors and
        // skin 2 become the defaults.
        if (mSettingInfo.getBarBgColor() == 0) {
            mSettingInfo.setBgColor(((Skin) findViewById(R.id.skin_parchment)).getBgColor());
            mSettingInfo.setTextColor(((Skin) findViewById(R.id.skin_parchment)).getTextColor());
            mSettingInfo.setBarBgColor(((Skin) findViewById(R.id.skin_parchment)).getBarBgColor());
            mSettingInfo.setSkin(2);
            isEdit = true;
        }

        // Settings with skin 0 get one inferred from the background color by resolveSkin.
        if (mSettingInfo.getSkin() == 0) {
            int skin = resolveSkin(mSettingInfo);
            mSettingInfo.setSkin(skin);
            isEdit = true;
        }

        // Settings with a version below 35 get 15 added to their font size and a 1.2 line space.
        // They are then stamped with the app's version code, so this step runs once; for example,
        // a stored size of 7 becomes 22.
        if (mSettingInfo.getVersion() < 35) {
            mSettingInfo.setFontSize(mSettingInfo.getFontSize() + 15);
            mSettingInfo.setLineSpace(1.2f);
            mSettingInfo.setVersion(AppHelper.getVersionCode(getContext()));
            isEdit = true;
        }

        // Runs only when newFontSize is unset. A size of exactly 22 is raised to 25 before being
        // copied into newFontSize, which then prevents this step from running again.
        if (mSettingInfo.getNewFontSize() <= 0) {
            if (mSettingInfo.getFontSize() == 22)
                mSettingInfo.setFontSize(25);

            mSettingInfo.setNewFontSize(mSettingInfo.getFontSize());
            isEdit = true;
        }

        //若read_setting中读取的颜色值是米黄色，则覆写，要统一控制颜色问题
        int parchmentBgColor = ((Skin) findViewById(R.id.skin_parchment)).getBgColor();
        int parchmentTextColor = ((Skin) findViewById(R.id.skin_parchment)).getTextColor();
        if (mSettingInfo.getBgColor() == parchmentBgColor &&
                mSettingInfo.getTextColor() != parchmentTextColor) {
            mSettingInfo.setTextColor(parchmentTextColor);
            isEdit = true;
        }

        // Mode 4, the scroll option gated by VIP, drops back to mode 1 when membership is not
        // valid.
        if (mSettingInfo.getFlipPageMode() == 4 && !isVip()) {
            mSettingInfo.setFlipPageMode(1);
            isEdit = true;
        }

        if (isEdit) {
            AppPrefs.saveReadSetting(mSettingInfo);
        }

        // 亮度
        setBrightness(mSettingInfo.getBrightness());

        // 字体和行间距
        callback.onClickFont(mSettingInfo.getFontSize());
        setLineSpace(mSettingInfo.getLineSpace());

        // 字号
        setFontSize(mSettingInfo.getFontSize());
        // Both calls pass true, so the flip mode and screen-off time are saved again and sent to
        // the host during startup.
        setFlipMode(mSettingInfo.getFlipPageMode(), true);

        // 定时关屏
        setCloseScreenTime(mSettingInfo.getCloseScreenTime(), true);
        // Must run before setSwitchSkin, because applyMoreMenuSkin inside it assigns the switch
        // drawables that getSwitchIcon returns.
        applyNightOrSkin();
        setSwitchSkin(true);
        updateEyeshieldIcon();
        // Book type 1 hides the auto-subscribe row, the same effect as setFeeState(1).
        if (bookType == 1) {
            // 隐藏更多界面的自动订阅
            findViewById(R.id.line4).setVisibility(GONE);
            findViewById(R.id.tv_subscribe).setVisibility(GONE);
            subscribeIv.setVisibility(GONE);
        }
        BiLogManager.getInstance().saveEvent("12-21-8", "show", BiLogManager.getInstance().generateData(mSettingInfo.getFlipPageMode(), trace, ""));
        // 阅读器初始化
        final HashMap<String, String> map = new HashMap<>();
        map.put("fontSize", String.valueOf(mSettingInfo.getFontSize()));
        map.put("lineSpace", String.valueOf(mSettingInfo.getLineSpace()));
        map.put("fullStatus", AppPrefs.isFullScreenRead() ? "1" : "0");
        map.put("closeTime", String.valueOf(mSettingInfo.getCloseScreenTime()));
        // Reports the skin through resolveSkin, which by this point just returns the stored
        // nonzero skin.
        map.put("skin", String.valueOf(resolveSkin(mSettingInfo)));
        map.put("flipMode", String.valueOf(mSettingInfo.getFlipPageMode()));
        BiLogManager.getInstance().saveEvent("12-21-25", "show", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
    }

    /**
     * Paints the bottom toolbar and the chapter bar for the stored skin. Pairs 2/7 and 4/8 share
     * one palette. Night mode is not applied here; isNight only changes the night toggle's icon
     * and label. Skin 6 keeps the initial enabled color, and an unknown skin zeroes the local
     * colors while leaving the progress and thumb fields at their previous values.
     */
    private void applyToolbarSkin() {
        int skin = mSettingInfo.getSkin();
        int enabledColor = -9408400, disabledColor, textColor, bgColor, startIconRes, iconRes, topIconRes;
        switch (skin) {
            case 1:
                startIconRes = R.drawable.vector_toolbar_chapter_green;
                progressBgColor = -3155005;
                progressFgColor = -9932449;
                textColor = -14275553;
                disabledColor = -6905205;
                thumbColor = -11577273;
                enabledColor = -11643068;
                iconRes = R.drawable.vector_toolbar_night_green;
                topIconRes = R.drawable.vector_toolbar_option_green;
                bgColor = -2036269;
                break;
            case 2:
            case 7:
                startIconRes = R.drawable.vector_toolbar_chapter_parchment;
                progressBgColor = -1449782;
                progressFgColor = -9347520;
                textColor = -12177908;
                thumbColor = -9347520;
                enabledColor = -9347520;
                iconRes = R.drawable.vector_toolbar_night_parchment;
                topIconRes = R.drawable.vector_toolbar_option_parchment;
                bgColor = -200232;
                disabledColor = -4806773;
                break;
            case 3:
                iconRes = R.drawable.vector_toolbar_night_gray;
                progressBgColor = -2434342;
                progressFgColor = -11184811;
                disabledColor = -5592406;
                thumbColor = -11184811;
                startIconRes = R.drawable.vector_toolbar_chapter_gray;
                enabledColor = -11184811;
                topIconRes = R.drawable.vector_toolbar_option_gray;
                textColor = -14540254;
                bgColor = -1;
                break;
            case 4:
            case 8:
                startIconRes = R.drawable.vector_toolbar_chapter_pink;
                progressBgColor = -992810;
                progressFgColor = -5085348;
                disabledColor = -3363414;
                thumbColor = -5085348;
                enabledColor = -11724253;
                iconRes = R.drawable.vector_toolbar_night_pink;
                topIconRes = R.drawable.vector_toolbar_option_pink;
                textColor = -11724253;
                bgColor = -4115;
                break;
            case 5:
                startIconRes = R.drawable.vector_toolbar_chapter_brown;
                progressBgColor = -13028562;
                progressFgColor = -5793134;
                disabledColor = -9871526;
                thumbColor = -5793134;
                enabledColor = -5793134;
                iconRes = R.drawable.vector_toolbar_night_brown;
                topIconRes = R.drawable.vector_toolbar_option_brown;
                textColor = -4937825;
                bgColor = -13949405;
                break;
            case 6:
                startIconRes = R.drawable.vector_toolbar_chapter_night;
                iconRes = R.drawable.vector_toolbar_night_night;
                progressBgColor = -14013910;
                progressFgColor = -12040120;
                disabledColor = -12895429;
                thumbColor = -12040120;
                topIconRes = R.drawable.vector_toolbar_option_night;
                textColor = -9408400;
                bgColor = -14540254;
                break;
            default:
                startIconRes = 0;
                enabledColor = 0;
                iconRes = 0;
                topIconRes = 0;
                textColor = 0;
                bgColor = 0;
                disabledColor = 0;
                break;
        }
        //设置章节切换按钮与进度条相关颜色
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                disabledColor,// 不可用时的颜色
                enabledColor// 可用时的颜色
        });
        preChapterView.setTextColor(colorStateList);
        nextChapterView.setTextColor(colorStateList);

        // Expects the progress drawable to be a LayerDrawable with the track in layer 0 and the
        // progress in layer 1. SRC replaces their colors outright, while SRC_ATOP tints the thumb
        // and keeps its shape.
        LayerDrawable readProgressDrawable = (LayerDrawable) readProgressSeekBar.getProgressDrawable();
        readProgressDrawable.getDrawable(0).setColorFilter(progressBgColor, PorterDuff.Mode.SRC);
        readProgressDrawable.getDrawable(1).setColorFilter(progressFgColor, PorterDuff.Mode.SRC);
        readProgressSeekBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        readProgressSeekBar.invalidate();

        menuBottomView.setBackgroundColor(bgColor);
        chapterToolBar.withTextColor(textColor).withIcon(startIconRes);
        // The night button shows the daytime label and day icon while night mode is on, and the
        // night label and icon otherwise.
        int nightTextRes = mSettingInfo.isNight() ? R.string.read_menu_style_daytime : R.string.read_menu_style_night;
        nightToolBar.withTextColor(textColor).withIcon(mSettingInfo.isNight() ? R.drawable.vector_toolbar_day_night : iconRes).withText(nightTextRes);
        optionToolBar.withTextColor(textColor).withIcon(topIconRes);
    }

    /**
     * Picks the listen-book icon for the skin, forcing skin 6 in night mode. Any skin outside the
     * listed cases leaves iconRes at 0, which clears the image.
     */
    private void applyTtsIcon() {
        int skin = mSettingInfo.getSkin();
        if (mSettingInfo.isNight()) {
            skin = 6;
        }
        int iconRes = 0;
        switch (skin) {
            case 1:
                iconRes = R.drawable.vector_tts_icon_green;
                break;
            case 2:
            case 7:
                iconRes = R.drawable.vector_tts_icon_parchment;
                break;
            case 5:
                iconRes = R.drawable.vector_tts_icon_brown;
                break;
            case 6:
                iconRes = R.drawable.vector_tts_icon_night;
                break;
            case 3:
                iconRes = R.drawable.vector_tts_icon_gray;
                break;
            case 4:
            case 8:
                iconRes = R.drawable.vector_tts_icon_pink;
                break;
        }
        listenBookIv.setImageResource(iconRes);
    }

    /**
     * Paints the more-options panel and sets the switch drawables that getSwitchIcon returns. It
     * reads the stored skin without the night override. Skin 6 keeps the initial dark background,
     * and an unknown skin keeps the previous switch drawables. At the end it re-marks the
     * screen-off choice and the eyeshield icon, without a host callback, because their drawables
     * depend on the skin.
     */
    private void applyMoreMenuSkin() {
        int skin = mSettingInfo.getSkin();
        int bgColor = -14540254, textColor, lineColor, backRes;
        switch (skin) {
            case 1:
                bgColor = -2036269;
                textColor = -14275553;
                lineColor = -3088956;
                backRes = R.drawable.vector_arrow_down_green;
                switchOffRes = R.drawable.vector_switch_off_green;
                switchOnRes = R.drawable.vector_switch_on_green;
                break;
            case 2:
            case 7:
                bgColor = -200232;
                textColor = -12177908;
                lineColor = -1056308;
                backRes = R.drawable.vector_arrow_down_parchment;
                switchOffRes = R.drawable.vector_switch_off_parchment;
                switchOnRes = R.drawable.vector_switch_on_parchment;
                break;
            case 5:
                bgColor = -13949405;
                textColor = -4937825;
                lineColor = -12897492;
                backRes = R.drawable.vector_arrow_down_brown;
                switchOffRes = R.drawable.vector_switch_off_brown;
                switchOnRes = R.drawable.vector_switch_on_brown;
                break;
            case 6:
                textColor = -9408400;
                lineColor = -14013910;
                backRes = R.drawable.vector_arrow_down_night;
                switchOffRes = R.drawable.vector_switch_off_night;
                switchOnRes = R.drawable.vector_switch_on_night;
                break;
            case 3:
                lineColor = -1184275;
                backRes = R.drawable.vector_arrow_down_gray;
                switchOffRes = R.drawable.vector_switch_off_gray;
                switchOnRes = R.drawable.vector_switch_on_gray;
                textColor = -14540254;
                bgColor = -1;
                break;
            case 4:
            case 8:
                bgColor = -4115;
                textColor = -11724253;
                lineColor = -597795;
                backRes = R.drawable.vector_arrow_down_pink;
                switchOffRes = R.drawable.vector_switch_off_pink;
                switchOnRes = R.drawable.vector_switch_on_pink;
                break;
            default:
                textColor = 0;
                bgColor = 0;
                lineColor = 0;
                backRes = 0;
                break;
        }
        moreMenuFrame.setBackgroundColor(bgColor);
        View moreMenuLayout = findViewById(R.id.more_option_menu);
        ((ImageView) moreMenuLayout.findViewById(R.id.iv_menu_back)).setImageResource(backRes);
        ((TextView) moreMenuLayout.findViewById(R.id.tv_title)).setTextColor(textColor);
        ((TextView) moreMenuLayout.findViewById(R.id.tv_full_screen)).setTextColor(textColor);
        ((TextView) moreMenuLayout.findViewById(R.id.tv_subscribe)).setTextColor(textColor);
        ((TextView) moreMenuLayout.findViewById(R.id.tv_close_screen)).setTextColor(textColor);
        closeTimeSystemView.setTextColor(textColor);
        closeTime5View.setTextColor(textColor);
        closeTime15View.setTextColor(textColor);
        closeTime30View.setTextColor(textColor);
        closeTimeAlwaysView.setTextColor(textColor);
        moreMenuLayout.findViewById(R.id.line4).setBackgroundColor(lineColor);
        moreMenuLayout.findViewById(R.id.line5).setBackgroundColor(lineColor);
        // Passing false repaints and re-saves the stored choice without calling the host again.
        setCloseScreenTime(mSettingInfo.getCloseScreenTime(), false);
        updateEyeshieldIcon();
    }

    private void setBrightnessCheckbox(boolean isSysBrightness) {
        CheckBox checkBox = findViewById(R.id.cb_sys_brightness);
        checkBox.setChecked(isSysBrightness);
    }

    private TextView autoPageView;
    private TextView eyeshieldView;
    private TextView moreOptionView;
    private ImageView autoVipTipIv;

    /**
     * Codes 0 to 4 select the system, 5, 15, 30 and always buttons, by view id. Any other code
     * leaves every button unselected but is still saved. The host is notified only when isCallback
     * is true.
     */
    private void setCloseScreenTime(int closeScreenTime, boolean isCallback) {
        closeTimeSystemView.setBackgroundResource(normalStrokeRes);
        closeTime5View.setBackgroundResource(normalStrokeRes);
        closeTime15View.setBackgroundResource(normalStrokeRes);
        closeTime30View.setBackgroundResource(normalStrokeRes);
        closeTimeAlwaysView.setBackgroundResource(normalStrokeRes);
        if (closeScreenTime == 0) {
            closeTimeSystemView.setBackgroundResource(selectedStrokeRes);
        } else if (closeScreenTime == 1) {
            closeTime5View.setBackgroundResource(selectedStrokeRes);
        } else if (closeScreenTime == 2) {
            closeTime15View.setBackgroundResource(selectedStrokeRes);
        } else if (closeScreenTime == 3) {
            closeTime30View.setBackgroundResource(selectedStrokeRes);
        } else if (closeScreenTime == 4) {
            closeTimeAlwaysView.setBackgroundResource(selectedStrokeRes);
        }
        mSettingInfo.setCloseScreenTime(closeScreenTime);
        mSettingInfo.save();
        if (isCallback) {
            callback.onCloseScreenTime(closeScreenTime);
        }
    }

    /**
     * Set by applyPanelSkin and applied by applyVipTipIcons to both VIP tip images. It stays 0
     * until a known skin is painted.
     */
    public int vipTipRes = 0;

    /**
     * Paints the option panel: the progress popup, brightness bar, font and line-space controls,
     * and the flip and theme labels. It reads the stored skin without the night override. Skin 4/8
     * keeps the initial section color and skin 5 keeps the initial popup color. The brightness
     * thumb reuses thumbColor from applyToolbarSkin, so that must run first, as applyAllSkin does.
     */
    private void applyPanelSkin() {
        int skin = mSettingInfo.getSkin();
        int popBgColor = -13949405,//进度弹窗底色
                sectionColor = -4115,//区域底色
                lineColor,//间隔线、滑动条底色
                popTextColor,//进度弹窗文字颜色
                textColor,//菜单文字颜色、滑动条进度颜色
                rightArrowRes,//左右菜单功能右侧向右箭头
                lineSpaceSmallRes,//行间距小图标
                lineSpaceMediumRes,//行间距中图标
                lineSpaceLargeRes,//行间距大图标
                fontSizeAddRes,//字体调大图标
                fontSizeDecRes;//字体调小图标

        // roundBgRes, the stroke resources, checkboxSelectorRes and vipTipRes set here are reused
        // by setLineSpaceViewSkin, setFlipMode, setCloseScreenTime and applyVipTipIcons. The
        // final else branch zeroes the colors but leaves those fields at their previous values.
        if (skin == 1) {
            roundBgRes = R.drawable.shape_rect_15_solid_green;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_green;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_green;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_green;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_green;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_green;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_green;
            rightArrowRes = R.drawable.icon_read_menu_more_green;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_green;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_normal;
            popBgColor = -2036269;
            sectionColor = -2036269;
            lineColor = -3155005;
            popTextColor = -11577273;
            fontSizeAddRes = R.drawable.vector_size_add_green;
            fontSizeDecRes = R.drawable.vector_size_dec_green;
            textColor = -14275553;
        } else if (skin == 2 || skin == 7) {
            roundBgRes = R.drawable.shape_rect_15_solid_parchment;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_parchment;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_parchment;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_parchment;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_parchment;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_parchment;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_parchment;
            rightArrowRes = R.drawable.icon_read_menu_more_parchment;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_parchment;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_normal;
            popBgColor = -200232;
            sectionColor = -200232;
            lineColor = -1449782;
            popTextColor = -9347520;
            fontSizeAddRes = R.drawable.vector_size_add_parchment;
            fontSizeDecRes = R.drawable.vector_size_dec_parchment;
            textColor = -12177908;
        } else if (skin == 3) {
            roundBgRes = R.drawable.shape_rect_15_solid_gray;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_gray;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_gray;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_gray;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_gray;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_gray;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_gray;
            rightArrowRes = R.drawable.icon_read_menu_more_gray;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_gray;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_normal;
            popBgColor = -1;
            sectionColor = -1;
            lineColor = -1710619;
            popTextColor = -11184811;
            fontSizeAddRes = R.drawable.vector_size_add_gray;
            fontSizeDecRes = R.drawable.vector_size_dec_gray;
            textColor = -14540254;
        } else if (skin == 4 || skin == 8) {
            roundBgRes = R.drawable.shape_rect_15_solid_pink;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_pink;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_pink;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_pink;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_pink;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_pink;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_pink;
            rightArrowRes = R.drawable.icon_read_menu_more_pink;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_pink;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_normal;
            popBgColor = -4115;
            lineColor = -992810;
            popTextColor = -5085348;
            fontSizeAddRes = R.drawable.vector_size_add_pink;
            fontSizeDecRes = R.drawable.vector_size_dec_pink;
            textColor = -11724253;
        } else if (skin == 5) {
            roundBgRes = R.drawable.shape_rect_15_solid_brown;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_brown;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_brown;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_brown;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_brown;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_brown;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_brown;
            rightArrowRes = R.drawable.icon_read_menu_more_brown;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_brown;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_brown;
            sectionColor = -13949405;
            lineColor = -12897492;
            popTextColor = -5793134;
            fontSizeAddRes = R.drawable.vector_size_add_brown;
            fontSizeDecRes = R.drawable.vector_size_dec_brown;
            textColor = -4937825;
        } else if (skin == 6) {
            roundBgRes = R.drawable.shape_rect_15_solid_night;
            normalStrokeRes = R.drawable.shape_rect_15_stroke_night;
            selectedStrokeRes = R.drawable.shape_rect_15_stroke_selected_night;
            selectedRoundBgRes = R.drawable.shape_rect_15_stroke_solid_night;
            lineSpaceLargeRes = R.drawable.vector_line_space_large_night;
            lineSpaceMediumRes = R.drawable.vector_line_space_medium_night;
            lineSpaceSmallRes = R.drawable.vector_line_space_small_night;
            rightArrowRes = R.drawable.icon_read_menu_more_night;
            checkboxSelectorRes = R.drawable.setting_checkbox_selector_night;
            vipTipRes = R.drawable.icon_read_menu_vip_tip_night;
            popBgColor = -14540254;
            sectionColor = -14540254;
            lineColor = -14013910;
            popTextColor = -12040120;
            fontSizeAddRes = R.drawable.vector_size_add_night;
            fontSizeDecRes = R.drawable.vector_size_dec_night;
            textColor = -9408400;
        } else {
            popBgColor = 0;
            sectionColor = 0;
            lineColor = 0;
            popTextColor = 0;
            fontSizeAddRes = 0;
            fontSizeDecRes = 0;
            textColor = 0;
            lineSpaceLargeRes = 0;
            lineSpaceMediumRes = 0;
            lineSpaceSmallRes = 0;
            rightArrowRes = 0;
        }

        Skin angleSkin = findViewById(R.id.skin_angle);
        Skin plumBlossomSkin = findViewById(R.id.skin_plum_blossom);
        Logger.error("skin", " skin=" + skin);
        // Only skin 6 gets the night variants of the two illustrated swatch icons.
        angleSkin.setIcon(
                skin == 6 ?
                        R.mipmap.skin_angle_menu_circle_logo_night :
                        R.mipmap.skin_angle_menu_circle_logo
        );
        plumBlossomSkin.setIcon(
                skin == 6 ?
                        R.mipmap.skin_plum_blossom_menu_circle_logo_night :
                        R.mipmap.skin_plum_blossom_menu_circle_logo
        );
        // Expects the popup's background to be a GradientDrawable and recolors it in place.
        GradientDrawable popDrawable = (GradientDrawable) progressPopView.getBackground();
        popDrawable.setColor(popBgColor);
        progressChapterNameTv.setTextColor(popTextColor);
        progressChapterTv.setTextColor(popTextColor);
        optionMenuLayout.setBackgroundColor(sectionColor);
        LayerDrawable brightnessProgressDrawable = (LayerDrawable) brightnessSeekBar.getProgressDrawable();
        brightnessProgressDrawable.getDrawable(0).setColorFilter(lineColor, PorterDuff.Mode.SRC);
        brightnessProgressDrawable.getDrawable(1).setColorFilter(textColor, PorterDuff.Mode.SRC);
        brightnessSeekBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        brightnessSeekBar.invalidate();

        ((TextView) optionMenuLayout.findViewById(R.id.tv_brightness)).setTextColor(textColor);
        optionMenuLayout.findViewById(R.id.brightness_line).setBackgroundColor(lineColor);
        ((TextView) optionMenuLayout.findViewById(R.id.system_brightness)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.font_size_title)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.font_size)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.line_space_title)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.tv_theme)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.tv_flip_type)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.flip_cover)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.flip_simulation)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.flip_slide)).setTextColor(textColor);
        ((TextView) optionMenuLayout.findViewById(R.id.flip_scroll)).setTextColor(textColor);
        TextView textView = optionMenuLayout.findViewById(R.id.tv_more_option);
        textView.setTextColor(textColor);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rightArrowRes, 0);
        autoPageView.setTextColor(textColor);
        eyeshieldView.setTextColor(textColor);
        optionMenuLayout.findViewById(R.id.v_bottom_line).setBackgroundColor(lineColor);
        View addFontSizeView = optionMenuLayout.findViewById(R.id.font_size_add);
        ((ImageView) addFontSizeView.findViewById(R.id.iv_size_add)).setImageResource(fontSizeAddRes);
        addFontSizeView.setBackgroundResource(roundBgRes);
        View decFontSizeView = optionMenuLayout.findViewById(R.id.font_size_dec);
        ((ImageView) decFontSizeView.findViewById(R.id.iv_size_dec)).setImageResource(fontSizeDecRes);
        decFontSizeView.setBackgroundResource(roundBgRes);

        fontTypefaceTv.setTextColor(textColor);
        fontTypefaceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rightArrowRes, 0);
        fontTypefaceLayout.setBackgroundResource(roundBgRes);

        ((ImageView) optionMenuLayout.findViewById(R.id.line_space_small).findViewById(R.id.iv_space_small)).setImageResource(lineSpaceSmallRes);
        ((ImageView) optionMenuLayout.findViewById(R.id.line_space_normal).findViewById(R.id.iv_space_medium)).setImageResource(lineSpaceMediumRes);
        ((ImageView) optionMenuLayout.findViewById(R.id.line_space_large).findViewById(R.id.iv_space_large)).setImageResource(lineSpaceLargeRes);
        optionMenuLayout.findViewById(R.id.cb_sys_brightness).setBackgroundResource(checkboxSelectorRes);
        // Re-marks the line-space and flip selections, because their background drawables were
        // just replaced.
        setLineSpaceViewSkin(mSettingInfo.getLineSpace());
        setFlipMode(mSettingInfo.getFlipPageMode(), false);

        applyVipTipIcons();
    }

    /**
     * Returns without change before loadSettings. The icon depends on the stored skin and the
     * eyeshield flag; a skin outside the listed cases yields 0, which removes the end drawable.
     */
    private void updateEyeshieldIcon() {
        if (mSettingInfo == null) {
            return;
        }
        int icon = 0;
        switch (mSettingInfo.getSkin()) {
            case 1:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_green : R.drawable.icon_eyeshield_close_green;
                break;
            case 5:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_brown : R.drawable.icon_eyeshield_close_brown;
                break;
            case 3:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_gray : R.drawable.icon_eyeshield_close_gray;
                break;
            case 4:
            case 8:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_pink : R.drawable.icon_eyeshield_close_pink;
                break;
            case 6:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_night : R.drawable.icon_eyeshield_close_night;
                break;
            case 2:
            case 7:
                icon = mSettingInfo.isOpenEye() ? R.drawable.icon_eyeshield_open_parchment : R.drawable.icon_eyeshield_close_parchment;
                break;
        }
        eyeshieldView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }

    /**
     * The order matters: the toolbar sets thumbColor before the panel reads it, and the panel sets
     * stroke drawables before the more menu re-marks the screen-off choice.
     */
    private void applyAllSkin() {
        applyToolbarSkin();
        applyPanelSkin();
        applyMoreMenuSkin();
    }

    /**
     * Highlights the swatch whose id equals the stored skin and passes the night flag to every
     * swatch. Skin 6 has no swatch here, so in that case none is highlighted.
     */
    public void updateSkinSelection() {
        ((Skin) findViewById(R.id.skin_green)).setSelectState(mSettingInfo.getSkin() == 1, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_parchment)).setSelectState(mSettingInfo.getSkin() == 2, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_gray)).setSelectState(mSettingInfo.getSkin() == 3, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_pink)).setSelectState(mSettingInfo.getSkin() == 4, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_brown)).setSelectState(mSettingInfo.getSkin() == 5, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_angle)).setSelectState(mSettingInfo.getSkin() == 7, mSettingInfo.isNight());
        ((Skin) findViewById(R.id.skin_plum_blossom)).setSelectState(mSettingInfo.getSkin() == 8, mSettingInfo.isNight());
    }

    /**
     * Returns false before loadSettings, when no settings exist yet.
     */
    public boolean isNightMode() {
        if (mSettingInfo == null)
            return false;
        else
            return mSettingInfo.isNight();
    }

    /**
     * In night mode the host gets the night swatch's colors with skin 6 and the parchment flag
     * off, and the stored skin is left alone. Otherwise the skin is resolved, written to the
     * in-memory settings without saving, and sent with the stored colors; the parchment flag is
     * true for skins 2 and 7. Every area is then repainted.
     */
    public void applyNightOrSkin() {
        if (mSettingInfo.isNight()) {
            Skin skin = findViewById(R.id.skin_night);
            callback.onClickSkin(skin.getBgColor(), skin.getTextColor(), skin.getBarBgColor(), false, 6);
            setFloatViewTheme(6);
            openVipCover.setVisibility(VISIBLE);
            widgetExcVipIv.setImageResource(R.drawable.icon_widget_exc_vip_night);
        } else {
            int skin = resolveSkin(mSettingInfo);
            // The inferred skin is kept in memory only. It is saved later by whatever setting
            // change next calls save.
            mSettingInfo.setSkin(skin);
            callback.onClickSkin(mSettingInfo.getBgColor(), mSettingInfo.getTextColor(), mSettingInfo.getBarBgColor(), skin == 2 || skin == 7, skin);
            setFloatViewTheme(skin);
            openVipCover.setVisibility(GONE);
            if (skin == 5) {
                widgetExcVipIv.setImageResource(R.drawable.icon_widget_exc_vip_brown);
            } else {
                widgetExcVipIv.setImageResource(R.drawable.icon_widget_exc_vip_normal);
            }
        }
        applyTopBarSkin();
        applyTtsIcon();
        applyAllSkin();
        applyAutoPageSkin();
    }

    /**
     * Paints the top bar and sets the cover icon and text color fields for the bookmark and
     * download buttons. Night forces the default branch, which also covers skin 6 and any unknown
     * skin. Because those fields change, updateMarkButton and refreshDownloadStatusNow must be
     * called afterwards, as the night toggle handler does.
     */
    private void applyTopBarSkin() {
        int skin = mSettingInfo.getSkin();
        if (mSettingInfo.isNight()) {
            skin = 6;
        }
        int bgColor = -14540254, backRes, optionRes;
        switch (skin) {
            case 1:
                bgColor = -2036269;
                backRes = R.drawable.vector_back_green;
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_green;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_green;
                coverDownloadRes = R.drawable.vector_download_green;
                coverDownloadingRes = R.drawable.vector_downloading_green;
                coverDownloadedRes = R.drawable.vector_downloaded_green;
                optionRes = R.drawable.vector_book_option_green;
                coverTextColor = -14275553;
                coverTextColorAlt = -8221575;
                break;
            case 2:
            case 7:
                bgColor = -200232;
                backRes = R.drawable.vector_back_parchment;
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_yellow;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_yellow;
                coverDownloadRes = R.drawable.vector_download_yellow;
                coverDownloadingRes = R.drawable.vector_downloading_yellow;
                coverDownloadedRes = R.drawable.vector_downloaded_yellow;
                optionRes = R.drawable.vector_book_option_parchment;
                coverTextColor = -12177908;
                coverTextColorAlt = -4806773;
                break;
            case 3:
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_gray;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_gray;
                coverDownloadRes = R.drawable.vector_download_gray;
                coverDownloadingRes = R.drawable.vector_downloading_gray;
                coverDownloadedRes = R.drawable.vector_downloaded_gray;
                coverTextColor = -14540254;
                coverTextColorAlt = -7303024;
                backRes = R.drawable.vector_back_gray;
                optionRes = R.drawable.vector_book_option_gray;
                bgColor = -1;
                break;
            case 4:
            case 8:
                bgColor = -4115;
                backRes = R.drawable.vector_back_pink;
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_pink;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_pink;
                coverDownloadRes = R.drawable.vector_download_pink;
                coverDownloadingRes = R.drawable.vector_downloading_pink;
                coverDownloadedRes = R.drawable.vector_downloaded_pink;
                optionRes = R.drawable.vector_book_option_pink;
                coverTextColor = -11724253;
                coverTextColorAlt = -5864312;
                break;
            case 5:
                bgColor = -13949405;
                backRes = R.drawable.vector_back_brown;
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_brown;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_brown;
                coverDownloadRes = R.drawable.vector_download_brown;
                coverDownloadingRes = R.drawable.vector_downloading_brown;
                coverDownloadedRes = R.drawable.vector_downloaded_brown;
                optionRes = R.drawable.vector_book_option_brown;
                coverTextColor = -5793134;
                coverTextColorAlt = -9871526;
                break;
            default:
                backRes = R.drawable.vector_back_night;
                coverBookmarkAddRes = R.drawable.vector_bookmark_add_night;
                coverBookmarkRemoveRes = R.drawable.vector_bookmark_remove_night;
                coverDownloadRes = R.drawable.vector_download_night;
                coverDownloadingRes = R.drawable.vector_downloading_night;
                coverDownloadedRes = R.drawable.vector_downloaded_night;
                optionRes = R.drawable.vector_book_option_night;
                coverTextColor = -9408400;
                coverTextColorAlt = -12040120;
                break;
        }
        navigationBarView.setBackgroundColor(bgColor);
        backView.setImageResource(backRes);
        bookOptionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, optionRes, 0, 0);
        bookOptionView.setTextColor(coverTextColor);
        bookMarkView.setTextColor(coverTextColor);
        menuTopBg.setBackgroundColor(bgColor);
        statusBarView.setBackgroundColor(bgColor);
    }

    // 加入书架按钮的底色与文字颜色随皮肤变化
    private void applyAutoPageSkin() {
        int skin = mSettingInfo.getSkin();
        if (mSettingInfo.isNight()) {
            skin = 6;
        }
        // The background drawable is recolored in place. Skins outside the listed ones keep
        // whatever colors it already had.
        GradientDrawable background = (GradientDrawable) bookshelfView.getBackground();
        if (skin == 1) {
            background.setColor(getResources().getColor(R.color.color_4f5847));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_E0EDD3));
        } else if (skin == 2 || skin == 7) {
            background.setColor(getResources().getColor(R.color.color_715E40));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_f7ebca));
        } else if (skin == 3) {
            background.setColor(getResources().getColor(R.color.color_555555));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        } else if (skin == 4 || skin == 8) {
            background.setColor(getResources().getColor(R.color.color_b2675c));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_FFEFED));
        } else if (skin == 5) {
            background.setColor(getResources().getColor(R.color.color_A79A92));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_47413e));
        } else if (skin == 6) {
            background.setColor(getResources().getColor(R.color.color_484848));
            bookshelfView.setTextColor(getResources().getColor(R.color.color_222222));
        }
        bookshelfView.setBackground(background);
    }

    /**
     * The flag is not written into the event, so flip-mode and skin changes send the same six
     * fields.
     */
    public void reportReadSettings(boolean isFlipMode) {
        final HashMap<String, String> map = new HashMap<>();

        map.put("fontSize", String.valueOf(mSettingInfo.getFontSize()));
        map.put("lineSpace", String.valueOf(mSettingInfo.getLineSpace()));
        map.put("fullStatus", AppPrefs.isFullScreenRead() ? "1" : "0");
        map.put("closeTime", String.valueOf(mSettingInfo.getCloseScreenTime()));
        map.put("skin", String.valueOf(resolveSkin(mSettingInfo)));
        map.put("flipMode", String.valueOf(mSettingInfo.getFlipPageMode()));

        BiLogManager.getInstance().saveEvent("12-21-25", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
    }

    /**
     * Without a block config the VIP tip is assumed to be required. It is shown only when that
     * holds and the account mode is neither 2 nor 3, and it uses INVISIBLE rather than GONE so the
     * row keeps its layout. A show is reported each time it appears.
     */
    private void updateFlipVipVisibility() {
        BlockConfig blockConfig = AppInfoHolder.getInstance().getBlockConfig();
        boolean normalSlideVip = true;
        if (null != blockConfig) {
            normalSlideVip = AppInfoHolder.getInstance().getBlockConfig().isNormalSlideVip(isVip());
        }
        boolean showVipTip = normalSlideVip;
        showVipTip = showVipTip && AccountState.INSTANCE.getMode() != 3 && AccountState.INSTANCE.getMode() != 2;

        findViewById(R.id.flip_scroll_fl).setVisibility(showVipTip ? VISIBLE : INVISIBLE);
        if (showVipTip) {
            reportAutoPage("show");
        }
    }

    /**
     * Skins 5 and 6 have their own float drawables, and every other value falls back to the
     * defaults. The play icon checks only the state string, not whether the service runs. The
     * cover's night mask is shown only for 6.
     */
    private void setFloatViewTheme(int skin) {
        switch (skin) {
            case 5:
                floatBgRes = R.drawable.bg_a79a92_22dp;
                floatPlayRes = R.drawable.vector_float_play_brown;
                floatPauseRes = R.drawable.vector_float_pause_brown;
                floatCloseRes = R.drawable.vector_float_close_brown;
                break;
            case 6:
                floatBgRes = R.drawable.bg_484848_22dp;
                floatPlayRes = R.drawable.vector_float_play_night;
                floatPauseRes = R.drawable.vector_float_pause_night;
                floatCloseRes = R.drawable.vector_float_close_night;
                break;
            default:
                floatBgRes = R.drawable.bg_555555_22dp;
                floatPlayRes = R.drawable.vector_float_play_white;
                floatPauseRes = R.drawable.vector_float_pause_white;
                floatCloseRes = R.drawable.vector_float_close_white;
                break;
        }
        listenBookCl.setBackground(ContextCompat.getDrawable(activity, floatBgRes));
        if (EvveZaApplication.playState.equals("iflyPlaying")) {
            playIv.setImageResource(floatPauseRes);
        } else {
            playIv.setImageResource(floatPlayRes);
        }
        bookCoverNightMask.setVisibility(skin == 6 ? View.VISIBLE : View.GONE);
        closeIv.setImageResource(floatCloseRes);
    }

    public int switchOffRes = 0;
    public int switchOnRes = 0;

    /**
     * The subscribe switch follows the ReadActivity's auto-buy flag, where 1 means on, and the
     * fullscreen switch follows the saved preference. Only loadSettings passes true, which also
     * pushes the fullscreen state to the host.
     */
    private void setSwitchSkin(boolean initcallBack) {
        if (activity instanceof ReadActivity) {
            boolean isAutoBuy = ((ReadActivity) activity).isAutoBuy() == 1;
            subscribeIv.setImageResource(getSwitchIcon(isAutoBuy));
        }
        if (AppPrefs.isFullScreenRead()) {
            fullScreenIv.setImageResource(getSwitchIcon(true));
            if (initcallBack) callback.changeFullScreenReadState(true);
        } else {
            fullScreenIv.setImageResource(getSwitchIcon(false));
            if (initcallBack) callback.changeFullScreenReadState(false);
        }
    }

    public void setFeeState(int type) {
        if (type == 1) {
            findViewById(R.id.line4).setVisibility(GONE);
            findViewById(R.id.tv_subscribe).setVisibility(GONE);
            subscribeIv.setVisibility(GONE);
        }
    }

    /**
     * Returns 0 until applyMoreMenuSkin has run for a known skin.
     */
    private int getSwitchIcon(boolean isOn) {
        return isOn ? switchOnRes : switchOffRes;
    }

    private void setTopMenuVisibility(boolean isShow) {
        if (menuTopBg != null) {
            menuTopBg.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    private TextView bookshelfView;
    private View statusBarView;
    private View menuTopBg;
    private View menuBottomView;
    private LinearLayout optionMenuLayout;
    private FrameLayout moreMenuFrame;
    private View navigationBarView;
    private LinearLayout brightMenuLayout;
    private LinearLayout fontTypefaceLayout;
    private TextView fontTypefaceTv;
    public boolean hasNavigationBar;
    /**
     * Passed into most analytics events. It stays null until setTrace is called.
     */
    private String trace;
    /**
     * Kept only while the dialog is open; the dismiss listener clears it.
     */
    private FontDialog fontDialog;

    /**
     * One listener dispatches every menu button by view id. Most branches call
     * checkAndShowBaseModeDilog first, and a true result blocks the action.
     */
    private final View.OnClickListener clickListener = view -> {
        int id = view.getId();
        if (id == R.id.back) {
            callback.onClickBack();
        } else if (id == R.id.download_all_book) {
            if (NetworkUtils.isConnected()) {
                // The download starts only when online and the button label is not the fixed
                // completed label. The click event is still logged even offline, unless the host
                // reports status 5.
                if (downloadAllView == null || !"已下载".equals(downloadAllView.getText().toString())) {
                    if (!callback.checkAndShowBaseModeDilog())
                        callback.onClickDownloadBook(isVip());
                }
            } else {
                ToastHelper.show(getContext(), getContext().getString(R.string.http_error), Toast.LENGTH_SHORT);
            }
            HashMap<String, String> map = new HashMap<>();
            if (callback != null && callback.getDownloadTaskStatus() != 5) {
                BookShelfItem readBook = callback.getReadBook();
                if (readBook != null) {
                    map.put("bookId", String.valueOf(readBook.getBookId()));
                }
                BiLogManager.getInstance().saveEvent("12-21-14", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
            }
        } else if (id == R.id.book_option) {
            // ClickThrottle keyed by view id drops repeated taps on share, previous and next.
            if (!ClickThrottle.isRepeatClick(view.getId())) {
                if (callback != null) {
                    if (callback.checkAndShowBaseModeDilog())
                        return;
                }
                callback.share();
                BiLogManager.getInstance().saveEvent("12-21-28", "click", new HashMap<>());
            }
        } else if (id == R.id.book_mark) {
            callback.onClickMark();
            BiLogManager.getInstance().saveEvent("12-21-15", "click", new HashMap<>());
        } else if (id == R.id.chapter) {
            // Hides this view directly instead of calling hideMenu, so closeReadMenu is not sent
            // before the chapter list opens.
            setVisibility(GONE);
            callback.onClickChapter();
            BiLogManager.getInstance().saveEvent("12-21-20", "click", new HashMap<>());
        } else if (id == R.id.night) {
            // Flags the voice-type selection as changed, toggles and saves night mode, and
            // repaints everything. The bookmark and download buttons are repainted last because
            // applyTopBarSkin replaced their drawables.
            VoiceTypeSelection voiceTypeSelection = VoiceTypeSelection.getInstance();
            voiceTypeSelection.setChanged(true);
            mSettingInfo.setNight(!mSettingInfo.isNight());
            mSettingInfo.save();
            applyNightOrSkin();
            updateSkinSelection();
            updateMarkButton();
            refreshDownloadStatusNow();
            final HashMap<String, String> map = new HashMap<>();
            map.put("night", mSettingInfo.isNight() ? "1" : "0");
            map.put("skin", String.valueOf(resolveSkin(mSettingInfo)));
            BiLogManager.getInstance().saveEvent("12-21-21", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
        } else if (id == R.id.option) {
            if (callback != null) {
                callback.showMoreOption();
            }
            hideProgressPop();
            // Switches from the main panel to the option panel and pins the listen button above
            // it. It also hides the top bar and re-checks the scroll VIP tip and the typeface row.
            findViewById(R.id.option_menu).setVisibility(VISIBLE);
            findViewById(R.id.main_menu).setVisibility(GONE);
            updateListenVipVisibility();
            callback.onMenuHeightChange(false, true, false);
            setConstraintBottomToTop(R.id.option_menu);
            setTopMenuVisibility(false);
            updateFlipVipVisibility();
            final HashMap<String, String> map = new HashMap<>();
            map.put("fontSize", "" + mSettingInfo.getFontSize());
            BiLogManager.getInstance().saveEvent("12-21-1", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
            BiLogManager.getInstance().saveEvent("12-21-2", "show", BiLogManager.getInstance().generateData(0, trace, ""));
            int voiceType = VoiceTypeSelection.getInstance().getType();
            final HashMap<String, String> voiceMap = new HashMap<>();
            voiceMap.put("type", "" + voiceType);
            BiLogManager.getInstance().saveEvent("12-69-1", "show", BiLogManager.getInstance().generateDataFromMap(voiceType, trace, voiceMap));
        } else if (id == R.id.tv_auto_page) {
            if (callback == null)
                return;

            // The Boolean tag written in showMenu records whether auto-paging is on, so a true tag
            // makes this tap turn it off.
            Object tag = autoPageView.getTag();
            if (tag != null && tag instanceof Boolean && (Boolean) tag) {
                callback.onAutoPageOff();
                hideMenu();
            } else {
                // 自动翻页点击bi
                BookShelfItem readBook = callback.getReadBook();
                final HashMap<String, String> map = new HashMap<>();
                if (readBook != null)
                    map.put("bookId", readBook.getBookId() + "");
                BiLogManager.getInstance().saveEvent("12-53-1", "click", BiLogManager.getInstance().generateDataFromMap(readBook != null ? readBook.getBookId() : 0, trace, map));

                if (callback.checkAndShowBaseModeDilog())
                    return;

                // Members and holders of the auto-page privilege start it at once. Others, when
                // online, get the coin-unlock dialog if an exchange offer is cached, or the
                // recharge page with pay entry 4, which makes buySucceed mark auto-page as
                // pending.
                if (AppPrefs.isVipValid() || AppHelper.hasAutoPagePrivilege()) {
                    if (callback != null) {
                        callback.onAutoPageOn();
                        hideMenu();
                    }
                } else {
                    if (NetworkUtils.isConnected()) {
                        CoinExcChangeBean coinExchangeBean = AppInfoHolder.getInstance().getCoinExchangeBean();
                        if (coinExchangeBean != null && coinExchangeBean.getExchangeAutoPaging() != null) {
                            showUnlockAutoPageDialog(coinExchangeBean.getExchangeAutoPaging());
                        } else {
                            ChapterApi.instance().startRechargeWebView(getContext(), 4, "购买会员", ActionUrl.URL_AD_VIP_WITH_CALLBACK, this, "12-1-7");
                        }
                    } else {
                        ToastHelper.show(view.getContext(), view.getContext().getString(R.string.http_error), Toast.LENGTH_SHORT);
                    }
                }
            }
        } else if (id == R.id.tv_eyeshield) {
            if (callback != null && mSettingInfo != null) {
                // The host receives the new value before the stored flag is toggled. The event
                // sends "2" for on and "1" for off.
                callback.onClickEyeshield(!mSettingInfo.isOpenEye());
                mSettingInfo.setOpenEye(!mSettingInfo.isOpenEye());
                updateEyeshieldIcon();
                mSettingInfo.save();
                final HashMap<String, String> map = new HashMap<>();
                map.put("isopen", mSettingInfo.isOpenEye() ? "2" : "1");
                BiLogManager.getInstance().saveEvent("12-21-30", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
            }
        } else if (id == R.id.tv_more_option) {
            BiLogManager.getInstance().saveEvent("12-21-2", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            // Hides both other panels, shows the more panel, pins the listen button above it, and
            // refreshes the switch icons without notifying the host.
            findViewById(R.id.main_menu).setVisibility(GONE);
            findViewById(R.id.option_menu).setVisibility(GONE);
            findViewById(R.id.more_option_menu).setVisibility(VISIBLE);
            callback.showMoreOption();
            callback.onMenuHeightChange(false, false, true);
            setConstraintBottomToTop(R.id.more_option_menu);
            BiLogManager.getInstance().saveEvent("9-1-1", "show", BiLogManager.getInstance().generateData(1, "", ""));
            setSwitchSkin(false);
        } else if (id == R.id.iv_menu_back) {
            // Returns the layout to the main panel before hiding, so the next showMenu starts
            // there.
            findViewById(R.id.main_menu).setVisibility(VISIBLE);
            findViewById(R.id.option_menu).setVisibility(GONE);
            findViewById(R.id.more_option_menu).setVisibility(GONE);
            setVisibility(GONE);
            callback.closeMoreOption();
            callback.onMenuHeightChange(false, false, false);
        } else if (id == R.id.tv_close_time_system) {
            BiLogManager.getInstance().saveEvent("12-21-3", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            // Codes 0 to 4 are stored for the five buttons, and the 9-1-1 report uses those codes
            // plus one.
            setCloseScreenTime(0, true);
            reportCloseScreenEvent(1);
        } else if (id == R.id.tv_close_time_5) {
            BiLogManager.getInstance().saveEvent("12-21-4", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            setCloseScreenTime(1, true);
            reportCloseScreenEvent(2);
        } else if (id == R.id.tv_close_time_15) {
            BiLogManager.getInstance().saveEvent("12-21-5", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            setCloseScreenTime(2, true);
            reportCloseScreenEvent(3);
        } else if (id == R.id.tv_close_time_30) {
            BiLogManager.getInstance().saveEvent("12-21-6", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            setCloseScreenTime(3, true);
            reportCloseScreenEvent(4);
        } else if (id == R.id.tv_close_time_always) {
            BiLogManager.getInstance().saveEvent("12-21-7", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            setCloseScreenTime(4, true);
            reportCloseScreenEvent(5);
        } else if (id == R.id.tv_bookshelf) {
            if (callback != null) {
                if (!callback.checkAndShowBaseModeDilog()) {
                    callback.onClickAddBookShelf();
                }
            }
            BiLogManager.getInstance().saveEvent("12-21-16", "click", new HashMap<>());
        } else if (id == R.id.iv_widget_exc_vip) {
            if (callback != null) {
                if (!callback.checkAndShowBaseModeDilog()) {
                    callback.onClickExcVip();
                }
            }
            BiLogManager.getInstance().saveEvent("12-56-1", "click", new HashMap<>());
            hideMenu();
        } else if (id == R.id.iv_fullscreen_control) {
            // The preference is flipped first and the host is told the new state; the switch icon
            // then matches.
            if (AppPrefs.isFullScreenRead()) {
                AppPrefs.updateFullScreenRead(false);
                callback.changeFullScreenReadState(false);
                fullScreenIv.setImageResource(getSwitchIcon(false));
                BiLogManager.getInstance().saveEvent("12-21-11", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            } else {
                AppPrefs.updateFullScreenRead(true);
                callback.changeFullScreenReadState(true);
                fullScreenIv.setImageResource(getSwitchIcon(true));
                BiLogManager.getInstance().saveEvent("12-21-10", "click", BiLogManager.getInstance().generateData(0, trace, ""));
            }
        } else if (id == R.id.iv_subscribe_control) {
            if (callback != null) {
                if (callback.checkAndShowBaseModeDilog()) {
                    return;
                }
            }
            // Auto-buy lives on the ReadActivity. This branch only flips it and the switch icon,
            // and does nothing for other hosts.
            if (activity instanceof ReadActivity) {
                boolean isAutoBuy = ((ReadActivity) activity).isAutoBuy() == 1;
                if (isAutoBuy) {
                    subscribeIv.setImageResource(getSwitchIcon(false));
                    ((ReadActivity) activity).setIsAutoBuy(0);
                    BiLogManager.getInstance().saveEvent("12-21-13", "click", BiLogManager.getInstance().generateData(0, trace, ""));
                } else {
                    subscribeIv.setImageResource(getSwitchIcon(true));
                    ((ReadActivity) activity).setIsAutoBuy(1);
                    BiLogManager.getInstance().saveEvent("12-21-12", "click", BiLogManager.getInstance().generateData(0, trace, ""));
                }
            }
        } else if (id == R.id.pre_chapter) {
            if (!ClickThrottle.isRepeatClick(view.getId())) {
                skipChapter(false);
            }
        } else if (id == R.id.next_chapter) {
            if (!ClickThrottle.isRepeatClick(view.getId())) {
                skipChapter(true);
            }
        } else if (id == R.id.flip_cover) {
            // The first three flip modes need no membership. Each saves, notifies the host and
            // sends a settings report.
            setFlipMode(1, true);
            reportReadSettings(true);
        } else if (id == R.id.flip_simulation) {
            setFlipMode(2, true);
            reportReadSettings(true);
        } else if (id == R.id.flip_slide) {
            setFlipMode(3, true);
            reportReadSettings(true);
        } else if (id == R.id.flip_scroll) {
            if (callback != null) {
                if (callback.checkAndShowBaseModeDilog()) {
                    return;
                }
            }
            // 判断vip
            if (isVip()) {
                setFlipMode(4, true);
            } else {
                if (NetworkUtils.isConnected()) {
                    ChapterApi.instance().startRechargeWebView(getContext(), 1, "购买会员", ActionUrl.URL_AD_VIP_WITH_CALLBACK, this, "12-1-7");
                } else {
                    ToastHelper.show(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT);
                    return;
                }
            }
            reportAutoPage("click");
            reportReadSettings(true);
        } else if (id == R.id.font_size_add) {
            setFontSize(true);
            final HashMap<String, String> map = new HashMap<>();
            map.put("type", "1");
            BiLogManager.getInstance().saveEvent("12-21-24", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
        } else if (id == R.id.font_size_dec) {
            setFontSize(false);
            final HashMap<String, String> map = new HashMap<>();
            map.put("type", "0");
            BiLogManager.getInstance().saveEvent("12-21-24", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
        } else if (id == R.id.font_size_typeface) {
            // isFastClick stops a double tap from opening two dialogs. The option panel's height
            // is passed to the dialog as an argument.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            fontDialog = new FontDialog();
            Bundle args = new Bundle();
            args.putString("font_trace", trace);
            args.putInt("font_height", findViewById(R.id.option_menu).getHeight());
            fontDialog.setArguments(args);
            fontDialog.setOnDismissListener((onDismiss) -> fontDialog = null)
                    .show(activity.getSupportFragmentManager(), "FontDialog");
            int voiceType = VoiceTypeSelection.getInstance().getType();
            final HashMap<String, String> voiceMap = new HashMap<>();
            voiceMap.put("type", "" + voiceType);
            BiLogManager.getInstance().saveEvent("12-69-1", "click", BiLogManager.getInstance().generateDataFromMap(voiceType, trace, voiceMap));
        } else if (id == R.id.line_space_small) {
            // Only the three literal values 0.8, 1.2 and 1.4 are used, because
            // setLineSpaceViewSkin matches them by exact float equality.
            setLineSpace(0.8F);
            setLineSpaceViewSkin(0.8F);
        } else if (id == R.id.line_space_normal) {
            setLineSpace(1.2F);
            setLineSpaceViewSkin(1.2F);
        } else if (id == R.id.line_space_large) {
            setLineSpace(1.4F);
            setLineSpaceViewSkin(1.4F);
        } else if (id == R.id.cb_sys_brightness || id == R.id.system_brightness) {
            // Tapping either the checkbox or its label toggles system brightness, applies it, and
            // saves.
            mSettingInfo.setSystemBrightness(!mSettingInfo.isSystemBrightness());
            setBrightness(mSettingInfo.getBrightness());
            mSettingInfo.save();
            final HashMap<String, String> map = new HashMap<>();
            map.put("status", mSettingInfo.isSystemBrightness() ? "1" : "0");
            BiLogManager.getInstance().saveEvent("12-21-23", "click", BiLogManager.getInstance().generateDataFromMap(0, "", map));
        } else if (id == R.id.listen_book_iv) {
            if (callback != null) {
                if (!callback.checkAndShowBaseModeDilog()) {
                    callback.onClickListenBook();
                }
            }
            BiLogManager.getInstance().saveEvent("12-20-1", "click", new HashMap<>());
        }
    };

    /**
     * For the chapter bar, the popup follows only user drags. The previous button is enabled at
     * any index but 0, and the next button's state is changed only for full-flag books, where it
     * is disabled on the last index. For brightness, changes made in code are ignored, so
     * showMenu's setProgress neither turns off system mode nor saves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.read_progress) {
            if (fromUser) {
                updateChapterPop(progress);
            }
            preChapterView.setEnabled(seekBar.getProgress() != 0);
            if (isFullFlagBook())
                nextChapterView.setEnabled(seekBar.getProgress() != getChapterCount() - 1);
        } else if (seekBar.getId() == R.id.brightness_progress) {
            if (!fromUser)
                return;
            // Dragging the slider always leaves system brightness mode, then applies and saves the
            // raw value.
            mSettingInfo.setSystemBrightness(false);
            setBrightness(progress);
            mSettingInfo.setBrightness(progress);
            mSettingInfo.save();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.read_progress) {
            updateChapterPop(seekBar.getProgress());
            BiLogManager.getInstance().saveEvent("12-21-19", "click", new HashMap<>());
        } else if (seekBar.getId() == R.id.brightness_progress) {
            BiLogManager.getInstance().saveEvent("12-21-22", "click", new HashMap<>());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Opens the chapter whose id updateChapterPop stored in the popup tag. A tag that cannot
        // be parsed is swallowed and no chapter opens. The popup hides two seconds after release
        // either way.
        if (seekBar.getId() == R.id.read_progress) {
            Object tag = progressPopView.getTag();
            if (tag != null) {
                if (callback != null) {
                    String s = tag.toString();
                    int chapterId = 0;
                    try {
                        if (seekBar.getId() == R.id.read_progress) {
                            preChapterView.setEnabled(seekBar.getProgress() != 0);
                            if (isFullFlagBook())
                                nextChapterView.setEnabled(seekBar.getProgress() != getChapterCount() - 1);
                        }
                        chapterId = Integer.parseInt(s);
                        callback.onOpenChapter(chapterId);
                    } catch (Exception ignored) {
                    }
                }
            }
            handler.removeMessages(MSG_HIDE_PROGRESS_POP);
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_POP, 2000);
        }
    }

    /**
     * Resets all three line-space buttons, then highlights the match. Any value other than 0.8 or
     * 1.2 highlights the large button.
     */
    private void setLineSpaceViewSkin(float lineSpace) {
        findViewById(R.id.line_space_small).setBackgroundResource(roundBgRes);
        findViewById(R.id.line_space_normal).setBackgroundResource(roundBgRes);
        findViewById(R.id.line_space_large).setBackgroundResource(roundBgRes);
        if (lineSpace == 0.8F) {
            findViewById(R.id.line_space_small).setBackgroundResource(selectedRoundBgRes);
        } else if (lineSpace == 1.2F) {
            findViewById(R.id.line_space_normal).setBackgroundResource(selectedRoundBgRes);
        } else {
            findViewById(R.id.line_space_large).setBackgroundResource(selectedRoundBgRes);
        }
    }

    /**
     * Steps the size by one within 12 to 40; for example, pressing increase at 40 keeps 40. The
     * result is saved and shown even when unchanged, and then sent to the host.
     */
    private void setFontSize(boolean isIncrease) {
        int fontSize = mSettingInfo.getFontSize();
        if (isIncrease && fontSize < 40) {
            fontSize++;
        }
        if (!isIncrease && fontSize > 12) {
            fontSize--;
        }
        mSettingInfo.setFontSize(fontSize);
        mSettingInfo.save();
        ((TextView) findViewById(R.id.font_size)).setText(fontSize + "");
        setFontSize(fontSize);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endlessly repeating cover animation once the view leaves its window.
        if (coverRotateAnimator != null) {
            coverRotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The host re-lays out the page with the new spacing before the value is saved.
     */
    private void setLineSpace(float lineSpace) {
        callback.onClickLine(lineSpace);
        mSettingInfo.setLineSpace(lineSpace);
        mSettingInfo.save();
    }

    private void setFontSize(int fontSize) {
        callback.onClickFont(fontSize);
    }

    /**
     * Returns the default system-font label when the list is null, empty or has no match. If
     * several entries share the type, the last one wins.
     */
    private String getFontName(int fontType) {
        List<VoiceTypeItem> fontList = VoiceTypeData.getInstance().getList();
        String fontName = "系统字体";
        if (fontList != null && fontList.size() != 0) {
            for (int i = 0; i < fontList.size(); i++) {
                if (fontList.get(i).type == fontType) {
                    fontName = fontList.get(i).name;
                }
            }
        }
        return fontName;
    }

    /**
     * Resets all four flip buttons, then highlights modes 1 to 4; any other mode highlights none.
     * Only with isCallback is the mode saved and sent to the host.
     */
    public void setFlipMode(int flipMode, boolean isCallback) {
        View flipCover = findViewById(R.id.flip_cover);
        flipCover.setBackgroundResource(normalStrokeRes);
        View flipSimulation = findViewById(R.id.flip_simulation);
        flipSimulation.setBackgroundResource(normalStrokeRes);
        View flipSlide = findViewById(R.id.flip_slide);
        flipSlide.setBackgroundResource(normalStrokeRes);

        View flipScroll = findViewById(R.id.flip_scroll);
        flipScroll.setBackgroundResource(normalStrokeRes);
        if (flipMode == 1) {
            flipCover.setBackgroundResource(selectedStrokeRes);
        } else if (flipMode == 2) {
            flipSimulation.setBackgroundResource(selectedStrokeRes);
        } else if (flipMode == 3) {
            flipSlide.setBackgroundResource(selectedStrokeRes);
        } else if (flipMode == 4) {
            flipScroll.setBackgroundResource(selectedStrokeRes);
        }
        if (isCallback) {
            setFlipPageMode(flipMode);
        }
    }

    private void reportCloseScreenEvent(int event) {
        BiLogManager.getInstance().saveEvent("9-1-1", "click", BiLogManager.getInstance().generateData(event, "", ""));
    }

    /**
     * Pay entry 4 comes from the auto-page purchase paths, so the flag asks onVipChange to turn
     * auto-paging on once membership is confirmed.
     */
    @Override
    public void buySucceed(int payEntry) {
        callback.onBuyVipSucceed();
        if (payEntry == 4) {
            pendingAutoPageOn = true;
        }
    }

    private boolean pendingAutoPageOn = false;

    // 开通会员后刷新角标，并打开购买前请求的自动翻页
    public void onVipChange() {
        if (isVip() || AppHelper.hasAutoPagePrivilege()) {
            applyVipTipIcons();
            if (pendingAutoPageOn) {
                if (callback != null) {
                    callback.onAutoPageOn();
                    hideMenu();
                    pendingAutoPageOn = false;
                }
            }
        }
    }

    private void hideWidgetExcVip() {
        widgetExcVipIv.setVisibility(GONE);
    }

    public void refreshSnippetStatus() {
    }

    /**
     * setProgress triggers onProgressChanged with fromUser false, which updates the chapter
     * buttons without showing the popup.
     */
    public void setCurChapterIndex(int curChapterIndex) {
        if (readProgressSeekBar != null) {
            readProgressSeekBar.setProgress(curChapterIndex);
        }
    }

    // 更新最大进度
    public void updateMaxProgress() {
        if (readProgressSeekBar != null) {
            readProgressSeekBar.setMax(callback.getReadBookChapterCount() - 1);
            readProgressSeekBar.setEnabled(true);
        }
    }

    public void showListenBookIcon() {
        listenBookIv.setVisibility(VISIBLE);
        BiLogManager.getInstance().saveEvent("12-20-1", "show", new HashMap<>());
    }

    /**
     * Hides only the floating player; playback and the saved float preference are left unchanged.
     */
    public void hideListenBookFloat() {
        ViewGroup floatView = listenBookCl;
        if (floatView != null) {
            floatView.setVisibility(GONE);
            new StringBuilder()
                    .append("点击播放按钮 == ReadMenu 关闭菜单听书悬浮窗 == ")
                    .append(listenBookCl.getVisibility() == GONE).toString();
        }
    }

    /**
     * Does nothing while the menu is already shown. Otherwise it lays out the auto-page row, shows
     * the main panel, and refreshes the swatches, chapter bar, brightness, line space, font size
     * and bookmark button. It also decides on the bookshelf prompt, reports what is shown, and
     * rotates the VIP banner.
     */
    public void showMenu(boolean isAutoPaging) {
        if (!isShown()) {
            if (AccountState.INSTANCE.getMode() != 2) {
                if (!autoPageTagVisible) {
                    autoPageView.setVisibility(GONE);
                    autoVipTipIv.setVisibility(GONE);
                    ((RelativeLayout.LayoutParams) eyeshieldView.getLayoutParams()).leftMargin = AppHelper.dpToPx(50.0F);
                    ((RelativeLayout.LayoutParams) moreOptionView.getLayoutParams()).rightMargin = AppHelper.dpToPx(50.0F);
                } else {
                    autoPageView.setVisibility(VISIBLE);
                    autoVipTipIv.setVisibility(VISIBLE);
                    autoPageView.setText(isAutoPaging ? "退出自动翻页" : "自动翻页");
                    // The tag records the state for the auto-page click handler to read back.
                    autoPageView.setTag(isAutoPaging);
                    ((RelativeLayout.LayoutParams) eyeshieldView.getLayoutParams()).leftMargin = AppHelper.dpToPx(10.0F);
                    ((RelativeLayout.LayoutParams) moreOptionView.getLayoutParams()).rightMargin = AppHelper.dpToPx(10.0F);
                    BiLogManager.getInstance().saveEvent("12-21-31", "show", BiLogManager.getInstance().generateData(callback.getReadBook().getBookId(), trace, ""));
                }
            }
            setVisibility(View.VISIBLE);
            setConstraintBottomToTop(R.id.ll_menu_bottom);
            setTopMenuVisibility(true);
            if (activity instanceof ReadActivity) {
                BiLogManager.getInstance().saveEvent("12-2-1", "show", BiLogManager.getInstance().generateData(callback.getReadBook().getBookId(), trace, ""));
                // 更多信息：字号
                final HashMap<String, String> map = new HashMap<>();
                map.put("fontSize", "" + mSettingInfo.getFontSize());
                BiLogManager.getInstance().saveEvent("12-21-1", "show", BiLogManager.getInstance().generateDataFromMap(callback.getReadBook().getBookId(), trace, map));
            }
            if (callback != null) {
                // The add-to-bookshelf prompt needs a mode other than 2 or 3, a book not on the
                // shelf, and fewer than 5 valid chapters. In every other case the exchange widget
                // is hidden as well.
                if (AccountState.INSTANCE.getMode() != 3 && AccountState.INSTANCE.getMode() != 2 && !callback.isInBookShelf() && callback.getValidChapterNum() < 5) {
                    // 没有被收藏
                    bookshelfView.setVisibility(View.VISIBLE);
                    BiLogManager.getInstance().saveEvent("12-21-16", "show", new HashMap<>());
                } else {
                    bookshelfView.setVisibility(View.GONE);
                    hideWidgetExcVip();
                }
            }

            callback.showReadMenu();
            findViewById(R.id.main_menu).setVisibility(VISIBLE);
            findViewById(R.id.brightness_menu).setVisibility(GONE);
            findViewById(R.id.option_menu).setVisibility(GONE);
            callback.onMenuHeightChange(true, false, false);

            updateSkinSelection();
            // The max and position are reloaded on every open, because the chapter count and
            // reading position may have changed since the last one.
            readProgressSeekBar.setMax(callback.getReadBookChapterCount() - 1);
            readProgressSeekBar.setProgress(callback.getReadProgress());
            if (mSettingInfo != null) {
                ((SeekBar) findViewById(R.id.brightness_progress)).setProgress(mSettingInfo.getBrightness());
                setLineSpaceViewSkin(mSettingInfo.getLineSpace());
                ((TextView) findViewById(R.id.font_size)).setText("" + mSettingInfo.getFontSize());
            }
            updateMarkButton();
            if (!callback.isMark())
                BiLogManager.getInstance().saveEvent("12-21-15", "show", new HashMap<>());
            if (downloadAllView.getVisibility() == VISIBLE) {
                HashMap<String, String> map = new HashMap<>();

                if (callback != null) {
                    BookShelfItem readBook = callback.getReadBook();
                    if (readBook != null) {
                        map.put("bookId", String.valueOf(readBook.getBookId()));
                    }
                    // Download status 0 is reported as "0", status 5 as "2", and any other status
                    // as "1".
                    if (callback.getDownloadTaskStatus() == 0) {
                        map.put("status", "0");
                    } else if (callback.getDownloadTaskStatus() == 5) {
                        map.put("status", "2");
                    } else {
                        map.put("status", "1");
                    }
                }
                BiLogManager.getInstance().saveEvent("12-21-14", "show", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
            }

            showVipBanner();
        }
    }

    private void reportVipClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", String.valueOf(vipIndex));
        BiLogManager.getInstance().saveEvent("12-21-27", "click", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
    }

    private void reportVipShow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("index", String.valueOf(vipIndex));
        BiLogManager.getInstance().saveEvent("12-21-27", "show", BiLogManager.getInstance().generateDataFromMap(0, trace, map));
    }

    /**
     * The banner appears only for non-members when the block config allows it (it is allowed by
     * default), the list is non-empty and the mode is not 2. The saved cursor picks the item, and
     * an out-of-range cursor falls back to 0. The next cursor, (index + 1) mod size, is saved, so
     * with 3 items cursor 2 shows item 2 and saves 0.
     */
    private void showVipBanner() {
        boolean isVipSetting = true;
        BlockConfig blockConfig = AppInfoHolder.getInstance().getBlockConfig();
        if (null != blockConfig) {
            isVipSetting = AppInfoHolder.getInstance().getBlockConfig().isNormalReadVip(isVip());
        }
        if (!isVip() && isVipSetting) {
            if (readShowVipAds != null && readShowVipAds.size() != 0 && AccountState.INSTANCE.getMode() != 2) {
                listenBookLine.setVisibility(VISIBLE);
                openVipContainer.setVisibility(VISIBLE);
                vipIndex = AppPrefs.getReadVipCursor();
                if (vipIndex < 0 || vipIndex >= readShowVipAds.size()) {
                    vipIndex = 0;
                }
                VipItem item = readShowVipAds.get(vipIndex);
                ImageLoader.loadImage(getContext(), item.imageUrl, openVipIv);
                // The lambda captures this item, so a click opens the payment for the banner on
                // screen.
                openVipContainer.setOnClickListener(v -> onVipItemClick(item, v));
                AppPrefs.saveReadVipCursor((vipIndex + 1) % readShowVipAds.size());
                reportBannerShow();
                reportVipShow();
                return;
            }
        }
        listenBookLine.setVisibility(GONE);
        openVipContainer.setVisibility(GONE);
    }

    private void reportBannerShow() {
        BiLogManager.getInstance().saveEvent("12-21-26", "show", BiLogManager.getInstance().generateData(0, trace, ""));
    }

    /**
     * Applies the skin's tip drawable to both the scroll-flip and auto-page VIP markers.
     */
    private void applyVipTipIcons() {
        ((ImageView) findViewById(R.id.iv_flip_scroll_vip)).setImageResource(vipTipRes);
        autoVipTipIv.setImageResource(vipTipRes);
    }

    /**
     * The base-mode dialog and the offline toast both block the payment launch. The current
     * vipIndex is sent along with the pay entry.
     */
    private void onVipItemClick(VipItem item, View v) {
        if (!callback.checkAndShowBaseModeDilog()) {
            if (!NetworkUtils.isConnected()) {
                ToastHelper.show(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT);
                return;
            }
            callback.launchOpenVip(item.payEntry, vipIndex);
            reportVipClick();
        }
    }

    private void reportAutoPage(String btnName) {
        final HashMap<String, String> map = new HashMap<>();
        BiLogManager.getInstance().saveEvent("12-1-7", btnName, BiLogManager.getInstance().generateDataFromMap(0, "", map));
    }

    /**
     * Acts only while shown. It resets the layout to the main panel, hides the bookshelf and
     * exchange prompts, and tells the host the menu, the more panel and the height change are all
     * closed.
     */
    public void hideMenu() {
        if (isShown()) {
            findViewById(R.id.main_menu).setVisibility(VISIBLE);
            findViewById(R.id.option_menu).setVisibility(GONE);
            findViewById(R.id.more_option_menu).setVisibility(GONE);
            bookshelfView.setVisibility(GONE);
            widgetExcVipIv.setVisibility(GONE);
            setVisibility(GONE);
            if (callback != null) {
                callback.closeReadMenu();
                callback.closeMoreOption();
                callback.onMenuHeightChange(false, false, false);
            }
        }
    }

    /**
     * Resets and hides like hideMenu, but does so even when not shown. It leaves the bookshelf and
     * exchange prompts alone and does not call closeReadMenu.
     */
    public void hideMenuLayouts() {
        findViewById(R.id.main_menu).setVisibility(VISIBLE);
        findViewById(R.id.option_menu).setVisibility(GONE);
        findViewById(R.id.more_option_menu).setVisibility(GONE);
        this.setVisibility(GONE);
        callback.closeMoreOption();
        this.callback.onMenuHeightChange(false, false, false);
    }

    // 旧版本未记录皮肤时，按背景色推断皮肤
    private int resolveSkin(ReadSettingInfo readSettingInfo) {
        if (readSettingInfo.getSkin() != 0) {
            return readSettingInfo.getSkin();
        }
        if (readSettingInfo.getBgColor() == 0) {
            return 2;
        } else if (readSettingInfo.getBgColor() == -3216685) {
            return 1;
        } else if (readSettingInfo.getBgColor() == -2899292) {
            return 2;
        } else if (readSettingInfo.getBgColor() == -657931) {
            return 3;
        } else if (readSettingInfo.getBgColor() == -728601) {
            return 4;
        } else if (readSettingInfo.getBgColor() == -13028303) {
            return 5;
        }
        return 6;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    /**
     * Offers the auto-page unlock for the offer's coin price, and marks whether login is required
     * when its needLogin flag is 1. Buying membership opens the recharge page with pay entry 4.
     * Exchanging coins calls the API, and the results are posted to the view's UI thread.
     */
    private void showUnlockAutoPageDialog(CoinExcChangeBean.ExchangeVolPagingBean exchangePaging) {

        if (exchangePaging == null) return;

        UnlockAutoPageDlg unlockAutoPageDlg = UnlockAutoPageDlg.newInstance(String.valueOf(exchangePaging.getCoins()), exchangePaging.getNeedLogin() == 1);

        unlockAutoPageDlg.setListener(new UnlockAutoPageDlg.OnUnlockListener() {
            @Override
            public void onClickBuyVip() {
                // 跳转开通会员
                ChapterApi.instance().startRechargeWebView(getContext(), 4, "购买会员", ActionUrl.URL_AD_VIP_WITH_CALLBACK, ReadMenu.this, "12-1-7");
            }

            @Override
            public void onClickCoinExc() {
                // The coins buy the auto-page privilege through the coin exchange (source 7).
                UserApi.instance().exchangeVip(getContext(), exchangePaging.getId(), 0, "7", new ApiListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        post(() -> ToastHelper.show(EvveZaApplication.getContext(), msg, Toast.LENGTH_SHORT));
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        post(() -> {
                            // A nonzero response code shows the server message and leaves the
                            // dialog open.
                            if (response.getCode() != 0) {
                                ToastHelper.show(EvveZaApplication.getContext(), response.getMsg(), Toast.LENGTH_SHORT);
                                return;
                            }
                            ToastHelper.show(EvveZaApplication.getContext(), "兑换成功", Toast.LENGTH_SHORT);
                            unlockAutoPageDlg.dismissDialog();
                            // A successful exchange records the privilege, turns auto-paging on,
                            // closes the menu, and asks the server for fresh VIP information for
                            // the current book.
                            AppHelper.onAutoPageExchanged();
                            // 直接打开
                            if (callback != null) {
                                callback.onAutoPageOn();
                                hideMenu();
                            }
                            UserApi.instance().getUserVipInfo(EvveZaApplication.getContext(), callback.getReadBook().getBookId(), null);
                            BiLogManager.getInstance().saveEvent("12-64-4", "click", new HashMap<>());
                        });
                    }
                });
            }

            @Override
            public void onLogin(String trace) {
                if (callback != null) {
                    callback.onLogin(trace);
                }
            }
        });
        unlockAutoPageDlg.show(activity.getSupportFragmentManager(), "UnlockAutoPageDlg");
    }

    /**
     * Also resets the download button to the skin's default color and icon, so status-specific
     * styling stays lost until refreshDownloadStatusNow runs.
     */
    public void updateMarkButton() {
        if (callback.isMark()) {
            bookMarkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverBookmarkRemoveRes, 0, 0);
            bookMarkView.setText("取消书签");
        } else {
            bookMarkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverBookmarkAddRes, 0, 0);
            bookMarkView.setText("添加书签");
        }
        downloadAllView.setTextColor(coverTextColor);//沿用菜单的字体，图标
        downloadAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, coverDownloadRes, 0, 0);
    }

    /**
     * Saves mode 1 and notifies the host, but leaves the flip button highlights as they were.
     */
    public void resetFlipModeIfNoVip() {
        if (mSettingInfo != null && mSettingInfo.getFlipPageMode() == 4 && !isVip()) {
            setFlipPageMode(1);
        }
    }

    /**
     * Returns true only in mode 4 when a block config exists and says this user's membership does
     * not satisfy the scroll requirement. A missing config counts as unlocked.
     */
    public boolean isFlipSlideLocked() {
        if (mSettingInfo != null && mSettingInfo.getFlipPageMode() == 4) {
            BlockConfig blockConfig = AppInfoHolder.getInstance().getBlockConfig();
            if (null == blockConfig) {
                return false;
            }
            return !AppInfoHolder.getInstance().getBlockConfig().isNormalSlideVip(isVip());
        } else {
            return false;
        }
    }

    public boolean isVip() {
        return AppPrefs.isVipValid();
    }

    /**
     * The spacer is 60dp only when the device has a navigation bar and reading is fullscreen;
     * every other case uses 20dp.
     */
    public void adjustNavigationBarHeight(boolean isFullScreen) {
        if (navigationBarView != null) {
            ViewGroup.LayoutParams params = navigationBarView.getLayoutParams();
            if (hasNavigationBar) {
                if (isFullScreen) {
                    params.height = AppHelper.dip2px(EvveZaApplication.getContext(), 60.0F);
                } else {
                    params.height = AppHelper.dip2px(EvveZaApplication.getContext(), 20.0F);
                }
            } else {
                params.height = AppHelper.dip2px(EvveZaApplication.getContext(), 20.0F);
            }
            navigationBarView.setLayoutParams(params);
        }
    }

    /**
     * When neither membership nor the auto-page privilege remains, the host is told to stop
     * auto-paging and the menu closes.
     */
    public void onVipExpired() {
        if ((AppPrefs.isVipValid() || AppHelper.hasAutoPagePrivilege()) == false) {
            if (callback != null) {
                callback.onAutoPageOffForVipExpire();
                hideMenu();
            }
        }
    }

    /**
     * Shows the banner right away only while the container is hidden. If it is already visible,
     * the new list takes effect at the next showMenu.
     */
    public void setReadShowVipList(List<VipItem> infoList) {
        this.readShowVipAds = infoList;
        if (openVipContainer != null && openVipContainer.getVisibility() != VISIBLE) {
            showVipBanner();
        }
    }
}
