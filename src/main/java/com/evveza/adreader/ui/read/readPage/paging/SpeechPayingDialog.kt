/*
 * Shows a bottom-sheet dialog over a locked chapter that offers ways to unlock it: watching a
 * reward video, buying with the account balance, recharging, or buying VIP. The host calls
 * setChapterData before the view is created, and onViewCreated then builds one of two panels: a
 * free-book reward panel when the chapter carries an unlock range, or a pay panel built from its
 * pay info. The dialog is the AdListener for every video request it starts, so onReward records
 * the unlock through UnlockManager and the host's SuperUnlockListener. On the reward panel a
 * three-second auto-play countdown may run; onPause cancels its task and onResume restarts it from
 * the count left.
 */
package com.evveza.adreader.ui.read.readPage.paging

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import common.coroutine.task.flow.Observable
import common.coroutine.task.flow.Task
import common.coroutine.task.run.TaskRunner
import common.reader.ad.base.callback.listener.AdListener
import common.reader.ad.base.callback.listener.AdListenerHelper
import common.reader.ad.base.reward.AdRewardInfo
import common.reader.ad.base.load.AdLoadInfo
import common.reader.ad.config.request.video.params.AdRequestConfig
import common.reader.ad.loader.video.request.AdRequest
import common.reader.ad.util.AdUnlockHelper
import common.reader.app.stat.report.SpeechConfig
import common.reader.app.stat.report.StatisticsManager
import common.reader.app.ui.read.ReadSettingsManager
import common.reader.app.ui.read.page.chapter.ChapterUnlockItem
import common.reader.app.ui.read.page.unlock.UnlockRangeInfo
import common.reader.app.ui.read.page.unlock.manager.UnlockManager
import common.reader.app.config.remote.AppConfigHolder
import common.reader.app.util.ToastUtil
import common.reader.app.util.buy.ReportCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.lrz.coroutine.Dispatcher
import com.evveza.adreader.R
import com.evveza.adreader.activity.EvveZaApplication
import com.evveza.adreader.bean.chapter.ChapterInfo
import com.evveza.adreader.bean.chapter.DLChapterPayInfo
import com.evveza.adreader.service.api.ChapterApi
import com.evveza.common.ClickUtil
import com.evveza.common.YYHandler
import com.evveza.common.YYLog
import com.evveza.common.base.YYBottomSheetDialogFragment
import java.util.Collections

/**
 * Load, exposure, will-show and close ad callbacks are only forwarded to AdListenerHelper; reward
 * and error are the only ones handled here.
 */
