/*
 * Shows the pay prompt for a locked chapter during speech playback, filled in from the chapter's
 * pay info: price, balance, remaining video unlocks, a buy-or-recharge button, an auto-buy toggle
 * and a VIP link. setData must run before any of these controls act, because it attaches their
 * listeners each time. The view is also the AdListener for the video-unlock task, and it forwards
 * a completed video to the hosting SpeechActivity. The context is cast to Activity,
 * PayHelper.PayCallback and SpeechActivity, so it must be all of them.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;

import reader.app.core.service.ad.base.AdListener;
import reader.app.core.service.ad.base.UnlockTask;
import reader.app.core.ui.pay.PayHelper;
import reader.app.core.ui.read.page.Chapter;
import reader.app.core.util.Logger;

public class SpeechPayingView extends RelativeLayout implements View.OnClickListener, AdListener {
    /**
     * A one-element array lets the click lambdas flip the auto-buy choice. setData resets it to
     * true.
     */
    public final boolean[] autoBuyFlag = new boolean[]{true};
    public TextView titleView;
    public Context context;

    public SpeechPayingView(Context context) {
        this(context, null);
    }

    /**
     * Inflation and view lookup happen only here, after chaining to the three-argument
     * constructor.
     */
    public SpeechPayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_pay_chapter_temp, this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        this.context = context;
    }

    /**
     * Stores only the context. Child views are set by the two-argument constructor.
     */
    public SpeechPayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon acts here: it hides the panel. Other ids fall through with no
        // action.
        int id = v.getId();
        if (id == R.id.iv_close) {
            setVisibility(GONE);
        }
    }

    public void setData(Chapter chapter) {
        Context context1 = getContext();
        DLChapterPayInfo payInfo = chapter.getPayInfo();
        // A chapter without pay info hides the panel and attaches no listeners.
        if (payInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        Logger.log("PayingView", "setData: context=" + context1);
        titleView.setText(chapter.getTitle());

        String price = "价格:" + payInfo.getPrice() + "阅币";
        String balance = "余额:" + payInfo.getBalance() + "阅币";
        // Remaining unlocks are total minus used; 5 total and 2 used gives 3. The video row shows
        // only when video is open (value 1) and at least one unlock remains.
        int surplusCount = payInfo.getUnlockTotal() - payInfo.getUnlockUsed();
        String spread = "看视频解锁（剩余" + (surplusCount) + "次）";
        ((TextView) findViewById(R.id.tv_price)).setText(price);
        ((TextView) findViewById(R.id.tv_balance)).setText(balance);
        TextView spreadTxt = this.<TextView>findViewById(R.id.tv_spread);
        if (payInfo.getIsOpenVideo() == 1 && surplusCount > 0) {
            findViewById(R.id.rl_spread).setVisibility(VISIBLE);
            spreadTxt.setText(spread);
        } else {
            findViewById(R.id.rl_spread).setVisibility(GONE);
        }

        Button buyChapter = findViewById(R.id.btn_buy);
        // The button label depends on whether the balance covers the price. The click handler
        // checks the same condition again at click time.
        if (chapter.getPayInfo().getBalance() >= chapter.getPayInfo().getPrice()) {
            buyChapter.setText("订阅本章");
        } else {
            buyChapter.setText("充值订阅本章");
        }

        if (payInfo.getIsVipFree() == 1) {
            findViewById(R.id.tv_vip_txt).setVisibility(VISIBLE);
            try {
                spreadTxt.setBackground(null);
            } catch (Exception ignored) {}
        } else {
            findViewById(R.id.tv_vip_txt).setVisibility(GONE);
            spreadTxt.setBackgroundResource(R.drawable.bg_oval_trans_white);
        }

        final ImageView autoCheckBox = this.<ImageView>findViewById(R.id.iv_auto_buy);
        autoCheckBox.setImageResource(R.drawable.lc_pay_chapter_rect_checked);
        // Each setData starts with auto-buy checked, whatever the user chose for the previous
        // chapter.
        autoBuyFlag[0] = true;
        ((RelativeLayout) findViewById(R.id.rl_auto_buy)).setOnClickListener(v -> {
            autoBuyFlag[0] = !autoBuyFlag[0];
            if (autoBuyFlag[0]) {
                autoCheckBox.setImageResource(R.drawable.lc_pay_chapter_rect_checked);
            } else {
                autoCheckBox.setImageResource(R.drawable.lc_pay_chapter_rect_unchecked);
            }
        });

        buyChapter.setOnClickListener(v -> {
            // With enough balance, the view flags the buy view, starts buy type 2 through the
            // context as PayCallback, and saves the auto-buy choice. Otherwise it opens the
            // recharge page with the choice appended, such as "&auto_buy=true".
            if (chapter.getPayInfo().getBalance() >= chapter.getPayInfo().getPrice()) {
                ChapterApi.instance().setInBuyView(true);
                PayHelper.startBuy(2, (PayHelper.PayCallback) context1);
                PayHelper.saveAutoBuy(context1, autoBuyFlag[0]);
            } else {
                String url = payInfo.getRechargeUrl() + "&auto_buy=" + autoBuyFlag[0];
                Logger.log("PayingView", "setData: getRechargeUrl=" + url);
                ChapterApi.instance().startRechargeWebView(context1, 2, "充值", url);
            }
        });

        findViewById(R.id.rl_spread).setOnClickListener(v -> {
            ((Activity) context1).runOnUiThread(() -> {
                try {
                    // This view is the task's listener, so a completed unlock video reaches
                    // onVideoCompleted below.
                    UnlockTask unlockTask = new UnlockTask(19);
                    unlockTask.setListener(this);
                    String sign = Logger.buildSign(context1, chapter.getBookId(), chapter.getChapterId());
                    unlockTask.start("", "解锁章节", chapter.getBookId(), chapter.getChapterId(), sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });

        findViewById(R.id.tv_vip_txt).setOnClickListener(v -> {
            ((Activity) context1).runOnUiThread(() -> {
                try {
                    Logger.log("PayingView", "setData: getVipUrl=" + payInfo.getVipUrl());
                    ChapterApi.instance().startRechargeWebView(context1, 1, "购买会员", payInfo.getVipUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    @Override
    public void adConfLoaded(AdContentList adContentList) {

    }

    /**
     * The stored context, not the callback's argument, is cast to SpeechActivity to report the
     * completed video.
     */
    @Override
    public void onVideoCompleted(Context context, AdContent adContent) {
        ((SpeechActivity) this.context).buyVideoCompleted();
    }

    @Override
    public void onVideoSkipped(Context context, AdContent adContent) {

    }

    @Override
    public void adClosed(AdContent adContent) {

    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {
    }

}
