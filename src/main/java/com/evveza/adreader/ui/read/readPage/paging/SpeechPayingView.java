/*
 * Draws the unlock panel over a chapter on the listening screen, in one of two modes chosen by
 * bindChapter. The free-book mode uses a ChapterPreviewInfo and offers a rewarded video that
 * unlocks several chapters. The paid mode uses a DLChapterPayInfo and offers coin purchase,
 * recharge, VIP purchase or a video unlock. bindChapter stores the chapter, book and pay data in
 * fields that the click handlers and the AdListener callbacks read later. Rewarded ads report back
 * through onReward, which records the unlocked range and calls into the hosting SpeechActivity2,
 * so the view's context must be that activity.
 */
package com.evveza.adreader.ui.read.readPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.ad.core.event.listener.AdEventHelper;
import com.evveza.ad.core.event.listener.AdListener;
import com.evveza.ad.core.response.AdResponse;
import com.evveza.ad.core.slot.AdSlot;
import com.evveza.ad.loader.request.reward.AdRequest;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SpeechActivity2;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.stats.tracker.StatisticsTracker;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.ui.read.readPage.unlock.ChapterPreviewInfo;
import com.evveza.adreader.ui.read.readPage.unlock.manager.UnlockRangeManager;
import com.evveza.adreader.util.UrlUtils;
import com.evveza.adreader.util.manager.AppConfigManager;
import com.evveza.adreader.view.buy.BuyViewHelper;
import com.evveza.adreader.view.ToastUtils;
import com.evveza.common.ClickUtil;
import com.evveza.common.YYHandler;
import com.evveza.common.YYLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SpeechPayingView extends ConstraintLayout implements AdListener {

  ChapterPreviewInfo previewInfo;
  int bookId;
  int chapterId;
  TextView titleView;
  TextView promptView;
  TextView freeBookTipView;
  View normalPayWrapper;
  View superUnlockWrapper;
  View subscribeView;
  Context context;
  View freeBookGroup;
  /**
   * A one-element array so that lambdas can flip it. It holds the auto-buy choice, is reset to
   * true on every paid bind, and is either passed to BuyViewHelper.buy or appended as auto_buy to
   * the recharge URL.
   */
  final boolean[] checkedState = new boolean[]{true};
  /**
   * Chapter ids whose free-book panel has already sent its show events, so binding the same
   * chapter again on this view does not send them twice.
   */
  HashSet<Integer> exposedChapterIds = new HashSet<>();
  View priceContainer;
  ScreenAdView.TouchEventListener touchListener;
  DLChapterPayInfo payInfo; // 当前弹窗的dlchapter

  private void showUnlockSuccessToast(boolean hasReward) {
    if (hasReward) {
      ToastUtils.show(getContext(),"观看成功，后续章节已解锁",0);
    }
  }

  @Override
  public void onAdExposed() {
  }

  private void showRequestError(int code) {
    // Code 30000 gets the check-the-network toast; every other code gets the generic retry toast.
    if (code == 30000) {
      ToastUtils.show(getContext(),"网络异常，请检查网络",0);
    } else {
      ToastUtils.show(getContext(),"视频请求失败，请重试",0);
    }
  }

  @Override
  public void onAdClicked() {
  }

  @Override
  public void onError(int code, String message) {
    YYHandler.getInstance().weakHandler.post(() ->
            showRequestError(code)
    );
  }


  public SpeechPayingView(Context context) {
    this(context, null);
  }

  /**
   * Only this constructor inflates the layout and looks up the child views. The one-argument
   * constructor goes through it, but calling the three-argument constructor directly would leave
   * every view field null.
   */
  public SpeechPayingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    LayoutInflater.from(context).inflate(R.layout.speech_paying, this);
    findViewById(R.id.head_bg_v).setOnClickListener(this::dismiss);
    titleView = findViewById(R.id.tv_title);
    promptView = findViewById(R.id.paying_prompt);
    this.context = context;
    // An empty listener still makes the panel clickable, so taps on its blank area are consumed
    // instead of reaching the page underneath.
    setOnClickListener(v -> {
    });

    priceContainer = findViewById(R.id.paying_price_container);
    subscribeView  = findViewById(R.id.ll_subscribe);
    normalPayWrapper = findViewById(R.id.rl_normal_pay_wrapper);
    superUnlockWrapper = findViewById(R.id.rl_super_unlock_wrapper);
    freeBookGroup = findViewById(R.id.speech_free_book_paying_group);
    freeBookTipView = findViewById(R.id.speech_free_book_pay_tip_reward);

    // 开通VIP
    findViewById(R.id.speech_free_book_vip).setOnClickListener(v -> {
      String vipUrl = AppConfigManager.getInstance().getVipUrl();
      if (TextUtils.isEmpty(vipUrl)) {
        return;
      }
      // A URL with no query becomes path?&recharge_and_buy=1, and the contains check below keeps
      // the flag from being added twice.
      if (!vipUrl.contains("?")) {
        vipUrl += "?";
      }
      if (!vipUrl.contains("recharge_and_buy=1")) {
        vipUrl += "&recharge_and_buy=1";
      }
      StatisticsTracker.getInstance().track("12-15-16", "click", new HashMap<>());
      ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", vipUrl, "12-15-16");
    });
  }

  public SpeechPayingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

  }


  @Override
  public void onReward(Context context, AdSlot slot) {
    // previewInfo is set only by the free-book branch of bindChapter and is not reset by the paid
    // branch, so this branch wins whenever a free-book chapter was bound earlier. It marks the
    // chapter rewarded and saves a range of getUnlockCount chapters. Otherwise, a super-unlock pay
    // info saves getUnlockPer chapters from its own chapter id. buyVideoCompleted runs in every
    // case, including when neither branch applies.
    if(previewInfo != null){
      UnlockRangeManager.getInstance().setCurrentChapter(bookId, chapterId);
      UnlockRangeManager.getInstance().setRewarded(true);
      ((SpeechActivity2)this.context).saveSuperUnlockRange(chapterId, previewInfo.getUnlockCount(), false, previewInfo.isFreeUnlock());
    } else if (payInfo != null && payInfo.getIsSuperUnlock() == 1) {
      ((SpeechActivity2)this.context).saveSuperUnlockRange(payInfo.getChapterId(), payInfo.getUnlockPer(), true,  true);
    }
    ((SpeechActivity2)this.context).buyVideoCompleted();
  }

  @Override
  public void onAdLoaded(AdResponse adResponse) {

  }

  @Override
  public void onAdClose(boolean hasReward, boolean isInsert) {
    // The success toast appears only when the ad reports a reward, and it is posted through
    // YYHandler rather than shown during the callback.
    AdEventHelper.onAdClose(this, hasReward, isInsert);
    YYHandler.getInstance().weakHandler.post(() ->
            showUnlockSuccessToast(hasReward)
    );
  }

  public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {
    touchListener = listener;
  }


  @SuppressLint("SetTextI18n")
  private void bindFreeBookTip(ChapterItem s, List<ChapterInfo> list) {
    // Show events go out once per chapter id for each view instance, while the ad prefetch and the
    // tip text below are refreshed on every bind.
    if(!exposedChapterIds.contains(s.getChapterId())) {
      exposedChapterIds.add(s.getChapterId());
      StatisticsTracker.getInstance().track("12-15-15", "show", new HashMap<>());
      StatisticsTracker.getInstance().track("12-15-16", "show", new HashMap<>());
    }
    prefetchChapterAd(s.getBookId(), s.getChapterId(), s.previewInfo.getTemplate());
    int canUnlockCount = countUnlockableChapters(s, list);
    // The number shown is how many chapters one video would actually unlock, as computed by
    // countUnlockableChapters, not the raw unlock count.
    freeBookTipView.setText("观看完整视频解锁" + canUnlockCount + "章节");
    freeBookTipView.setOnClickListener(v -> {
      unlockByVideo(s, v);
    });
  }

  /**
   * Template 2 never preloads and only clears the rewarded flag. Other templates preload an
   * AdRequest built with 59 once per chapter. When preloading is enabled and the chapter differs
   * from UnlockRangeManager's current one, the flag is cleared, the chapter becomes current and
   * the preload starts. Repeated exposures of the same chapter therefore send no new request.
   */
  private void prefetchChapterAd(int bookId, int chapterId, int template) {
    // 加载对应广告
    if (template == 2) {
      // 2- 低价值用户   禁止预请求
      YYLog.logD("chapter_unlock", "低价值用户，曝光的时候不再次发起预请求");
      UnlockRangeManager.getInstance().setRewarded(false);
    } else {
      if (UnlockRangeManager.getInstance().isPreloadEnabled()) {
        if (!UnlockRangeManager.getInstance().isCurrentChapter(bookId, chapterId)) {
          UnlockRangeManager.getInstance().setRewarded(false);
          UnlockRangeManager.getInstance().setCurrentChapter(bookId, chapterId);

          YYLog.logD("chapter_unlock", "章节曝光，再次发起激励视频预请求");
          AdRequest request = new AdRequest(59, bookId, chapterId, "");
          request.setPreload(true);
          // getContext must be an Activity here, or this cast throws.
          request.preload((Activity) getContext());
        }
      }
    }

  }

  private void dismiss(View view) {
    setVisibility(GONE);
  }

  /**
   * A non-null previewInfo selects free-book mode and hides every paid-mode group. Otherwise the
   * free-book group is hidden and bindPayState decides visibility from the pay info. The id
   * argument is passed on as bindPayState's bookId and only goes into the tracking params.
   */
  public void bindChapter(int id, ChapterItem s, List<ChapterInfo> list) {
    titleView.setText(s.getTitle());
    if (s.previewInfo != null) {
      setVisibility(VISIBLE);
      freeBookGroup.setVisibility(VISIBLE);
      priceContainer.setVisibility(GONE);
      subscribeView.setVisibility(GONE);
      normalPayWrapper.setVisibility(GONE);
      superUnlockWrapper.setVisibility(GONE);
      previewInfo = s.previewInfo;
      chapterId = s.getChapterId();
      bookId = s.getBookId();
      bindFreeBookTip(s, list);
    } else {
      freeBookGroup.setVisibility(GONE);
      bindPayState(getContext(), id, s);
    }
  }

  @SuppressLint("SetTextI18n")
  private void bindPayState(Context context, int bookId, ChapterItem s) {
    // Kept in the field so that later clicks, toggleAutoBuy and onReward see the same pay info as
    // this bind.
    payInfo = s.getPayInfo();
    // One params map carrying chapterId is built per bind and shared by every show event and click
    // listener set below.
    Map<String, Object> params =  StatisticsTracker.getInstance().buildParams(bookId, "", new HashMap<String, String>() {
      {
        put("chapterId", s.getChapterId()+"");
      }
    });
    // Without pay info the whole panel is hidden and no listener is rebound.
    if (payInfo == null) {
      setVisibility(View.GONE);
      return;
    }
    setVisibility(View.VISIBLE);
    if (payInfo.getIsSuperUnlock() == 1) {
      StatisticsTracker.getInstance().track("12-15-2", "show", params);
    } else {
      StatisticsTracker.getInstance().track("12-15-5", "show", params);
    }
    String priceStr = "本章价格:" + payInfo.getPrice() + "阅币";
    String balanceStr = "余额:" + payInfo.getBalance() + "阅币";

    TextView priceTv = (TextView) ((ConstraintLayout)this).findViewById(R.id.paying_price);
    TextView balanceTv = (TextView) ((ConstraintLayout)this).findViewById(R.id.paying_balance);

    priceTv.setText(priceStr);
    balanceTv.setText(balanceStr);
    // A price of zero or less hides both the price row and the auto-buy row below.
    if (payInfo.getPrice() <= 0) {
      priceContainer.setVisibility(View.GONE);
    } else {
      priceContainer.setVisibility(View.VISIBLE);
    }
    ImageView checkBox = (ImageView) findViewById(R.id.iv_select_icon);
    checkBox.setImageResource(R.drawable.vector_checkbox_sel);
    // Each bind resets auto-buy to checked, matching the icon set just above.
    checkedState[0] = true;

    if (payInfo.getPrice() <= 0) {
      subscribeView.setVisibility(View.GONE);
    } else {
      subscribeView.setVisibility(View.VISIBLE);
    }
    subscribeView.setOnClickListener((v) -> toggleAutoBuy(params, checkBox, v));

    if (payInfo.getIsSuperUnlock() == 1) {
      StatisticsTracker.getInstance().track( "12-12-1", "show", params);

      superUnlockWrapper.setVisibility(View.VISIBLE);
      normalPayWrapper.setVisibility(View.GONE);
      promptView.setText("解锁章节");
      TextView watchVideoBt = (TextView) findViewById(R.id.bt_super_watch_video);
      watchVideoBt.setText("完整观看视频，免费解锁" + payInfo.getUnlockPer() + "章节");
      watchVideoBt.setOnClickListener((v) -> {
        watchVideoToUnlock(params, context, s, v);
      });
      // The VIP row shows when the chapter is VIP-free or costs nothing; its click listener is set
      // in both cases.
      if (payInfo.getIsVipFree() == 1 || payInfo.getPrice() <= 0) {
        StatisticsTracker.getInstance().track( "12-13-1", "show", params);
        findViewById(R.id.ll_super_buying_vip).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.ll_super_buying_vip).setVisibility(View.GONE);
      }

      findViewById(R.id.ll_super_buying_vip).setOnClickListener(v -> {
        buyVipForSuperUnlock(params, context, v);
      });

      // The buy row appears only for a positive price. Its label and click path depend on whether
      // the balance covers the price: balance 50 with price 30 subscribes directly, while balance
      // 20 with price 30 goes to recharge.
      if (payInfo.getPrice() > 0) {
        findViewById(R.id.ll_buying_chapter).setVisibility(View.VISIBLE);
        TextView chapterBt = (TextView) findViewById(R.id.tv_buying_chapter);
        if(s.getPayInfo().getBalance() >= s.getPayInfo().getPrice()){
          chapterBt.setText("订阅本章 >");
          StatisticsTracker.getInstance().track( "12-15-3", "show", params);
        }else {
          chapterBt.setText("充值订阅本章 >");
          StatisticsTracker.getInstance().track( "12-14-1", "show", params);
        }
        chapterBt.setOnClickListener(v -> {
          buyChapterOrRecharge(s, context, params, v);
        });
      } else {
        findViewById(R.id.ll_buying_chapter).setVisibility(View.GONE);
      }
    } else {
      superUnlockWrapper.setVisibility(View.GONE);
      normalPayWrapper.setVisibility(View.VISIBLE);
      promptView.setText("购买本章");
      // Remaining video exchanges: for example, 5 total and 3 used leave 2. The video row shows
      // only when video is open and this number is above zero.
      int total = payInfo.getUnlockTotal() - payInfo.getUnlockUsed();
      String videoText = "观看视频兑换2章（ 剩余" + total + "次 ）";
      TextView videoTv = ((TextView) findViewById(R.id.paying_tv_video));
      if (payInfo.getIsOpenVideo() == 1 && (total > 0)) {
        findViewById(R.id.paying_ll_video).setVisibility(View.VISIBLE);
        videoTv.setText(videoText);
        StatisticsTracker.getInstance().track("12-15-6", "show", params);
      } else {
        findViewById(R.id.paying_ll_video).setVisibility(View.GONE);
      }

      TextView buyBt = ((TextView) findViewById(R.id.paying_button));

      if(s.getPayInfo().getBalance() >= s.getPayInfo().getPrice()){
        buyBt.setText("订阅本章");
        StatisticsTracker.getInstance().track( "12-15-9", "show", params);
      }else {
        buyBt.setText("充值订阅本章");
        StatisticsTracker.getInstance().track( "12-15-8", "show", params);
      }

      // When the VIP row is shown, the video button loses its own background; when it is hidden,
      // the video button gets the red outline.
      if (payInfo.getIsVipFree() == 1) {
        findViewById(R.id.paying_ll_vip).setVisibility(View.VISIBLE);
        StatisticsTracker.getInstance().track("12-15-7", "show", params);

        try {
          videoTv.setBackground(null);

        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        findViewById(R.id.paying_ll_vip).setVisibility(View.GONE);
        videoTv.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_175);
      }

      buyBt.setOnClickListener(v -> {
        payForChapter(s, context, params, v);
      });
      // The video and VIP listeners are set even when their rows are hidden.
      findViewById(R.id.paying_ll_video).setOnClickListener((v) -> {
        openRewardVideo(context, s, v);
      });

      findViewById(R.id.paying_ll_vip).setOnClickListener(v -> {
        openVipPurchaseOnUi(context, params, v);
      });
    }
  }

  private void toggleAutoBuy(Map<String, Object> params, ImageView checkBox, View v) {
    // Flips the shared auto-buy flag. The event sent depends on the new state and on whether the
    // pay info is a super unlock.
    checkedState[0] = !checkedState[0];
    if (checkedState[0]) {
      // 切换为勾选状态
      if(payInfo.getIsSuperUnlock() == 1){
        StatisticsTracker.getInstance().track("12-15-1", "click", params);
      }else {
        StatisticsTracker.getInstance().track("12-15-11", "click", params);
      }
      checkBox.setImageResource(R.drawable.vector_checkbox_sel);
    } else {
      // 切换为不勾选
      if(payInfo.getIsSuperUnlock() == 1){
        StatisticsTracker.getInstance().track("12-15-4", "click", params);
      }else {
        StatisticsTracker.getInstance().track("12-15-10", "click", params);
      }
      checkBox.setImageResource(R.drawable.vector_checkbox_nor);
    }
  }

  private void watchVideoToUnlock(Map<String, Object> params, Context context, ChapterItem s, View v) {
    StatisticsTracker.getInstance().track( "12-12-1", "click", params);

    // Builds an AdRequest with 19 and a redirect URL for this book and chapter, with this view as
    // listener so the reward arrives in onReward.
    String realRedirect = UrlUtils.buildRedirectUrl(context, s.getBookId(), s.getChapterId());
    AdRequest request = new AdRequest(19, s.getBookId(), s.getChapterId(),realRedirect);
    request.setListener(this);
    request.show((Activity)getContext());
  }

  private void openVipPurchaseOnUi(Context context, Map<String, Object> params, View v) {
    YYHandler.getInstance().runOnUi(() -> {
      openVipPurchase(context, params);
    });
  }

  private void openVipPurchase(Context context, Map<String, Object> params) {
    try {
      // Falls back to the configured VIP URL when the pay info has none. If that is null too,
      // contains throws, and because of the catch nothing opens.
      String vipUrl = payInfo.getVipUrl();
      if (TextUtils.isEmpty(vipUrl)) {
        vipUrl = AppConfigManager.getInstance().getVipUrl();
      }
      if (!vipUrl.contains("?")) {
        vipUrl += "?";
      }
      if (!vipUrl.contains("recharge_and_buy=1")) {
        vipUrl += "&recharge_and_buy=1";
      }
      ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", vipUrl, "12-15-7");
      StatisticsTracker.getInstance().track("12-15-7", "click", params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes the same request as watchVideoToUnlock, but without sending the click event.
   */
  private void openRewardVideo(Context context, ChapterItem item, View v) {
    String realRedirect = UrlUtils.buildRedirectUrl(context, item.getBookId(), item.getChapterId());
    AdRequest request = new AdRequest(19, item.getBookId(), item.getChapterId(),realRedirect);
    request.setListener(this);
    request.show((Activity)getContext());
  }


  private void unlockByVideo(ChapterItem s, View v) {
    if (ClickUtil.isFastDoubleClick()) {
      return;
    }
    StatisticsTracker.getInstance().track("12-15-15", "click", new HashMap<>());
    // Template 2 uses 61 and every other template uses 59, the same value prefetchChapterAd
    // preloads with.
    int taskId = s.previewInfo.getTemplate() == 2 ? 61 : 59;

    AdRequest request = new AdRequest(taskId,
            s.getBookId(), s.getChapterId(),"");
    request.setScene(2);
    request.setListener(this);
    request.show((Activity)getContext());
  }

  private void payForChapter(ChapterItem s, Context context, Map<String, Object> params, View v) {
    // When the balance covers the price, the purchase happens in place through BuyViewHelper,
    // which needs the context to be a BuyViewHelper.BuyCallback. Otherwise the recharge page opens
    // with auto_buy set to the checkbox state, for example rechargeUrl&auto_buy=false. The balance
    // is read from the item and the URL from the field, which bindPayState set to the same pay
    // info.
    if(s.getPayInfo().getBalance() >= s.getPayInfo().getPrice()){
      ChapterApi.instance().setInBuyView(true);
      BuyViewHelper.register(2,(BuyViewHelper.BuyCallback) context);
      BuyViewHelper.buy(context, checkedState[0]);
      StatisticsTracker.getInstance().track( "12-15-9", "click", params);
    } else {
      String btUrl = payInfo.getRechargeUrl() + "&auto_buy=" + checkedState[0];
      ChapterApi.instance().startRechargeWebView(context, 2, "充值", btUrl, "12-15-8");
      StatisticsTracker.getInstance().track( "12-15-8", "click", params);
    }
  }

  private void buyVipForSuperUnlock(Map<String, Object> params, Context context, View v) {
    if(ClickUtil.isFastDoubleClick()){
      return;
    }
    StatisticsTracker.getInstance().track( "12-13-1", "click", params);
    try {
      String vipUrl = payInfo.getVipUrl();
      if (TextUtils.isEmpty(vipUrl)) {
        vipUrl = AppConfigManager.getInstance().getVipUrl();
      }
      if (!vipUrl.contains("?")) {
        vipUrl += "?";
      }
      if (!vipUrl.contains("recharge_and_buy=1")) {
        vipUrl += "&recharge_and_buy=1";
      }
      ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", vipUrl, "12-13-1");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes the same decision as payForChapter for the super-unlock buy row; only the tracking ids
   * differ.
   */
  private void buyChapterOrRecharge(ChapterItem item, Context context, Map<String, Object> params, View v) {
    if (item.getPayInfo().getBalance() >= item.getPayInfo().getPrice()) {
      ChapterApi.instance().setInBuyView(true);
      BuyViewHelper.register(2, (BuyViewHelper.BuyCallback) context);
      BuyViewHelper.buy(context, checkedState[0]);
      StatisticsTracker.getInstance().track("12-15-3", "click", params);
    } else {
      String btUrl = payInfo.getRechargeUrl() + "&auto_buy=" + checkedState[0];
      ChapterApi.instance().startRechargeWebView(context, 2, "充值", btUrl, "12-14-1");
      StatisticsTracker.getInstance().track("12-14-1", "click", params);
    }
  }

  /**
   * Returns how many chapters from the current one onward are still locked, capped at
   * previewInfo's unlock count. It sorts a copy of the list by id and uses the current chapter's
   * offset from the smallest id as its index, so ids are treated as consecutive. An empty list, or
   * an offset outside the list, returns the full count.
   */
  public int countUnlockableChapters(ChapterItem s, List<ChapterInfo> list) {
    int unlockCount = s.previewInfo.getUnlockCount(); // 总共解锁章节数
    List<ChapterInfo> chapters = new ArrayList<>(list);
    Collections.sort(chapters, ((o1, o2) -> Long.compare(o1.getChapterID(), o2.getChapterID())));
    if (chapters.size() <= 0) {
      return unlockCount;
    }
    int startIndex = s.getChapterId() - chapters.get(0).getChapterID();
    if (startIndex < 0 || startIndex >= chapters.size()) {
      return unlockCount;
    }
    // Example: ids 100 to 109, current 103, count 3. If 103 and 104 are locked, 105 is unlocked
    // and 106 is locked, the count reaches 0 at 106 and 3 is returned. If only 103 were locked, 1
    // is returned.
    for (int i = startIndex; i < chapters.size(); i++) {
      if (!UnlockRangeManager.getInstance().isUnlocked(s.getBookId(), chapters.get(i).getChapterID())) {
        unlockCount--;
        if (unlockCount <= 0) {
          break;
        }
      }
    }
    return s.previewInfo.getUnlockCount() - unlockCount;
  }

  public boolean isShowing() {
    return getVisibility() == View.VISIBLE;
  }

}
