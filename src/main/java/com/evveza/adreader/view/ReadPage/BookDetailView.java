/*
 * Renders a book's detail page inside the reader, themed to match the current reading background,
 * and reports show and click events through BiLogManager. A host first calls setBookInfo to set
 * the trace id and request parameters, then configure to pick colors. When the view is made
 * visible, setVisibility calls loadDetail, and the presenter answers through loadDetailSuccess or
 * loadErrorPage. loadDetailSuccess stores the result and binds it on the UI thread with
 * bindBookDetail, which fills the text, rank, tag and intro views. A CountDownTimer hides the tip
 * view after five seconds, and a Handler hides the listen icon three seconds after bringToFront or
 * scheduleHide, with user actions passed back to the host through DetailInterface.
 */
package com.evveza.adreader.view.ReadPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.ui.detail.BookDetailPresenter;
import com.evveza.adreader.ui.detail.BookDetailPresenterImpl;
import com.evveza.adreader.ui.detail.BookDetailView2;
import com.evveza.adreader.bean.rank.RankItem;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.EllipsizeTextView;
import com.evveza.adreader.view.RoundImageView;

import java.util.HashMap;

/**
 * Serves as the BookDetailView2 target of a BookDetailPresenterImpl, so the load callbacks below
 * arrive from that presenter after loadDetail.
 */
public class BookDetailView extends RelativeLayout implements BookDetailView2 {
    /**
     * Created lazily on the first loadDetail call and cancelled in release.
     */
    private BookDetailPresenter detailLoader;
    /**
     * Set while a request is in flight so loadDetail does not start a second one; cleared by
     * either load callback and by release.
     */
    boolean loading;
    private int bgColor;
    /**
     * When true, applyTheme uses the parchment drawable and palette and ignores bgColor.
     */
    private boolean parchmentMode;
    private int primaryTextColor, secondaryTextColor;
    /**
     * When true, applyTheme overlays the night palette and shows the mask view, whatever parchment
     * mode or bgColor say.
     */
    private boolean nightTts;
    private BookDetailFull bookDetail;
    /**
     * Lets the more button's show event be logged only on the first ellipsize callback.
     */
    boolean ellipsized;
    /**
     * Makes applyTheme run once per configure call; configure clears it to force a repaint.
     */
    private boolean stylesApplied;
    /**
     * Query-style parameters built in setBookInfo and passed to the presenter; null until
     * setBookInfo is called.
     */
    private String bookParams;
    private BookShelfItem shelfItem;
    /**
     * Host callbacks; the rank and more clicks do nothing without a listener, while the listen
     * icon still logs its event.
     */
    private DetailInterface detailListener;
    private String traceId;