class SpeechPayingDialog : YYBottomSheetDialogFragment(), AdListener {
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var promptView: TextView? = null
    /**
     * Set only by showSuperUnlockView, so it stays null on the reward panel; the click handlers
     * that dereference it with !! are wired only on the pay panel.
     */
    private var payInfo: DLChapterPayInfo? = null
    private var priceContainer: View? = null
    private var subscribeView: View? = null
    private var normalPayWrapper: View? = null
    private var superUnlockWrapper: View? = null
    private var payingGroup: View? = null
    private var rewardTipView: TextView? = null
    /**
     * unlockInfo, chapterId and bookId are filled only on the reward-panel path; onReward uses a
     * non-null unlockInfo to tell that panel apart from the pay panel.
     */
    private var unlockInfo: UnlockRangeInfo? = null
    private var chapterId = 0
    private var bookId = 0
    /**
     * Passed as the first argument of buildBiData when the pay panel builds its statistics data.
     */
    private var unlockStart = 0
    private var currentChapter: ChapterUnlockItem? = null
    /**
     * Assigned only in setChapterData, together with currentChapter; onViewCreated reads it only
     * after currentChapter has passed its null check, so it is set by then.
     */
    private lateinit var chapterList: List<ChapterInfo>
    private var freeAutoContainer: View? = null
    private var freeAutoText: TextView? = null
    private var freeBookAutoCancel: TextView? = null
    private var listener: SuperUnlockListener? = null
    /**
     * Whether the subscribe checkbox is ticked; it is reset to true each time the pay panel is
     * built, flipped by onSubscribeToggle, and sent with a purchase or appended to the recharge
     * URL.
     */
    private var autoBuy: Boolean = true
    /**
     * Chapter IDs whose reward-panel show events were already reported by this dialog instance, so
     * re-showing the same chapter does not report them twice.
     */
    private val shownChapterIds = HashSet<Int>()
    /**
     * Result of countUnlockableChapters, passed to AdUnlockHelper.createConfig when the reward
     * video is requested; it stays 1 until the reward panel is built.
     */
    var unlockCount: Int = 1
    /**
     * Seconds left before the reward video auto-plays; 0 means no countdown, and startCountdown
     * does nothing while it is 0 or below.
     */
    var countdown = 0
    /**
     * The running countdown task; every path that stops the countdown cancels it, so only one task
     * ticks at a time.
     */
    var countdownTask: Observable<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.YYDialog2)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is bound only when the host context implements SuperUnlockListener;
        // otherwise the unlock callbacks are skipped, because every call goes through listener?.
        if (context is SuperUnlockListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, and every later view lookup goes through rootView.
        rootView = View.inflate(context, R.layout.dialog_speech_paying, null)
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setChapterData must be called before the view is created; without a chapter there is
        // nothing to show, so the dialog closes at once.
        if (currentChapter == null) {
            dismissAllowingStateLoss()
            return
        }
        try {
            // Night mode gets a light status-bar font and the night navigation color, skin value 5
            // the brown one, and anything else, including missing settings, dark font on white.
            // Failures are printed and ignored so the view setup still runs.
            val info = ReadSettingsManager.getInstance().settingInfo
            if (info != null && info.isNight) {
                ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.color_night).init()
            } else if (info != null && info.skin == 5) {
                ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.color_brown).init()
            } else {
                ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.color_white).init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        freeAutoContainer = rootView?.findViewById(R.id.free_auto_container)
        freeAutoText = rootView?.findViewById(R.id.free_book_auto_text)
        freeBookAutoCancel = rootView?.findViewById(R.id.free_book_auto_cancel)
        titleView = rootView?.findViewById(R.id.tv_title)
        promptView = rootView?.findViewById(R.id.paying_prompt)
        priceContainer = rootView?.findViewById(R.id.paying_price_container)
        subscribeView = rootView?.findViewById(R.id.ll_subscribe)
        normalPayWrapper = rootView?.findViewById(R.id.rl_normal_pay_wrapper)
        superUnlockWrapper = rootView?.findViewById(R.id.rl_super_unlock_wrapper)
        payingGroup = rootView?.findViewById(R.id.speech_free_book_paying_group)
        rewardTipView = rootView?.findViewById(R.id.speech_free_book_pay_tip_reward)
        rootView?.findViewById<View>(R.id.speech_free_book_vip)?.setOnClickListener { onVipClick(it) }
        freeBookAutoCancel?.setOnClickListener { onCancelAutoClick(it) }
        titleView?.let { it.text = currentChapter!!.title }
        // A chapter with an unlock range gets the reward panel, and every pay-panel view is
        // hidden. Otherwise the reward group is hidden and showSuperUnlockView fills the pay panel
        // from the chapter's pay info.
        if (currentChapter!!.unlockRange != null) {
            payingGroup?.visibility = View.VISIBLE
            priceContainer?.visibility = View.GONE
            subscribeView?.visibility = View.GONE
            normalPayWrapper?.visibility = View.GONE
            superUnlockWrapper?.visibility = View.GONE
            unlockInfo = currentChapter!!.unlockRange
            chapterId = currentChapter!!.chapterId
            bookId = currentChapter!!.bookId
            showFreeBookReward(currentChapter!!, chapterList)
        } else {
            payingGroup?.visibility = View.GONE
            showSuperUnlockView(context, unlockStart, currentChapter!!)
        }
    }

    override fun onAdLoaded(loadInfo: AdLoadInfo) {
        AdListenerHelper.notifyAdLoaded(this, loadInfo)
    }

    override fun onAdExposed() {
        AdListenerHelper.notifyAdExposed(this)
    }

    override fun onAdWillShow() {
        AdListenerHelper.notifyAdWillShow(this)
    }

    /**
     * On the reward panel the range is marked unlocked, prefetch is re-enabled, and the auto-show
     * and countdown flags are cleared before the host saves the range with superUnlock false. On
     * the pay panel a range of unlockPer chapters is saved only when the chapter is a super
     * unlock.
     */
    override fun onReward(context: Context?, rewardInfo: AdRewardInfo?) {
        val range = unlockInfo
        if (range != null) {
            UnlockManager.getInstance().markRangeUnlocked(bookId, chapterId)
            UnlockManager.getInstance().setPrefetchEnabled(true)
            UnlockManager.getInstance().setAutoShowReward(false)
            UnlockManager.getInstance().setCountdownRunning(false)
            listener?.saveSuperUnlockRange(chapterId, range.chapterCount, false, range.showAd)
        } else {
            val payInfoValue = payInfo
            if (payInfoValue != null && payInfoValue.isSuperUnlock == 1) {
                listener?.saveSuperUnlockRange(payInfoValue.chapterId, payInfoValue.unlockPer, true, true)
            }
        }
        listener?.buyVideoCompleted()
        // The toast is posted to the handler instead of being shown inside the callback, and it
        // uses the application context, so it does not need the fragment to be attached.
        YYHandler.getInstance().weakHandler.post { showUnlockSuccessToast() }
    }

    override fun onError(code: Int, message: String?) {
        YYHandler.getInstance().weakHandler.post { showErrorToast(code) }
    }

    override fun onAdClose(hasReward: Boolean, isInsert: Boolean) {
        AdListenerHelper.notifyAdClose(this, hasReward, isInsert)
    }

    override fun onPause() {
        super.onPause()
        // Only the task is dropped; countdown keeps its value, so onResume carries on from the
        // seconds left.
        countdownTask?.cancel()
        countdownTask = null
    }

    override fun onResume() {
        super.onResume()
        // Also runs after onViewCreated has already started the countdown; startCountdown cancels
        // any existing task first, so two tasks never tick together.
        currentChapter?.let { startCountdown(it) }
    }

    override fun onStart() {
        super.onStart()
        // Returns early when the dialog is not a BottomSheetDialog or its sheet container cannot
        // be found.
        val dialog = dialog as BottomSheetDialog? ?: return
        val sheet = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet) ?: return
        if (activity != null) {
            try {
                val mask = sheet.findViewById<View>(R.id.pay_view_mask)
                val paringGroup = payingGroup
                if (paringGroup != null) {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(sheet.findViewById<ConstraintLayout>(R.id.root_cl))
                    // The mask's bottom is tied to the first visible group in this order: reward
                    // group, normal pay wrapper, super unlock wrapper. The set is cloned from
                    // root_cl and applied back to it.
                    if (paringGroup.visibility == View.VISIBLE) {
                        constraintSet.connect(mask.id, ConstraintSet.BOTTOM, paringGroup.id, ConstraintSet.BOTTOM)
                    } else if (normalPayWrapper!!.visibility == View.VISIBLE) {
                        constraintSet.connect(mask.id, ConstraintSet.BOTTOM, normalPayWrapper!!.id, ConstraintSet.BOTTOM)
                    } else if (superUnlockWrapper!!.visibility == View.VISIBLE) {
                        constraintSet.connect(mask.id, ConstraintSet.BOTTOM, superUnlockWrapper!!.id, ConstraintSet.BOTTOM)
                    }
                    constraintSet.applyTo(sheet.findViewById<ConstraintLayout>(R.id.root_cl))
                }
                // The mask is shown only in night mode; its visibility is set even when
                // payingGroup is null.
                val settingInfo = ReadSettingsManager.getInstance().settingInfo
                if (settingInfo != null && settingInfo.isNight) {
                    mask.visibility = View.VISIBLE
                } else {
                    mask.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The sheet container is made transparent, so only the dialog layout's own background
            // shows.
            sheet.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Must be called before the dialog's view is created, because onViewCreated reads all three
     * values.
     */
    fun setChapterData(start: Int, chapterItem: ChapterUnlockItem, chapters: List<ChapterInfo>) {
        unlockStart = start
        currentChapter = chapterItem
        chapterList = chapters
    }

    private fun showSuperUnlockView(context: Context?, start: Int, chapter: ChapterUnlockItem) {
        payInfo = chapter.payInfo
        val otherBiData = object : HashMap<String, String>() {
            init {
                put("chapterId", "" + chapter.chapterId)
            }
        }
        // Every show and click report on this panel carries the chapter ID together with
        // unlockStart.
        val biData = StatisticsManager.getInstance().buildBiData(start, "", otherBiData)
        val chapterPayInfo = payInfo
        // With no pay info there is nothing to offer, so the dialog closes.
        if (chapterPayInfo == null) {
            dismissAllowingStateLoss()
            return
        }
        if (chapterPayInfo.isSuperUnlock == 1) {
            StatisticsManager.getInstance().report("12-15-2", "show", biData)
        } else {
            StatisticsManager.getInstance().report("12-15-5", "show", biData)
        }
        val priceText = "本章价格:" + chapterPayInfo.price + "阅币"
        val balanceText = "余额:" + chapterPayInfo.balance + "阅币"
        rootView?.findViewById<TextView>(R.id.paying_price)?.let { it.text = priceText }
        rootView?.findViewById<TextView>(R.id.paying_balance)?.let { it.text = balanceText }
        // A chapter priced 0 or less hides both the price row and the subscribe checkbox.
        if (chapterPayInfo.price <= 0) {
            priceContainer?.visibility = View.GONE
        } else {
            priceContainer?.visibility = View.VISIBLE
        }
        val selectIcon = rootView?.findViewById<ImageView>(R.id.iv_select_icon)
        selectIcon?.setImageResource(R.drawable.vector_checkbox_sel)
        // The checkbox and autoBuy are reset together, so the drawn state always matches the flag
        // when the panel is built.
        autoBuy = true
        if (chapterPayInfo.price <= 0) {
            subscribeView!!.visibility = View.GONE
        } else {
            subscribeView!!.visibility = View.VISIBLE
        }
        subscribeView!!.setOnClickListener { onSubscribeToggle(biData, selectIcon, it) }
        // A super-unlock chapter shows the wrapper with a video button that unlocks unlockPer
        // chapters; other chapters get the normal wrapper with a limited video exchange.
        if (chapterPayInfo.isSuperUnlock == 1) {
            StatisticsManager.getInstance().report("12-12-1", "show", biData)
            superUnlockWrapper!!.visibility = View.VISIBLE
            normalPayWrapper!!.visibility = View.GONE
            promptView!!.text = "解锁章节"
            rootView?.findViewById<TextView>(R.id.bt_super_watch_video)?.let {
                it.text = "完整观看视频，免费解锁" + chapterPayInfo.unlockPer + "章节"
            }
            rootView?.findViewById<View>(R.id.bt_super_watch_video)?.setOnClickListener { onSuperWatchVideoClick(biData, chapter, this, it) }
            // The VIP entry is hidden only for paid chapters that are not free for VIPs
            if (chapterPayInfo.isVipFree == 1 || chapterPayInfo.price <= 0) {
                StatisticsManager.getInstance().report("12-13-1", "show", biData)
                rootView?.findViewById<View>(R.id.ll_super_buying_vip)?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<View>(R.id.ll_super_buying_vip)?.visibility = View.GONE
            }
            rootView?.findViewById<View>(R.id.ll_super_buying_vip)?.setOnClickListener { onSuperVipClick(biData, context, it) }
            // The buy link appears only for a positive price. A balance equal to the price counts
            // as enough: with balance 30 and price 30 it reads as subscribe instead of recharge.
            if (chapterPayInfo.price > 0) {
                rootView?.findViewById<View>(R.id.ll_buying_chapter)?.visibility = View.VISIBLE
                val textView = rootView?.findViewById<TextView>(R.id.tv_buying_chapter)
                if (chapter.payInfo.balance >= chapter.payInfo.price) {
                    textView?.text = "订阅本章 >"
                    StatisticsManager.getInstance().report("12-15-3", "show", biData)
                } else {
                    textView?.text = "充值订阅本章 >"
                    StatisticsManager.getInstance().report("12-14-1", "show", biData)
                }
                textView?.setOnClickListener { onSuperBuyClick(chapter, context, biData, it) }
            } else {
                rootView?.findViewById<View>(R.id.ll_buying_chapter)?.visibility = View.GONE
            }
        } else {
            superUnlockWrapper!!.visibility = View.GONE
            normalPayWrapper!!.visibility = View.VISIBLE
            promptView!!.text = "购买本章"
            val total = chapterPayInfo.unlockTotal
            val used = chapterPayInfo.unlockUsed
            // For example, unlockTotal 5 and unlockUsed 2 leave 3 exchanges and the video row
            // shows; with 5 used, remaining is 0 and the row is hidden even when isOpenVideo is 1.
            val remaining = total - used
            val remainingText = "观看视频兑换2章（ 剩余" + remaining + "次 ）"
            val tvVideo = rootView?.findViewById<TextView>(R.id.paying_tv_video)
            if (chapterPayInfo.isOpenVideo == 1 && remaining > 0) {
                rootView?.findViewById<View>(R.id.paying_ll_video)?.visibility = View.VISIBLE
                tvVideo?.text = remainingText
                StatisticsManager.getInstance().report("12-15-6", "show", biData)
            } else {
                rootView?.findViewById<View>(R.id.paying_ll_video)?.visibility = View.GONE
            }
            val payingButton = rootView?.findViewById<TextView>(R.id.paying_button)
            if (chapter.payInfo.balance >= chapter.payInfo.price) {
                payingButton?.text = "订阅本章"
                StatisticsManager.getInstance().report("12-15-9", "show", biData)
            } else {
                payingButton?.text = "充值订阅本章"
                StatisticsManager.getInstance().report("12-15-8", "show", biData)
            }
            // When the chapter is free for VIPs, the VIP row shows and the video text gets a
            // stroked background; otherwise the background is removed.
            if (chapterPayInfo.isVipFree == 1) {
                rootView?.findViewById<View>(R.id.paying_ll_vip)?.visibility = View.VISIBLE
                StatisticsManager.getInstance().report("12-15-7", "show", biData)
                tvVideo?.setBackgroundResource(R.drawable.shape_theme_stroke_20dp)
            } else {
                rootView?.findViewById<View>(R.id.paying_ll_vip)?.visibility = View.GONE
                tvVideo?.background = null
            }
            payingButton?.setOnClickListener { onPayingButtonClick(chapter, context, biData, it) }
            rootView?.findViewById<View>(R.id.paying_ll_video)?.setOnClickListener { onWatchVideoClick(biData, chapter, this, it) }
            rootView?.findViewById<View>(R.id.paying_ll_vip)?.setOnClickListener { onVipBuyClick(context, biData, it) }
        }
    }

    @SuppressLint("DefaultLocale")
    private fun startCountdown(chapter: ChapterUnlockItem) {
        if (countdown <= 0) {
            return
        }
        // When SpeechConfig says to skip, the countdown is cleared and both UnlockManager flags
        // are reset as if it had finished.
        if (SpeechConfig.shouldSkipCountdown()) {
            countdown = 0
            UnlockManager.getInstance().setAutoShowReward(false)
            UnlockManager.getInstance().setCountdownRunning(false)
            return
        }
        countdownTask?.cancel()
        // While counting down, the dialog cannot be dismissed by back or outside touch;
        // playRewardVideo and onCancelAutoClick make it dismissable again.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        freeAutoText?.text = String.format("%ds后自动播放广告解锁章节", countdown)
        // Ticks once per second on the main thread until the reward video starts
        countdownTask = TaskRunner.create(Task<Int> {
            // Each tick decrements countdown only when the text view exists and returns the new
            // value. From 3 the text shows 3, then the ticks give 2, 1 and 0, and the tick with 0
            // starts the video.
            freeAutoText?.let {
                countdown--
                it.text = String.format("%ds后自动播放广告解锁章节", countdown)
            }
            countdown
        }).subscribe {
            onCountdownTick(chapter, it)
        }.executeTime(Dispatcher.MAIN, 1000L)
    }

    private fun onVipClick(view: View) {
        val vipUrl = AppConfigHolder.getInstance().vipUrl
        if (vipUrl.isNullOrEmpty()) {
            return
        }
        // A URL without "?" gets one, then the flag is added unless present: "vip" becomes
        // "vip?&recharge_and_buy=1", while "vip?a=1" becomes "vip?a=1&recharge_and_buy=1". This
        // handler uses only the app-config URL.
        val finalVipUrl = if (vipUrl.contains("?")) vipUrl else "$vipUrl?"
        val withFlag = if (!finalVipUrl.contains("recharge_and_buy=1")) {
            "$finalVipUrl&recharge_and_buy=1"
        } else {
            finalVipUrl
        }
        StatisticsManager.getInstance().report("12-15-16", "click", HashMap())
        ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", withFlag, "12-15-16")
    }

    private fun onCancelAutoClick(view: View) {
        StatisticsManager.getInstance().report("12-15-18", "click", HashMap())
        // Clearing countdown keeps onResume from restarting it, and clearing the UnlockManager
        // flags records that no auto-play is pending.
        countdown = 0
        UnlockManager.getInstance().setAutoShowReward(false)
        UnlockManager.getInstance().setCountdownRunning(false)
        countdownTask?.cancel()
        setAutoContainerVisible(false)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    private fun showUnlockSuccessToast() {
        ToastUtil.show(EvveZaApplication.getContext(), "观看成功，后续章节已解锁", Toast.LENGTH_SHORT)
    }

    private fun showErrorToast(code: Int) {
        // Code 30000 gets the network message; every other code gets the generic retry message.
        if (code == 30000) {
            ToastUtil.show(context, "网络异常，请检查网络", Toast.LENGTH_SHORT)
        } else {
            ToastUtil.show(context, "视频请求失败，请重试", Toast.LENGTH_SHORT)
        }
    }

    private fun checkAutoRewardCountdown(chapter: ChapterUnlockItem) {
        // Template 2 never gets an auto-play countdown, and none starts while UnlockManager is in
        // a round.
        if (chapter.unlockRange.template == 2) {
            return
        }
        if (UnlockManager.getInstance().isInRound) {
            YYLog.logD("chapter_unlock_speech", "当前轮次中，不展示倒计时")
            return
        }
        val unlockBean = UnlockManager.getInstance().unlockBean
        // The countdown runs only when the unlock config exists and allows auto-show; it then
        // starts at 3 seconds and sets both UnlockManager flags.
        if (unlockBean != null && unlockBean.autoShowReward()) {
            countdown = 3
            setAutoContainerVisible(true)
            UnlockManager.getInstance().setAutoShowReward(true)
            UnlockManager.getInstance().setCountdownRunning(true)
            startCountdown(chapter)
        } else {
            YYLog.logD("chapter_unlock_speech", "配置为空，不展示倒计时")
        }
    }

    private fun prefetchRewardAd(bookId: Int, chapterId: Int, template: Int) {
        // For template 2 prefetch is switched off and nothing is requested; onReward switches it
        // back on.
        if (template == 2) {
            YYLog.logD("chapter_unlock_speech", "低价值用户，曝光的时候不再次发起预请求")
            UnlockManager.getInstance().setPrefetchEnabled(false)
            return
        }
        // The same range mark that onReward sets is checked here, so a chapter whose range is
        // already marked does not prefetch again.
        if (!UnlockManager.getInstance().canPrefetch() || UnlockManager.getInstance().isRangeUnlocked(bookId, chapterId)) {
            return
        }
        // Prefetch is disabled and the range marked before the request goes out, so a second
        // exposure of this chapter does not send another one.
        UnlockManager.getInstance().setPrefetchEnabled(false)
        UnlockManager.getInstance().markRangeUnlocked(bookId, chapterId)
        YYLog.logD("chapter_unlock_speech", "章节曝光，再次发起激励视频预请求")
        val request = AdRequest(59, bookId, chapterId, "")
        request.setPrefetch(true)
        request.prefetch(context as Activity?)
    }

    private fun onCountdownTick(chapter: ChapterUnlockItem, count: Int) {
        // The video starts only when the count reaches 0; playRewardVideo cancels the task, so it
        // fires once.
        if (count < 1) {
            playRewardVideo(chapter, true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showFreeBookReward(chapter: ChapterUnlockItem, chapters: List<ChapterInfo>) {
        // The countdown check comes first, so a countdown that starts runs while the rest of the
        // panel is still being filled.
        checkAutoRewardCountdown(chapter)
        if (!shownChapterIds.contains(chapter.chapterId)) {
            shownChapterIds.add(chapter.chapterId)
            StatisticsManager.getInstance().report("12-15-15", "show", HashMap())
            StatisticsManager.getInstance().report("12-15-16", "show", HashMap())
        }
        prefetchRewardAd(chapter.bookId, chapter.chapterId, chapter.unlockRange.template)
        // The tip shows this count, and the same value is sent with the reward request through
        // unlockCount.
        val chapterCount = countUnlockableChapters(chapter, chapters)
        unlockCount = chapterCount
        rewardTipView?.let { it.text = "观看完整视频解锁" + chapterCount + "章节" }
        rewardTipView?.setOnClickListener { onFreeRewardClick(chapter, it) }
    }

    // Counts how many of the following chapters a reward would actually unlock,
    // skipping chapters that are already unlocked or have chapter type 1
    private fun countUnlockableChapters(chapter: ChapterUnlockItem, chapters: List<ChapterInfo>?): Int {
        // A null or empty list returns -1.
        if (chapters.isNullOrEmpty()) {
            return -1
        }
        var remainingCount = chapter.unlockRange.chapterCount
        val sortedChapters = ArrayList(chapters)
        Collections.sort(sortedChapters) { o1, o2 -> compareChapters(o1, o2) }
        if (sortedChapters.isEmpty()) {
            return remainingCount
        }
        // The start index is the chapter's ID minus the lowest ID in the sorted list, so it lands
        // on the matching chapter only when the IDs run consecutively. An index outside the list
        // returns the full chapterCount.
        val startIndex = chapter.chapterId - sortedChapters[0].chapterID
        if (startIndex < 0 || startIndex >= sortedChapters.size) {
            return remainingCount
        }
        // Example: chapterCount 3, IDs 10 to 15, current chapter 12. Chapter 12 counts (2 left),
        // 13 is already unlocked, 14 has type 1, and 15 counts (1 left); the list ends, so the
        // result is 3 minus 1, which is 2.
        for (i in startIndex until sortedChapters.size) {
            val info = sortedChapters[i]
            val itemId = info.chapterID
            if (!UnlockManager.getInstance().isChapterUnlocked(chapter.bookId, itemId)) {
                if (info.chapterType != 1) {
                    remainingCount--
                    if (remainingCount <= 0) {
                        break
                    }
                }
            }
        }
        return chapter.unlockRange.chapterCount - remainingCount
    }

    private fun playRewardVideo(chapter: ChapterUnlockItem, autoPlay: Boolean) {
        // The countdown is stopped and the dialog made dismissable before the request, whether
        // playback was automatic or tapped.
        countdown = 0
        countdownTask?.cancel()
        setAutoContainerVisible(false)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val extra = HashMap<String, String>()
        extra["template"] = chapter.unlockRange.template.toString()
        extra["autoplay"] = if (autoPlay) "1" else "0"
        StatisticsManager.getInstance().report("12-15-15", "click", StatisticsManager.getInstance().buildBiData(0, "", extra))
        // The config carries unlockCount and the autoplay flag; template 2 replaces it with null
        // and switches the ad code from 59 to 61.
        var config: AdRequestConfig? = AdUnlockHelper.createConfig(
            26,
            chapter.bookId,
            chapter.chapterId,
            unlockCount,
            autoPlay
        )
        var adCode = 59
        // Template 2 requests a different ad slot without an unlock config
        if (chapter.unlockRange.template == 2) {
            adCode = 61
            config = null
        }
        val request = AdRequest(adCode, chapter.bookId, chapter.chapterId, "")
        request.setConfig(config)
        request.setAdType(2)
        request.setListener(this)
        // The dialog is the listener, so the result arrives in onReward or onError. The context
        // must be an Activity or null, or the cast throws.
        request.show(context as Activity?)
    }

    private fun setAutoContainerVisible(visible: Boolean) {
        freeAutoContainer?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            StatisticsManager.getInstance().report("12-15-18", "show", HashMap())
        }
    }

    private fun onFreeRewardClick(chapter: ChapterUnlockItem, view: View) {
        playRewardVideo(chapter, false)
    }

    private fun onPayingButtonClick(chapter: ChapterUnlockItem, context: Context?, biData: Map<String, String>, view: View) {
        // Balance equal to or above the price buys directly and reports the autoBuy choice. The
        // context is cast to ReportCallback.BuyListener, so a non-null host must implement it.
        if (chapter.payInfo.balance >= chapter.payInfo.price) {
            ChapterApi.instance().setInBuyView(true)
            ReportCallback.bindBuyCallback(2, context as ReportCallback.BuyListener?)
            ReportCallback.notifyAutoBuy(context, autoBuy)
            StatisticsManager.getInstance().report("12-15-9", "click", biData)
        } else {
            // When the balance is short, the recharge page opens with the checkbox state appended,
            // for example "&auto_buy=true", so the purchase can follow the recharge.
            val viewUrl = payInfo!!.rechargeUrl + "&auto_buy=" + autoBuy
            ChapterApi.instance().startRechargeWebView(context, 2, "充值", viewUrl, "12-15-8")
            StatisticsManager.getInstance().report("12-15-8", "click", biData)
        }
    }

    private fun onWatchVideoClick(biData: Map<String, String>, chapter: ChapterUnlockItem, dialog: SpeechPayingDialog, view: View) {
        StatisticsManager.getInstance().report("12-15-6", "click", biData)
        // Any reward from this request reaches onReward with unlockInfo null, and there a range is
        // saved only when isSuperUnlock is 1.
        val extra = AdUnlockHelper.buildRewardExtra(chapter.bookId, chapter.chapterId)
        val request = AdRequest(19, chapter.bookId, chapter.chapterId, extra)
        request.setListener(dialog)
        request.show(dialog.context as Activity?)
    }

    private fun onVipBuyClick(context: Context?, from: Map<String, String>?, view: View) {
        // The recharge page is opened through runOnUi instead of directly in the click callback.
        YYHandler.getInstance().runOnUi { openVipRecharge(context, from) }
    }

    private fun openVipRecharge(context: Context?, bodyParams: Map<String, String>?) {
        try {
            // The chapter's own VIP URL is preferred and the app-config URL is the fallback. If
            // both are missing, the !! throws, and the exception is caught and printed.
            var vipUrl = payInfo!!.vipUrl
            if (vipUrl.isNullOrEmpty()) {
                vipUrl = AppConfigHolder.getInstance().vipUrl
            }
            val finalVipUrl = if (vipUrl!!.contains("?")) vipUrl else "$vipUrl?"
            val withFlag = if (!finalVipUrl.contains("recharge_and_buy=1")) {
                "$finalVipUrl&recharge_and_buy=1"
            } else {
                finalVipUrl
            }
            ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", withFlag, "12-15-7")
            StatisticsManager.getInstance().report("12-15-7", "click", bodyParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSubscribeToggle(biData: Map<String, String>, selectIcon: ImageView?, view: View) {
        // Each tap flips the flag and reports a different click event for super-unlock and normal
        // chapters, in both directions.
        autoBuy = !autoBuy
        if (autoBuy) {
            if (payInfo!!.isSuperUnlock == 1) {
                StatisticsManager.getInstance().report("12-15-1", "click", biData)
            } else {
                StatisticsManager.getInstance().report("12-15-11", "click", biData)
            }
            selectIcon?.setImageResource(R.drawable.vector_checkbox_sel)
        } else {
            if (payInfo!!.isSuperUnlock == 1) {
                StatisticsManager.getInstance().report("12-15-4", "click", biData)
            } else {
                StatisticsManager.getInstance().report("12-15-10", "click", biData)
            }
            selectIcon?.setImageResource(R.drawable.vector_checkbox_nor)
        }
    }

    private fun onSuperWatchVideoClick(biData: Map<String, String>, chapter: ChapterUnlockItem, dialog: SpeechPayingDialog, view: View) {
        StatisticsManager.getInstance().report("12-12-1", "click", biData)
        val extra = AdUnlockHelper.buildRewardExtra(chapter.bookId, chapter.chapterId)
        val request = AdRequest(19, chapter.bookId, chapter.chapterId, extra)
        request.setListener(dialog)
        request.show(dialog.context as Activity?)
    }

    private fun onSuperVipClick(biData: Map<String, String>, context: Context?, view: View) {
        // Rapid repeated taps are ignored, so the recharge page is not opened twice.
        if (ClickUtil.isFastDoubleClick()) {
            return
        }
        StatisticsManager.getInstance().report("12-13-1", "click", biData)
        try {
            var vipUrl = payInfo!!.vipUrl
            if (vipUrl.isNullOrEmpty()) {
                vipUrl = AppConfigHolder.getInstance().vipUrl
            }
            val finalVipUrl = if (vipUrl!!.contains("?")) vipUrl else "$vipUrl?"
            val withFlag = if (!finalVipUrl.contains("recharge_and_buy=1")) {
                "$finalVipUrl&recharge_and_buy=1"
            } else {
                finalVipUrl
            }
            ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", withFlag, "12-13-1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onSuperBuyClick(chapter: ChapterUnlockItem, context: Context?, biData: Map<String, String>, view: View) {
        if (chapter.payInfo.balance >= chapter.payInfo.price) {
            ChapterApi.instance().setInBuyView(true)
            ReportCallback.bindBuyCallback(2, context as ReportCallback.BuyListener?)
            ReportCallback.notifyAutoBuy(context, autoBuy)
            StatisticsManager.getInstance().report("12-15-3", "click", biData)
        } else {
            val viewUrl2 = payInfo!!.rechargeUrl + "&auto_buy=" + autoBuy
            ChapterApi.instance().startRechargeWebView(context, 2, "充值", viewUrl2, "12-14-1")
            StatisticsManager.getInstance().report("12-14-1", "click", biData)
        }
    }

    interface SuperUnlockListener {
        /**
         * Implemented by the host context and bound in onAttach. buyVideoCompleted follows every
         * reward, and saveSuperUnlockRange receives the chapter, the chapter count, whether it was
         * a super unlock, and whether ads show.
         */
        fun buyVideoCompleted()

        fun saveSuperUnlockRange(chapterId: Int, chapterCount: Int, superUnlock: Boolean, showAd: Boolean)
    }

    companion object {
        /**
         * Sorts chapters by ascending chapterID, which countUnlockableChapters needs for its
         * ID-offset index.
         */
        private fun compareChapters(o1: ChapterInfo, o2: ChapterInfo): Int {
            return o1.chapterID.compareTo(o2.chapterID)
        }
    }
}
