/*
 * Shows a chapter paywall and sends each unlock choice to its handler. setData fills the price,
 * balance and option rows from the chapter's pay info and sets the click handlers: subscribe or
 * recharge through the buy button, watch a rewarded video, or open the VIP purchase page. The
 * panel registers itself as the video ad's listener, and a finished video reports a purchase to
 * the hosting ReadActivity. closeVideoUnlocking and autoBuyFlag are shared between setData and
 * those handlers, so setIsCloseVideoUnlocking has to run before setData to change the video row.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.view.purchase.BuyManager;
import com.evveza.adreader.util.Logger;

/**
 * Chapter paywall panel. A completed rewarded video counts as a purchase.
 */
public class PayingView extends RelativeLayout implements VideoAdListener {

    /**
     * Every constructor path sets this from its argument. onVideoCompleted casts it to
     * ReadActivity, so the panel has to be created with that activity as its context.
     */
    public Context context;

    /**
     * Ad config and close callbacks need no action here. Only a completed video unlocks anything.
     */
    @Override
    public void adConfLoaded(AdContentList adContentList) {

    }

    @Override
    public void adClosed(AdContent adContent) {

    }

    /**
     * This reads the field context, not the callback's parameter. It passes the same value 2 that
     * the buy button gives to BuyManager.setBuyParams.
     */
    @Override
    public void onVideoCompleted(Context context, AdContent adContent) {
        Logger.log("PayingView", "adRewardVideoCompleted: exchange by ad video"
                + ", thread:" + Thread.currentThread().getId());
        Logger.log("PayingView", "adRewardVideoCompleted: context="+this.context);
        ((ReadActivity)this.context).buySucceed(2);
    }

    /**
     * A skipped video grants nothing, and the paywall stays as it is.
     */
    @Override public void onVideoSkipped(Context context, AdContent adContent) {

    }

    @Override
    public void onVideoShow(Context context, AdContent adContent) {
        Logger.log("PayingView", "onVideoShow: unlock video playing");
    }

    /**
     * On a failed video the panel is left open, so the user can pick another option.
     */
    @Override
    public void onVideoError(AdContent adContent) {
        Logger.log("PayingView", "onVideoError: unlock video failed");
    }

    public PayingView(Context context) {
        this(context, null);
    }