    /**
     * Counts down five seconds with one-second ticks; only onFinish acts, hiding the tip view. It
     * is started at most once through startTipsTimer and cancelled in release.
     */
    private CountDownTimer tipsTimer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            findViewById(R.id.tv_tips).setVisibility(GONE);
        }
    };

    /**
     * Bound to the looper of the thread that creates the view; message 0 hides the listen icon if
     * applyTheme has already looked it up, and any other what value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (ttsIconView != null) {
                        ttsIconView.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assigned only inside applyTheme, so it is null until configure has run, and the hide paths
     * check it first.
     */
    private ImageView ttsIconView;
    /**
     * Keeps startTipsTimer from restarting the timer; it is never cleared, so the tip is timed
     * only once per view.
     */
    boolean tipsTimerStarted;
    /**
     * Limits the 12-19-1 show event to the first bringToFront call.
     */
    private boolean exposureReported;
    /**
     * Set by cancelHide so later bringToFront calls stop scheduling the hide message.
     */
    private boolean handlerStopped;

    /**
     * Unlike the two-argument constructor, inflates no layout, so the child views that the other
     * methods look up by id are not added here.
     */
    public BookDetailView(Context context) {
        super(context);
    }


    /**
     * Inflates layout_read_book_detail with this view as parent, so every child lookup by id
     * resolves against it.
     */
    public BookDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.layout_read_book_detail, this);
    }

    public void setDetailInterface(DetailInterface listener) {
        this.detailListener = listener;
    }

    /**
     * Picks colors from parchmentMode, then bgColor, then nightTts, in that order, so night mode
     * overrides whatever the first branch chose. The flag is set before any view work, so if a
     * cast or lookup throws, the catch prints the stack trace and the remaining views keep their
     * old colors until configure clears the flag again.
     */
    private void applyTheme() {
        try {
            if (stylesApplied) return;
            stylesApplied = true;
            TextView tvMore = findViewById(R.id.tv_more);
            ttsIconView = findViewById(R.id.iv_book_detail_tts_icon);
            // The click logs 12-19-1 even when no listener is set.
            ttsIconView.setOnClickListener(v -> {
                if (detailListener != null) {
                    detailListener.clickBookDetailListenButton();
                }
                BiLogManager.getInstance().saveEvent("12-19-1", "click", new HashMap<>());
            });

            // These stay 0 when bgColor matches none of the four listed colors and neither
            // parchment nor night mode applies; the text color fields then keep the values from an
            // earlier call, or 0 on the first.
            int detailBgResId = 0;
            int rankBgColor = 0;
            int rankArrowResId = 0;
            int rankFrameColor = 0;

            if (parchmentMode) {
                this.setBackgroundResource(R.drawable.parchment);
                primaryTextColor = 0xff40270c;
                secondaryTextColor = 0xffac915b;

                rankBgColor = 0xfff1d190;
                rankFrameColor = 0xffe9ca8d;
                detailBgResId = R.drawable.read_book_bg_parchment;
                rankArrowResId = R.drawable.icon_read_detail_rank_arrow_parchment;
                tvMore.setBackgroundResource(R.drawable.more_btn_bg_parchment);
            } else {
                // Only four exact ARGB values get a matching palette; any other color sets just
                // the background.
                setBackgroundColor(bgColor);
                if (bgColor == 0xfff5f5f5) {
                    primaryTextColor = 0xff333333;
                    secondaryTextColor = 0xff999999;

                    rankBgColor = 0xffeaeaea;
                    rankFrameColor = 0xffc6c6c6;
                    detailBgResId = R.drawable.read_book_bg_gray;
                    rankArrowResId = R.drawable.icon_read_detail_rank_arrow_gray;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_f5f5f5);
                } else if (bgColor == 0xffceead3) {
                    primaryTextColor = 0xff344d36;
                    secondaryTextColor = 0xff6b916e;

                    rankBgColor = 0xffbbe3c7;
                    rankFrameColor = 0xffabd4b8;
                    detailBgResId = R.drawable.read_book_bg_green;
                    rankArrowResId = R.drawable.icon_read_detail_rank_arrow_green;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_ceead3);
                } else if (bgColor == 0xfff4e1e7) {
                    primaryTextColor = 0xffbe2d4a;
                    secondaryTextColor = 0xffb5858d;

                    rankBgColor = 0xfff4d4d9;
                    rankFrameColor = 0xffe7c3c9;
                    detailBgResId = R.drawable.read_book_bg_pink;
                    rankArrowResId = R.drawable.icon_read_detail_rank_arrow_pink;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_f4e1e7);
                } else if (bgColor == 0xff393431) {
                    primaryTextColor = 0xffaeacab;
                    secondaryTextColor = 0xff77726f;

                    rankBgColor = 0xff5d5954;
                    rankFrameColor = 0xff4e4d4d;
                    detailBgResId = R.drawable.read_book_bg_night;
                    rankArrowResId = R.drawable.icon_read_detail_rank_arrow_night;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_393431);
                }
            }

            // The night overlay replaces the rank, cover and text colors but leaves the view's own
            // background as set above, with the mask shown over it.
            View maskView = findViewById(R.id.mask_cover);
            if (nightTts) {
                maskView.setVisibility(VISIBLE);
                rankBgColor = 0xff5d5954;
                rankFrameColor = 0xff4e4d4d;
                detailBgResId = R.drawable.read_book_bg_night;
                rankArrowResId = R.drawable.icon_read_detail_rank_arrow_night;

                primaryTextColor = 0xffaeacab;
                secondaryTextColor = 0xff77726f;

                tvMore.setBackgroundResource(R.drawable.more_btn_bg_393431);
                ttsIconView.setImageResource(R.drawable.tts_button_night);
            } else {
                maskView.setVisibility(GONE);
            }
            View v_cover_bg = findViewById(R.id.v_cover_bg);
            v_cover_bg.setBackgroundResource(detailBgResId);

            // The cast assumes the layout gives this view a GradientDrawable background; setColor
            // recolors that shape rather than replacing the background.
            GradientDrawable drawable = (GradientDrawable) (findViewById(R.id.cl_rank).getBackground());
            drawable.setColor(rankBgColor);
            ((ImageView)findViewById(R.id.iv_rank_arrow)).setImageResource(rankArrowResId);
            ((TextView) findViewById(R.id.tv_bookname)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_author_type)).setTextColor(secondaryTextColor);
            ((TextView) findViewById(R.id.tv_rank_text)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_score)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_score_end_mark)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_reader_num)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_reader_num_end_mark)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_words_num)).setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_words_num_end_mark)).setTextColor(primaryTextColor);

            ((TextView) findViewById(R.id.tv_score_mark)).setTextColor(secondaryTextColor);
            ((TextView) findViewById(R.id.tv_reader_num_mark)).setTextColor(secondaryTextColor);
            ((TextView) findViewById(R.id.tv_book_state)).setTextColor(secondaryTextColor);
            ((TextView) findViewById(R.id.tv_detail_mark)).setTextColor(primaryTextColor);
            // The three tag labels take the rank background color so they match the rank strip.
            TextView tv_mark = ((TextView) findViewById(R.id.tv_mark1));
            GradientDrawable markBackground = (GradientDrawable) (tv_mark).getBackground();
            markBackground.setColor(rankBgColor);
            tv_mark.setTextColor(primaryTextColor);

            TextView tv_mark2 = ((TextView) findViewById(R.id.tv_mark2));
            GradientDrawable mark2Background = (GradientDrawable) (tv_mark2).getBackground();
            mark2Background.setColor(rankBgColor);
            tv_mark2.setTextColor(primaryTextColor);

            TextView tv_mark3 = ((TextView) findViewById(R.id.tv_mark3));
            GradientDrawable mark3Background = (GradientDrawable) (tv_mark3).getBackground();
            mark3Background.setColor(rankBgColor);
            tv_mark3.setTextColor(primaryTextColor);

            TextView tv_recommend = ((TextView) findViewById(R.id.tv_recommend));
            GradientDrawable recommendBackground = (GradientDrawable) (tv_recommend).getBackground();
            // Draws a 1 dp dashed outline with 4 dp dashes and 4 dp gaps in the frame color; only
            // the stroke changes, the fill is left alone.
            recommendBackground.setStroke(com.blankj.utilcode.util.SizeUtils.dp2px(1.0F), rankFrameColor,
                    com.blankj.utilcode.util.SizeUtils.dp2px(4.0F), com.blankj.utilcode.util.SizeUtils.dp2px(4.0F));
            tv_recommend.setTextColor(secondaryTextColor);

            EllipsizeTextView tv_intro = ((EllipsizeTextView) findViewById(R.id.tv_intro));
            tv_intro.setTextColor(secondaryTextColor);
            tvMore.setTextColor(primaryTextColor);
            ((TextView) findViewById(R.id.tv_bottom_tips)).setTextColor(primaryTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    private void bindBookDetail(BookDetailFull bookDetail,String traceId) {
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            return;
        }
        Book book = bookDetail.getBook();
        if (book == null) {
            return;
        }

        // Binding is one of two points that start the tip countdown, the other being
        // setPageFlipMode; the started flag keeps the second call from restarting it.
        startTipsTimer();

        RoundImageView view = (RoundImageView) (findViewById(R.id.iv_cover));
        ImageLoader.loadImage(getContext(), book.getBookPic(), view);
        ((TextView) findViewById(R.id.tv_bookname)).setText(book.getBookName());
        ((TextView) findViewById(R.id.tv_author_type)).setText(book.getAuthorName() + " | " + book.getClassifySecondName());

        final View clRank = findViewById(R.id.cl_rank);

        // The rank strip is shown only when a rank description exists; otherwise it becomes
        // INVISIBLE, which keeps its space in the layout.
        RankItem rankItem = bookDetail.bookRank;
        if (rankItem != null && !TextUtils.isEmpty(rankItem.rankDesc)) {
            clRank.setVisibility(View.VISIBLE);

            // The show event keys its trace id under the event it reports, as the click handler
            // below does per branch.
            String rankTraceId = BiLogManager.getInstance().buildTrace(this.traceId, "12-26-3", String.valueOf(book.getId()));
            // A nonzero classify together with a second-level classify name selects the 12-26-5
            // event, otherwise 12-26-3 is used; the same test is repeated in the click handler and
            // the icon choice below.
            if (rankItem.classify != 0 && !TextUtils.isEmpty(rankItem.classifySecondName)) {
                rankTraceId = BiLogManager.getInstance().buildTrace(this.traceId, "12-26-5", String.valueOf(book.getId()));
                BiLogManager.getInstance().saveEvent("12-26-5", "show", BiLogManager.getInstance().generateData(book.getId(), rankTraceId, ""));

            } else {

                BiLogManager.getInstance().saveEvent("12-26-3", "show", BiLogManager.getInstance().generateData(book.getId(), rankTraceId, ""));
            }
            ((TextView) findViewById(R.id.tv_rank_text)).setText(rankItem.rankDesc);
            // ClickThrottle.isFastClick filters rapid repeat taps; the trace id is rebuilt on each
            // click, and the event is logged and rankClick called only when a listener is set.
            clRank.setOnClickListener(v -> {
                if (!ClickThrottle.isFastClick()) {
                    if (detailListener != null) {
                        String clickTraceId = BiLogManager.getInstance().buildTrace(this.traceId, "12-26-3", String.valueOf(book.getId()));
                        if (rankItem.classify != 0 && !TextUtils.isEmpty(rankItem.classifySecondName)) {
                            clickTraceId = BiLogManager.getInstance().buildTrace(this.traceId, "12-26-5", String.valueOf(book.getId()));
                            BiLogManager.getInstance().saveEvent("12-26-5", "click", BiLogManager.getInstance().generateData(book.getId(), clickTraceId, ""));
                        } else {
                            BiLogManager.getInstance().saveEvent("12-26-3", "click", BiLogManager.getInstance().generateData(book.getId(), clickTraceId, ""));
                        }
                        detailListener.rankClick(bookDetail, clickTraceId);
                    }
                }
            });

            ImageView ivRankIcon = findViewById(R.id.iv_rank_icon);
            TextView ivRankIconText = findViewById(R.id.iv_rank_icon_text);

            // Classify 11, 21 and 31 each pick a bundled badge with the sequence number as its
            // text; any other nonzero classify leaves the badge untouched. Without a classify, the
            // icon URL is loaded with Glide, with a default cover placeholder.
            if (rankItem.classify != 0 && !TextUtils.isEmpty(rankItem.classifySecondName)) {
                if (rankItem.classify == 11) {
                    ivRankIcon.setBackgroundResource(R.drawable.book_detail_rank_man);
                    ivRankIconText.setText(rankItem.seq + "");
                } else if (rankItem.classify == 21) {
                    ivRankIcon.setBackgroundResource(R.drawable.book_detail_rank_wm);
                    ivRankIconText.setText(rankItem.seq + "");
                } else if (rankItem.classify == 31) {
                    ivRankIcon.setBackgroundResource(R.drawable.book_detail_rank_chuban);
                    ivRankIconText.setText(rankItem.seq + "");
                }
            } else {
                Glide.with(getContext()).load(rankItem.iconUrl).placeholder(R.drawable.default_cover).into(ivRankIcon);
            }
        } else {
            clRank.setVisibility(View.INVISIBLE);

        }

        ((TextView) findViewById(R.id.tv_score)).setText(String.valueOf(bookDetail.score));
        ((TextView) findViewById(R.id.tv_reader_num)).setText(String.valueOf(book.getReaders()));

        // Counts below 10000 show the raw number with a fixed suffix, so 8500 gives 8500. Larger
        // counts show the words description minus its last two characters, so a six-character
        // description keeps its first four, and the end mark is set only in the first branch.
        TextView tv_words_num = findViewById(R.id.tv_words_num);
        TextView tv_words_num_end_mark = findViewById(R.id.tv_words_num_end_mark);

        if (book.words < 10000){
            String words = String.valueOf(book.words);
            tv_words_num.setText(words);
            tv_words_num_end_mark.setText("字");
        }else {
            String words = book.getWords_desc().substring(0, book.getWords_desc().length() - 2);
            tv_words_num.setText(words);
        }

        ((TextView) findViewById(R.id.tv_book_state)).setText(bookDetail.getBook().getFullFlag() == 0 ? R.string.book_detail_not_finish : R.string.book_detail_finish);

        // Up to three comma-separated tags fill the labels in order and extras are dropped, so
        // "a,b,c,d" shows a, b and c while "a" fills only the first label. An empty tag string
        // leaves the labels as the layout had them. String.split drops trailing empty pieces, so
        // "a,b," counts as two.
        String tag = bookDetail.getBook().tag;
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split(",");
            TextView tvMark1 = findViewById(R.id.tv_mark1);
            TextView tvMark2 = findViewById(R.id.tv_mark2);
            TextView tvMark3 = findViewById(R.id.tv_mark3);
            if (split.length > 2) {
                tvMark1.setVisibility(View.VISIBLE);
                tvMark1.setText(split[0]);

                tvMark2.setVisibility(View.VISIBLE);
                tvMark2.setText(split[1]);

                tvMark3.setVisibility(View.VISIBLE);
                tvMark3.setText(split[2]);
            } else if (split.length == 2) {
                tvMark1.setVisibility(View.VISIBLE);
                tvMark1.setText(split[0]);

                tvMark2.setVisibility(View.VISIBLE);
                tvMark2.setText(split[1]);
            } else if (split.length == 1) {
                tvMark1.setVisibility(View.VISIBLE);
                tvMark1.setText(split[0]);
            }
        }

        // An empty recommendation is made GONE so it takes no space in the layout.
        TextView tv_recommend = findViewById(R.id.tv_recommend);
        if (TextUtils.isEmpty(book.getRecommend())){
            tv_recommend.setVisibility(GONE);
        }else {
            tv_recommend.setVisibility(VISIBLE);
            tv_recommend.setText(book.getRecommend());
        }

                // The intro is trimmed before display; an empty or missing intro leaves the intro
                // and more views unchanged.
                if (bookDetail != null && bookDetail.getBook() != null) {
                    String intro = book.getIntro();
                    if (!TextUtils.isEmpty(intro)) {
                        String finalIntro = intro.trim();
                        showIntro(finalIntro, this.secondaryTextColor, this.primaryTextColor);
                    }
                }
    }

    /**
     * True while the current time in milliseconds is before the end time stored in AppPrefs; any
     * past value yields false.
     */
    private boolean isPromoActive() {
        long promoEnd = AppPrefs.getTtsRewardVideoViewTime();
        return System.currentTimeMillis() < promoEnd;
    }

    /**
     * Sets the intro text and relies on EllipsizeTextView to report truncation through its
     * callback; the more button is made visible only from that callback. The click listener is
     * attached first, so it is in place whenever the button appears.
     */
    private void showIntro(String intro, int secondary, int primary) {
        if (TextUtils.isEmpty(intro)) return;
        EllipsizeTextView tvIntro = findViewById(R.id.tv_intro);
        final TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setOnClickListener(v -> {
            if (detailListener != null) {
                // The trace and event read shelfItem, so setBookInfo must have run before the
                // first click; the listener also receives the current background, parchment and
                // night flags.
                String moreTraceId = BiLogManager.getInstance().buildTrace(traceId, "12-26-4", String.valueOf(shelfItem.getBookId()));
                BiLogManager.getInstance().saveEvent("12-26-4", "click", BiLogManager.getInstance().generateData(shelfItem.getBookId(), moreTraceId, ""));
                detailListener.detailMoreClick(bookDetail, bgColor, parchmentMode, nightTts);
            }
        });
        tvIntro.setEllipsizeCallBack(new EllipsizeTextView.EllipsizeCallback() {

            @Override
            public void onEllipsized(int marginBottom, int temp) {
            // A positive temp becomes the more button's bottom margin, applied only when its
            // layout params are ConstraintLayout params; zero or negative values leave the margin
            // as it is.
            if (temp > 0){
                    ViewGroup.LayoutParams layoutParams = tv_more.getLayoutParams();
                    if (layoutParams != null && layoutParams instanceof ConstraintLayout.LayoutParams) {
                        ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                        if (marginLayoutParams.bottomMargin != temp){
                            marginLayoutParams.bottomMargin = temp;
                        }
                        tv_more.setLayoutParams(marginLayoutParams);
                }
                }
                // The ellipsized flag makes the visibility change and show event happen once, so
                // repeated callbacks only update the margin.
                if (!ellipsized) {
                    tv_more.setVisibility(VISIBLE);
                    ellipsized = true;

                    String moreTraceId = BiLogManager.getInstance().buildTrace(traceId, "12-26-4", String.valueOf(shelfItem.getBookId()));
                    BiLogManager.getInstance().saveEvent("12-26-4", "show", BiLogManager.getInstance().generateData(shelfItem.getBookId(), moreTraceId, ""));

                }
                ellipsized = true;
            }
        });
        tvIntro.setText(intro);
        tvIntro.setEllipsizeText("", 0);
    }
    /**
     * Starts the countdown only when the tip is not GONE and has not been started before, so a tip
     * hidden by the timer or by the layout never restarts it.
     */
    private void startTipsTimer() {
        if(findViewById(R.id.tv_tips).getVisibility() == GONE) {
            return;
        }
        if (!tipsTimerStarted) {
            tipsTimer.start();
            tipsTimerStarted = true;
        }
    }


    /**
     * Logs the 12-19-1 show event once per view, then handles the listen icon. VIP users and an
     * active promo period hide the icon at once and skip scheduling, though if the icon has not
     * been looked up yet the code falls through. Otherwise message 0 is posted to hide it after
     * 3000 ms, unless cancelHide has stopped the handler.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();

        if(!exposureReported){
            BiLogManager.getInstance().saveEvent("12-19-1", "show", new HashMap<>());
            exposureReported = true;
        }

        if (AppPrefs.isVipValid() || isPromoActive()) {
            if (ttsIconView != null) {
                ttsIconView.setVisibility(GONE);
                return;
            }
        }
        if(handlerStopped)return;
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Stops future scheduling from bringToFront and drops any hide message already queued;
     * scheduleHide does not check this flag.
     */
    public void cancelHide() {
        handlerStopped = true;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Hides the icon at once, looking it up by id so it works even before applyTheme has run.
     */
    public void hideTtsIcon() {
        findViewById(R.id.iv_book_detail_tts_icon).setVisibility(GONE);
    }

    /**
     * Stores the theme inputs and clears stylesApplied so applyTheme repaints every view even if
     * it ran before.
     */
    public void configure(int color, boolean parchment, boolean isDark) {
        this.bgColor = color;
        this.parchmentMode = parchment;
        this.nightTts = isDark;
        stylesApplied = false;
        applyTheme();
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Clears the loading flag first, so a result that fails the null check still lets the next
     * request start. The chapter count and the 12-26-1 show event go out before binding and use
     * the traceId argument, while binding uses the field set by setBookInfo. Binding is posted
     * through runOnUiThread and happens only when the context is an Activity that is not
     * destroyed.
     */
    @Override
    public void loadDetailSuccess(BookDetailFull bookDetail,String traceId) {
        loading = false;
        if (getContext() == null || bookDetail == null || bookDetail.getBook() == null) return;
        if(detailListener != null){
            int chapterCount = bookDetail.getBook().getChapterCount();
            detailListener.setChapterCount(chapterCount);
        }
        this.bookDetail = bookDetail;
        BiLogManager.getInstance().saveEvent("12-26-1", "show", BiLogManager.getInstance().generateData(bookDetail.getBook().getId(), traceId,"") );

        if (getContext() instanceof Activity) {
            if (((Activity)getContext()).isDestroyed()) return;
            ((Activity) getContext()).runOnUiThread(() -> bindBookDetail(bookDetail, this.traceId));
        }
    }

    /**
     * Clears the loading flag, so the next visibility change with an empty title can try again.
     */
    @Override
    public void loadErrorPage(int code, String msg) {
        loading = false;
    }

    /**
     * Needs setBookInfo first, since bookParams is the only request input; the two false flags are
     * passed to loadDetailWithOptions as they are. A call while a request is in flight returns at
     * once.
     */
    public void loadDetail() {
        if (loading) {
            return;
        }
        if (detailLoader == null) {
            detailLoader = new BookDetailPresenterImpl(this);
        }
        loading = true;
        detailLoader.loadDetailWithOptions(bookParams, false, false);
    }

    /**
     * Cancels the tip countdown and any pending presenter request, and resets loading so a later
     * loadDetail can start again; the hide handler and tipsTimerStarted are left as they are.
     */
    public void release() {
        loading = false;
        if (tipsTimer != null) {
            tipsTimer.cancel();
        }
        if (detailLoader != null) {
            detailLoader.cancel();
        }
    }

    /**
     * Posts the same delayed hide as bringToFront, without the VIP, promo or handlerStopped
     * checks.
     */
    public void scheduleHide() {
        if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Builds the request string from the two BookDetailActivity keys: a book id of 42 gives
     * KEY_BOOK_ID=42&KEY_BOOK_TRACE= followed by the URL-encoded trace id. The trace id is also
     * kept for building event traces.
     */
    public void setBookInfo(BookShelfItem shelfItem, String traceId) {
        this.traceId = traceId;
        this.bookParams = BookDetailActivity.KEY_BOOK_ID + "=" + shelfItem.getBookId() + "&" + BookDetailActivity.KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(traceId);
        this.shelfItem = shelfItem;
    }
    /**
     * Restyles the tip as a dark rounded bubble and picks its text and left icon by page-flip
     * mode: mode 4 gets the first text and icon, every other mode the second. setCompoundDrawables
     * needs explicit bounds, so each icon is 10 dp wide and spans from 1 dp down to 13 dp or 11
     * dp. The countdown then starts if the tip is still shown.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setPageFlipMode(int pageFlipMode) {
        TextView tvTips = findViewById(R.id.tv_tips);
        GradientDrawable drawable = (GradientDrawable) (tvTips.getBackground());
        drawable.setColor(0xcc333333);
        drawable.setCornerRadius(com.blankj.utilcode.util.SizeUtils.dp2px(5.0F));
        try{
            if (pageFlipMode == 4){
                tvTips.setText(" 上滑开始阅读");
                Drawable dw = getResources().getDrawable(R.drawable.xiahua);
                dw.setBounds(0,ScreenUtils.dp2px(getContext(),1.0F),ScreenUtils.dp2px(getContext(),10.0F),ScreenUtils.dp2px(getContext(),13.0F));
                tvTips.setCompoundDrawables(dw,null,null,null);
            }else {
                tvTips.setText(" 左滑开始阅读");
                Drawable dw = getResources().getDrawable(R.drawable.zuohua);
                dw.setBounds(0,ScreenUtils.dp2px(getContext(),1.0F),ScreenUtils.dp2px(getContext(),10.0F),ScreenUtils.dp2px(getContext(),11.0F));
                tvTips.setCompoundDrawables(dw,null,null,null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        startTipsTimer();
    }

    /**
     * Callbacks the host implements; each call site checks that a listener is set first.
     */
    public interface DetailInterface {
        void setChapterCount(int count);

        void detailMoreClick(BookDetailFull detail, int bgColor, boolean parchmentMode, boolean isDark);

        void rankClick(BookDetailFull detail, String traceId);

        void clickBookDetailListenButton();
    }

    /**
     * Calls the superclass first so the new visibility is applied before deciding whether to load.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        TextView tvBookName = findViewById(R.id.tv_bookname);
        // Reloads only when the view becomes visible, no book name has been bound yet, and
        // ClickThrottle.isFastClick() returns false.
        if(visibility == VISIBLE && TextUtils.isEmpty(tvBookName.getText()) && !ClickThrottle.isFastClick()){
            loadDetail();
        }
    }
}
