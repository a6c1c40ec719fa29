/*
 * A paywall panel for the speech screen, filled by showPayView from a ChapterPage's pay info. It
 * hides itself when there is no pay info, then picks the super-unlock layout or the normal
 * purchase layout. Buttons lead to a reward video, a VIP web page, buying the chapter or
 * recharging, and each display and click is logged through BiLogManager. The view receives
 * reward-video callbacks, and its context is cast to SpeechActivity, Activity and
 * BuyManager.BuySucceedListener, so it must be hosted by an activity that is all three.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.purchase.BuyManager;

import java.util.HashMap;
import java.util.Map;

public class SpeechPayingView extends RelativeLayout implements View.OnClickListener, VideoAdListener {
    TextView titleView;
    TextView promptView;
    DLChapterPayInfo payInfo;
    Context context;

    public SpeechPayingView(Context context) {
        this(context, null);
    }

    /**
     * Inflation and view binding happen only here; the three-argument constructor just stores the
     * context, so the one-argument form reaches this one first.
     */
    public SpeechPayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.speech_paying, this);
        // rl_info gets the listener too, so taps on it are consumed; onClick acts only on rl_top.
        findViewById(R.id.rl_top).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        promptView = findViewById(R.id.paying_prompt);
        this.context = context;
    }

    public SpeechPayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setTouchEventListener(ScreenAdView.ScreenAdTouchListener listener) {

    }
    /**
     * A one-element array lets the click lambdas flip the value. It is reset to true on each
     * showPayView and passed on as the auto-buy choice when buying or recharging.
     */
    final boolean[] autoBuySelected = new boolean[]{true};

    /**
     * Rebuilds the panel for page, passing at to BiLogManager for the event data. Each call sets
     * fresh click listeners that replace the previous page's.
     */
    public void showPayView(int at, ChapterPage page) {
        Context context = this.getContext();
        payInfo = page.getPayInfo();
        // The event data carries the chapter id as a string and is built before the null check;
        // every event below shares it.
        Map<String, Object> map = BiLogManager.getInstance().generateDataFromMap(at,"", new HashMap<String, String>() {{
            put("chapterId", page.getChapterId() + "");
        }});

        // Without pay info the panel is hidden and nothing is logged.
        if (payInfo == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        if (payInfo.getIsSuperUnlock() == 1) {
            BiLogManager.getInstance().saveEvent("12-15-2", "show", map);
        } else {
            BiLogManager.getInstance().saveEvent("12-15-5", "show", map);
        }

        titleView.setText(page.getTitle());
        String priceStr = "价格:" + payInfo.getPrice() + "阅币";
        String balanceStr = "余额:" + payInfo.getBalance() + "阅币";
        ((TextView) findViewById(R.id.paying_price)).setText(priceStr);
        ((TextView) findViewById(R.id.paying_balance)).setText(balanceStr);
        // A price of 0 or less hides the price row and, further down, the auto-buy toggle.
        if (payInfo.getPrice() <= 0) {
            findViewById(R.id.paying_price_container).setVisibility(GONE);
        } else {
            findViewById(R.id.paying_price_container).setVisibility(VISIBLE);
        }


        // 自动购买模块
        ImageView view = findViewById(R.id.iv_select_icon);
        view.setImageResource(R.drawable.auto_pay_selected);
        autoBuySelected[0] = true;
        RelativeLayout subscribeLayout = findViewById(R.id.ll_subscribe);
        if (payInfo.getPrice() <= 0) {
            subscribeLayout.setVisibility(GONE);
        } else {
            subscribeLayout.setVisibility(VISIBLE);
        }
        // Each tap flips auto-buy, swaps the icon and logs a different event id per direction and
        // per super-unlock mode.
        subscribeLayout.setOnClickListener(v -> {
            autoBuySelected[0] = !autoBuySelected[0];
            if (autoBuySelected[0]) {
                if (payInfo.getIsSuperUnlock() == 1) {
                    BiLogManager.getInstance().saveEvent("12-15-1", "click", map);
                } else {
                    BiLogManager.getInstance().saveEvent("12-15-11", "click", map);
                }
                view.setImageResource(R.drawable.auto_pay_selected);
            } else {
                if (payInfo.getIsSuperUnlock() == 1) {
                    BiLogManager.getInstance().saveEvent("12-15-4", "click", map);
                } else {
                    BiLogManager.getInstance().saveEvent("12-15-10", "click", map);
                }
                view.setImageResource(R.drawable.auto_pay_normal);
            }
        });

        if (payInfo.getIsSuperUnlock() == 1) {
            // 超级解锁
            BiLogManager.getInstance().saveEvent("12-12-1", "show", map);
            //区分购买/超级解锁界面
            findViewById(R.id.rl_super_unlock_wrapper).setVisibility(VISIBLE);
            findViewById(R.id.rl_normal_pay_wrapper).setVisibility(GONE);
            // 标题
            promptView.setText("解锁章节");
            // 观看视频
            ((TextView)findViewById(R.id.bt_super_watch_video)).setText("完整观看视频，免费解锁" + payInfo.getUnlockPer() + "章节");
            // The reward video has this view as listener, so onVideoCompleted records the unlock;
            // load errors are only printed.
            findViewById(R.id.bt_super_watch_video).setOnClickListener(v ->  {
                BiLogManager.getInstance().saveEvent("12-12-1", "click", map);
                try {
                    RewardVideoAd2 nv = new RewardVideoAd2(19);
                    nv.setListener(this);
                    String adParams = AppUtils.buildUnlockChapterParamsV2(context, page.getBookId(), page.getChapterId());
                    nv.load("", "解锁章节", page.getBookId(), page.getChapterId(), adParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // 开通VIP
            if (payInfo.getIsVipFree() != 1 && payInfo.getPrice() > 0) {
                findViewById(R.id.ll_super_buying_vip).setVisibility(GONE);
            } else {
                BiLogManager.getInstance().saveEvent("12-13-1", "show", map);
                findViewById(R.id.ll_super_buying_vip).setVisibility(VISIBLE);
            }
            findViewById(R.id.ll_super_buying_vip).setOnClickListener(v -> {
                // Rapid repeat taps are dropped by ClickThrottle.
                if (ClickThrottle.isFastClick()) return;
                BiLogManager.getInstance().saveEvent("12-13-1", "click", map);
                try {
                    String url = payInfo.getVipUrl();
                    // An empty pay-info URL falls back to the application's vipUrl; "?" is added
                    // if missing, then the flag, so "a/vip" becomes "a/vip?&recharge_and_buy=1".
                    if (TextUtils.isEmpty(url)) {
                        url = EvveZaApplication.getInstance().vipUrl;
                    }
                    if (!url.contains("?")) {
                        url = url + "?";
                    }
                    if (!url.contains("recharge_and_buy=1")) {
                        url = url + "&recharge_and_buy=1";
                    }
                    ChapterApi.instance().startRechargeWebView(context, 3,
                            "购买会员", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // 购买本章
            if (payInfo.getPrice() > 0) {
                findViewById(R.id.ll_buying_chapter).setVisibility(VISIBLE);
                TextView buyInfoTV = findViewById(R.id.tv_buying_chapter);
                // The check includes equality: balance 30 and price 30 offers a direct
                // subscription, and balance 29 offers recharge.
                if (page.getPayInfo().getBalance() >= page.getPayInfo().getPrice()) {
                    buyInfoTV.setText("订阅本章 >");
                    BiLogManager.getInstance().saveEvent("12-15-3", "show", map);
                } else {
                    buyInfoTV.setText("充值订阅本章 >");
                    BiLogManager.getInstance().saveEvent("12-14-1", "show", map);
                }
                buyInfoTV.setOnClickListener(v -> {
                    // The balance is re-checked at click time from the page's pay info.
                    if (page.getPayInfo().getBalance() >= page.getPayInfo().getPrice()) {
                        // 余额充足
                        ChapterApi.instance().setInBuyView(true);
                        // The context is cast to BuyManager.BuySucceedListener, which throws
                        // ClassCastException if the host does not implement it.
                        BuyManager.setBuyParams(2, (BuyManager.BuySucceedListener)context);
                        BuyManager.onBuyComplete(context, autoBuySelected[0]);
                        BiLogManager.getInstance().saveEvent("12-15-3", "click", map);
                    } else {
                        // The auto-buy choice travels as "&auto_buy=true" or "&auto_buy=false"
                        // appended to the recharge URL.
                        String url = payInfo.getRechargeUrl() + "&auto_buy=" + autoBuySelected[0];
                        ChapterApi.instance().startRechargeWebView(context, 2,
                                "充值", url);
                        BiLogManager.getInstance().saveEvent("12-14-1", "click", map);
                    }
                });
            } else {
                findViewById(R.id.ll_buying_chapter).setVisibility(GONE);
            }

        } else {
            // 普通购买
            findViewById(R.id.rl_super_unlock_wrapper).setVisibility(GONE);
            findViewById(R.id.rl_normal_pay_wrapper).setVisibility(VISIBLE);
            // 标题
            promptView.setText("购买本章");
            // 剩余看视频解锁次数
            int left = payInfo.getUnlockTotal() - payInfo.getUnlockUsed();
            String text = "看视频解锁（剩余" + left + "次）";
            TextView videoTV = ((TextView) findViewById(R.id.paying_tv_video));

            // The video row appears only when video unlocking is open (1) and at least one unlock
            // remains.
            if (payInfo.getIsOpenVideo() == 1 && left > 0) {  //显示看视频
                findViewById(R.id.paying_ll_video).setVisibility(VISIBLE);
                videoTV.setText(text);
                BiLogManager.getInstance().saveEvent("12-15-6", "show", map);
            } else {
                findViewById(R.id.paying_ll_video).setVisibility(GONE);
            }
            //订阅
            TextView payButton = ((TextView) findViewById(R.id.paying_button));
            if (page.getPayInfo().getBalance() >= page.getPayInfo().getPrice()) {
                payButton.setText("订阅本章");
                BiLogManager.getInstance().saveEvent("12-15-9", "show", map);
            } else {
                payButton.setText("充值订阅本章");
                BiLogManager.getInstance().saveEvent("12-15-8", "show", map);
            }
            // VIP
            if (payInfo.getIsVipFree() == 1) {    //显示vip购买
                findViewById(R.id.paying_ll_vip).setVisibility(VISIBLE);
                BiLogManager.getInstance().saveEvent("12-15-7", "show", map);
                try {
                    videoTV.setBackground(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.paying_ll_vip).setVisibility(GONE);
                videoTV.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_175);
            }
            // The same buy-or-recharge choice as in super-unlock mode, logged under the
            // normal-purchase event ids.
            payButton.setOnClickListener(v -> {
                if (page.getPayInfo().getBalance() >= page.getPayInfo().getPrice()) {
                    // 余额充足
                    ChapterApi.instance().setInBuyView(true);
                    BuyManager.setBuyParams(2, (BuyManager.BuySucceedListener)context);
                    BuyManager.onBuyComplete(context, autoBuySelected[0]);
                    BiLogManager.getInstance().saveEvent("12-15-9", "click", map);
                } else {
                    // 充值
                    String url = payInfo.getRechargeUrl() + "&auto_buy=" + autoBuySelected[0];
                    ChapterApi.instance().startRechargeWebView(context, 2,
                            "充值", url);
                    BiLogManager.getInstance().saveEvent("12-15-8", "click", map);
                }
            });
            findViewById(R.id.paying_ll_video).setOnClickListener(v -> {
                ((Activity) context).runOnUiThread(() -> {
                    try {
                        RewardVideoAd2 nv = new RewardVideoAd2(19);
                        nv.setListener(this);
                        String adParams = AppUtils.buildUnlockChapterParamsV2(context, page.getBookId(), page.getChapterId());
                        nv.load("", "解锁章节", page.getBookId(), page.getChapterId(), adParams);
                        BiLogManager.getInstance().saveEvent("12-15-6", "click", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });

            findViewById(R.id.paying_ll_vip).setOnClickListener(v -> {
                ((Activity) context).runOnUiThread(() -> {
                    try {
                        // The VIP URL gets the same fallback and flag rules as in super-unlock
                        // mode.
                        String url = payInfo.getVipUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = EvveZaApplication.getInstance().vipUrl;
                        }
                        if (!url.contains("?")) {
                            url = url + "?";
                        }
                        if (!url.contains("recharge_and_buy=1")) {
                            url = url + "&recharge_and_buy=1";
                        }
                        ChapterApi.instance().startRechargeWebView(context, 3,
                                "购买会员", url);
                        BiLogManager.getInstance().saveEvent("12-15-7", "click", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
        }
    }

    @Override
    public void adConfLoaded(AdContentList xyContent) {

    }

    @Override
    public void adClosed(AdContent xyContent) {

    }

    @Override
    public void onVideoError(AdContent xyContent) {

    }

    @Override
    public void onVideoSkipped(Context context, AdContent xyContent) {

    }

    @Override
    public void onVideoCompleted(Context context, AdContent xyContent) {
        // In super-unlock mode the unlocked range (chapter id and unlockPer chapters) is saved
        // first; buyVideoCompleted follows in both modes, using this view's stored context rather
        // than the parameter.
        if (payInfo != null && payInfo.getIsSuperUnlock() == 1) {
            ((SpeechActivity)SpeechPayingView.this.context).saveSuperUnlockRange(payInfo.getChapterId(), payInfo.getUnlockPer());
        }
        ((SpeechActivity)SpeechPayingView.this.context).buyVideoCompleted();
    }

    @Override
    public void onVideoShow(Context context, AdContent xyContent) {

    }

    @Override
    public void onClick(View v) {
        // Only the top area closes the panel; other registered clicks do nothing.
        if (v.getId() == R.id.rl_top) {
            setVisibility(GONE);
        }
    }
}