    public PayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only this constructor inflates the layout. Creating the view through the three-argument
        // constructor leaves the child views absent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_paging, this);
        // These two assignments repeat what the three-argument constructor has already done
        // through this(...).
        this.context = context;
        closeVideoUnlocking = false;
    }

    public PayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        closeVideoUnlocking = false;
        this.context = context;
    }

    /**
     * INVISIBLE and GONE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    // 将paying view的字体颜色设置为跟当前的活动章节一致
    public void applyTextColor(int color, boolean containMethod) {
        // If any lookup or cast fails, the rest is skipped and colors already set stay in place.
        try {
            TextView textView_price_paying = (TextView) findViewById(R.id.textView_price_paying);
            TextView textView_price_paying2 = (TextView) findViewById(R.id.textView_title_pay_mode2);
            TextView textView_balance_paying = (TextView) findViewById(R.id.textView_balance_paying);
            TextView bookmark_total_price = (TextView) findViewById(R.id.bookmark_total_price);
            // The second price line is centered whether or not containMethod is set.
            textView_price_paying2.setGravity(Gravity.CENTER);
            textView_price_paying2.setTextColor(color);
            textView_price_paying.setTextColor(color);
            textView_balance_paying.setTextColor(color);
            bookmark_total_price.setTextColor(color);
            View item_buy_divide_line = findViewById(R.id.item_buy_divide_line);
            // containMethod decides the buy button's look. When true, the divider shows and the
            // button takes the chapter color. When false, the divider is hidden and the button is
            // white.
            if (containMethod) {
                item_buy_divide_line.setVisibility(View.VISIBLE);
                textView_price_paying2.setTextColor(color);
                textView_price_paying.setTextColor(color);
                textView_balance_paying.setTextColor(color);
                bookmark_total_price.setTextColor(color);
                Button button_buy_paying = (Button)(findViewById(R.id.button_buy_paying));
                button_buy_paying.setTextColor(color);
            } else {
                item_buy_divide_line.setVisibility(View.GONE);
                Button button_buy_paying = (Button)(findViewById(R.id.button_buy_paying));
                button_buy_paying.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a one-element array so the click lambdas can flip it. It is reset to true on every
     * setData.
     */
    public final boolean[] autoBuyFlag = new boolean[]{true};
    /**
     * Read only inside setData, so changing it has no effect on a panel already filled until
     * setData runs again.
     */
    public boolean closeVideoUnlocking;
    public void setIsCloseVideoUnlocking(boolean isCloseVideoUnlocking) {
        closeVideoUnlocking = isCloseVideoUnlocking;
    }
    /**
     * The chapter's pay info must be non-null, because it is dereferenced at once. The child views
     * must exist, which means the layout was inflated. Each call replaces every click listener, so
     * the handlers use this chapter's values.
     */
    public void setData(ChapterPage chapter) {
        Context context = getContext();
        DLChapterPayInfo chapterPayInfo = chapter.getPayInfo();
        String priceStr = "价格:" + chapterPayInfo.getPrice() + "阅币";
        String balanceStr = "余额:" + chapterPayInfo.getBalance() + "阅币";
        // Remaining unlocks are total minus used, e.g. 5 total and 2 used gives 3. Zero or less
        // hides the video option.
        int vedioCount = (chapterPayInfo.getUnlockTotal() - chapterPayInfo.getUnlockUsed());
        String watchVideoStr = "观看视频兑换" + chapterPayInfo.getUnlockPer() + "章内容" + "（剩余"+vedioCount+"次）";

        ((TextView) findViewById(R.id.textView_price_paying)).setText(priceStr);
        ((TextView) findViewById(R.id.textView_balance_paying)).setText(balanceStr);

        // All three conditions must hold. For example, open flag 1 with 5 total and 5 used gives a
        // count of 0, so the row is hidden.
        boolean isShowVideoBuy = chapterPayInfo.getIsOpenVideo() == 1 && vedioCount > 0
                && !closeVideoUnlocking;
        if (isShowVideoBuy) {
            // 显示观看视频兑换的尺寸
            findViewById(R.id.item_watch_video_layout).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.textView_watch_video_paying)).setText(watchVideoStr);
        } else {
            findViewById(R.id.item_watch_video_layout).setVisibility(GONE);
        }

        Button btnBuy = ((Button) findViewById(R.id.button_buy_paying));
        // A balance equal to the price counts as enough, e.g. price 30 and balance 30 offers a
        // direct subscribe.
        if (chapter.getPayInfo().getBalance() >= chapter.getPayInfo().getPrice()) {
            btnBuy.setText("订阅本章");
        } else {
            btnBuy.setText("充值订阅本章");
        }

        // Any value other than 1 hides the VIP row.
        if (chapterPayInfo.getIsVipFree() == 1) {
            findViewById(R.id.item_vip_layout).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.item_vip_layout).setVisibility(GONE);
        }

        // The switch image is reset along with autoBuyFlag, so both always start in the on state
        // when a chapter is shown.
        final ImageView ivCb = findViewById(R.id.item_buy_cb);
        ivCb.setImageResource(R.drawable.contents_buy_task_switch_open);
        autoBuyFlag[0] = true;
        ((LinearLayout) findViewById(R.id.item_buy_cb_container)).setOnClickListener(v -> {
            // The toggle flips the shared flag and the image together, so the buy handler reads
            // what the user sees.
            autoBuyFlag[0] = !autoBuyFlag[0];
            if (autoBuyFlag[0]) {
                ivCb.setImageResource(R.drawable.contents_buy_task_switch_open);
            } else {
                ivCb.setImageResource(R.drawable.contents_buy_task_switch_close);
            }
        });

        btnBuy.setOnClickListener(v -> {
            // The balance is checked again at click time against the chapter's pay info at that
            // moment.
            if (chapter.getPayInfo().getBalance() >= chapter.getPayInfo().getPrice()) {
                ChapterApi.instance().setInBuyView(true);
                // The context must implement BuyManager.BuySucceedListener, or this cast throws.
                BuyManager.setBuyParams(2, (BuyManager.BuySucceedListener) context);
                BuyManager.onBuyComplete(context, autoBuyFlag[0]);
            } else {
                // The auto-buy choice is appended as "&auto_buy=true" or "&auto_buy=false". The
                // recharge URL is expected to already carry a query part.
                String url = chapterPayInfo.getRechargeUrl() + "&auto_buy=" + autoBuyFlag[0];
                ChapterApi.instance().startRechargeWebView(context, 2, "充值", url);
            }
        });

        // Each click makes a new RewardVideoAd2 with this panel as its listener. The result comes
        // back through onVideoCompleted, onVideoSkipped or onVideoError.
        findViewById(R.id.item_watch_video_layout).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    RewardVideoAd2 adLoader = new RewardVideoAd2(19);
                    adLoader.setListener(PayingView.this);
                    String bid = AppUtils.buildUnlockChapterParamsV2(context, chapter.getBookId(), chapter.getChapterId());
                    // If building the parameters or loading the ad throws, the exception is
                    // printed and the click does nothing more.
                    adLoader.load("", "解锁章节", chapter.getBookId(), chapter.getChapterId(), bid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });

        // The VIP URL is the one from the pay info captured at this setData call. A later change
        // to the chapter's pay info is not seen until setData runs again.
        findViewById(R.id.item_vip_layout).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    ChapterApi.instance().startRechargeWebView(context, 1, "购买会员", chapterPayInfo.getVipUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    public void setTouchEventListener(ScreenAdView.ScreenAdTouchListener touchEventListener) {
    }
}
