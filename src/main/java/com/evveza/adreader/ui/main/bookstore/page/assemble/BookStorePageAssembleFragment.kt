/*
 * Shows one bookstore channel's composite page: a pull-to-refresh list of items under a fixed
 * header with two shortcuts, with paged loading and exposure and click statistics. Loading is
 * driven from outside. requestData and loadData ask the callback presenter for a page by
 * channelId, blockId and page. The answer comes back through onDataLoaded or onDataFailed, which
 * drop any answer whose unit id does not match blockId. The page counter is shared by both request
 * paths and advances only when a non-empty batch arrives. Views and listeners are set up in
 * onViewCreated; before that, the nullable view fields turn the UI steps into no-ops.
 */
package com.evveza.adreader.ui.main.bookstore.page.assemble

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.reader.core.stats.engine.StatisticsManager
import app.reader.core.ui.bookstore.BookStoreRefreshListener
import app.reader.core.ui.bookstore.page.channel.assemble.AssembleItem
import app.reader.core.ui.bookstore.page.channel.assemble.AssembleContract
import app.reader.core.ui.bookstore.page.channel.assemble.AssembleLoadMoreView
import app.reader.core.util.DrawableUtil
import app.reader.core.util.Navigator
import app.reader.core.util.image.ImageLoader
import app.reader.core.widget.ToastUtil

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evveza.adreader.R
import com.evveza.adreader.activity.BookRankListActivity
import com.evveza.adreader.activity.EvveZaApplication
import com.evveza.adreader.ui.classify.BookClassifyActivity
import com.evveza.adreader.ui.listlevelpage.AssembleLevelPageActivity
import com.evveza.adreader.view.AppRefreshHeaderView
import com.evveza.common.ClickUtil
import com.evveza.common.base.BasePageFragment
import com.evveza.common.util.Util

import java.util.HashMap
import kotlin.math.min

/**
 * 书库，综合页
 */
open class BookStorePageAssembleFragment : BasePageFragment() {

    companion object {
        /**
         * Stores the four values under the same keys that onCreate reads back; when absent there,
         * level defaults to 1 and blockId to 0.
         */
        fun newInstance(channelId: Int, trace: String, level: Int, blockId: Int): BookStorePageAssembleFragment {
            val fragment = BookStorePageAssembleFragment()
            fragment.arguments = Bundle().apply {
                this.putString("PAGE_TRACE" , trace)
                this.putInt("PAGE_CHANNEL_ID" , channelId)
                this.putInt("PAGE_LEVEL" , level)
                this.putInt("PAGE_BLOCK_ID" , blockId)
            }
            return fragment
        }
    }

    /**
     * Created on first use, so the same adapter instance is configured in onViewCreated and
     * setupLoadMore and is read by the loading callbacks.
     */
    private val mAssembleAdapter: AssembleAdapter by lazy { AssembleAdapter() }
    private var trace: String? = null
    var channelId = 0                               // 频道、栏目id
    var level = 0                                   // 栏目层级
    var blockId = 0                                 // 书库，二级频道id
    private var rootView: View? = null
    private var refreshLayout: SmartRefreshLayout? = null

    private val pageLevel: Int get() = level
    private var lastRefreshTime: Long = 0

    private var recyclerView: RecyclerView? = null
    private var firstLoad = true
    private var emptyView: View? = null     // 异常状态view
    private var loadingImage: ImageView? = null
    private var loadingText: TextView? = null

    /**
     * The page number to request next. requestData resets it to 1 and onDataLoaded raises it after
     * each non-empty batch, so a value of 1 tells the callbacks that a batch is the first one.
     */
    private var page = 1            // 初始化是1
    /**
     * Read only by onLazyLoad, where it must be true for the page exposure report to be sent.
     */
    var reportPending = false
    /**
     * Ids that were visible when the list last settled, keyed and valued by the id string.
     * findVisibleItem compares against it so an item is reported as shown once per continuous stay
     * on screen.
     */
    private val exposedItems = HashMap<String, Any>()   // 视图上item曝光数据汇聚
    var callback: AssembleContract.Presenter? = null
    var refreshListener: BookStoreRefreshListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            val trace = bundle.getString("PAGE_TRACE", "")
            channelId = bundle.getInt("PAGE_CHANNEL_ID")
            level = bundle.getInt("PAGE_LEVEL" , 1)
            blockId = bundle.getInt("PAGE_BLOCK_ID" , 0)
            // The incoming trace is extended with the page code and the channel id; this derived
            // trace is what clicks and the classify shortcut pass on.
            this.trace = StatisticsManager.getInstance().buildTrace(trace, "33-15-1", "$channelId")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View ?{
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.fragment_book_store_assemble, null)
        return rootView
    }

    /**
     * Sends one page exposure report with the level, channel and block ids, but only when both ids
     * are non-zero and reportPending is set.
     */
    override fun onLazyLoad() {
        // 数据上报
        if (blockId != 0 && channelId != 0 && reportPending) {
            // 曝光数据
            val info = HashMap<String, String>()
            info["plv"] = pageLevel.toString()
            info["channelId"] = channelId.toString()
            info["blockId"] = blockId.toString()
            StatisticsManager.getInstance().report("33-15-1", "show",
                StatisticsManager.getInstance().buildExtra(blockId, "33", info))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView ?.let { v ->
            // 下拉刷新
            refreshLayout = v.findViewById<SmartRefreshLayout>(R.id.book_store_refreshLayout).apply {
                this.s(AppRefreshHeaderView(activity, 0))
                // On pull-down the external listener is told first, then the data is reloaded from
                // page 1.
                this.r { _ ->
                    lastRefreshTime = SystemClock.currentThreadTimeMillis()
                    refreshListener?.onRefresh()
                    requestData(true)
                }
            }
            loadingText = v.findViewById(R.id.loading_tv)
            loadingImage = v.findViewById(R.id.loading_img)
            ImageLoader.loadResource(context, R.drawable.page_loading, loadingImage)
            // The spinner stays hidden until requestData starts a request.
            loadingImage?.visibility = View.GONE
            emptyView = v.findViewById<View>(R.id.tips_v).apply {
                // Tapping the error view hides it and forces a fresh first-page request.
                setOnClickListener {
                    loadingImage?.visibility = View.GONE
                    emptyView?.visibility = View.GONE
                    requestData(true)
                }
                this.setBackgroundColor(0)
            }
            // 内容列表
            recyclerView = v.findViewById<RecyclerView>(R.id.book_store_item_recyclerview).apply {
                this.setHasFixedSize(true)
                val item = this.itemAnimator
                if (null != item) {
                    (item as DefaultItemAnimator).supportsChangeAnimations = false
                }
                this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Exposure is computed only once the list stops, not on every scroll
                        // frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // 滚动空闲 计算出列表子项曝光数据
                            findVisibleItem()
                        }
                    }

                })
                // 头部需要额外添加
                val headView = View.inflate(context, R.layout.view_assemble_header, null)
                val imageAssembleRank = headView.findViewById<ImageView>(R.id.image_assemble_rank)
                val imageBookStore = headView.findViewById<ImageView>(R.id.image_book_store)
                ImageLoader.loadRoundedResource(imageAssembleRank, R.drawable.icon_assemble_rank, 12)
                ImageLoader.loadRoundedResource(imageBookStore, R.drawable.icon_assemble_book_store, 12)
                headView.findViewById<View>(R.id.layout_rank).setOnClickListener {
                    BookRankListActivity.startBookRankListActivity(activity, 0, 0, 0, 0, "")
                }
                headView.findViewById<View>(R.id.layout_book_store).setOnClickListener {
                    // 跳转到书库
                    BookClassifyActivity.startClassify(activity, "0", trace)
                }
                mAssembleAdapter.E0()
                mAssembleAdapter.addHeaderView(headView)
                // The click is reported first so that the returned click trace can be handed to
                // the destination.
                mAssembleAdapter.v1 { adapter, _, pos ->
                    val itemInfo = mAssembleAdapter.I()[pos]
                    // 跳转页面
                    jumpToItem(itemInfo, reportItemEvent(true, itemInfo))
                }
                this.adapter = mAssembleAdapter
                setupLoadMore()
            }
        }
    }


    // 设置上拉加载view及加载监听
    open fun setupLoadMore() {
        // Open so a subclass may replace it; loadData is the function handed over here, so paging
        // requests go through its network check.
        mAssembleAdapter.c0().J(AssembleLoadMoreView())
        mAssembleAdapter.c0().a { loadData() }
        mAssembleAdapter.c0().F(true)
        mAssembleAdapter.c0().K(2)
        mAssembleAdapter.c0().I(true)
    }

    // 显示异常处理view
    private fun showErrorView(hideLead: Boolean) {
        // hideLead true means the server had nothing to show and gives the no-content text and
        // icon; false means a failure and gives the reload text and no-network icon. The list is
        // hidden so the message takes its place.
        emptyView?.visibility = View.VISIBLE
        loadingImage?.visibility = View.GONE
        loadingText?.visibility = View.VISIBLE
        recyclerView ?.visibility = View.GONE
        loadingText?.setText(if (hideLead) R.string.error_no_content else R.string.error_reload)
        val drawableLeft = DrawableUtil.getDrawable(EvveZaApplication.getContext(), if (hideLead)
            R.drawable.error_no_content else R.drawable.error_no_network)
        if (null != drawableLeft) {
            // The icon goes in the top slot, above the text.
            loadingText?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawableLeft, null, null)
        }
    }

    // 上拉加载更多
    fun loadData() {
        // Offline, no request is made; after 800 ms the adapter receives c0().C(), the same call
        // onDataFailed makes when items are already shown.
        if (Util.Network.isConnected()) {
            callback ?.loadAssembleList(channelId, blockId, page)
        } else {
            recyclerView?.postDelayed({
                mAssembleAdapter.c0().C()
            }, 800)
        }
    }


    // 下拉刷新，重新拉取数据，或者页面第一次加载
    fun requestData(refresh: Boolean) {
        // Without refresh only the very first call proceeds; for example, a second
        // requestData(false) returns here because firstLoad is already false.
        if (!refresh && !firstLoad) {
            return
        }
        // Cleared even when offline, so a later non-refresh call still does nothing.
        firstLoad = false
        if (Util.Network.isConnected()) {
            // Every request made here starts again from the first page.
            page = 1
            emptyView ?.visibility = View.GONE
            loadingText ?.visibility = View.GONE
            loadingImage?.visibility = View.VISIBLE
            mAssembleAdapter.c0().G(true)
            callback ?.loadAssembleList(channelId, blockId, page)
        } else {
            // Offline, the failure handling runs after 400 ms rather than at once.
            recyclerView ?.postDelayed({
                onLoadFailed()
            }, 400)
        }
    }

    /**
     * Shows a network error toast, and shows the error view only when the list holds no items, so
     * content loaded earlier stays visible after a failed refresh.
     */
    private fun onLoadFailed() {
        ToastUtil.show(context, R.string.http_error, Toast.LENGTH_SHORT)
        refreshLayout?.V()
        val dataItems = mAssembleAdapter.I()
        if (dataItems.size == 0) {
            showErrorView(false)
        }
    }

    // 数据回调
    fun onDataLoaded(unitId: Int, items: MutableList<AssembleItem>) {
        // Loading and error states are cleared before the stale check, so even a dropped answer
        // leaves the list visible.
        loadingImage?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            }
        }
        recyclerView?.visibility = View.VISIBLE
        refreshLayout?. visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        loadingText?.visibility = View.GONE
        mAssembleAdapter.c0().G(true)
        refreshLayout?.V()
        // An answer for a different block is ignored; for example, unitId 7 while blockId is 9
        // returns here without touching page or the list.
        if (blockId != unitId) {
            // 过时的数据返回
            return
        }
        // An empty batch on a later page only affects paging, but on the first page it means there
        // is nothing to show at all.
        if (items.isNotEmpty()) {
            // 数据填充
            if (page == 1) {
                // The first page goes through m1 and later pages through i. Only the first page
                // schedules an exposure recount, 150 ms later.
                mAssembleAdapter.m1(items)
                recyclerView?.postDelayed({
                    // 数据加载结束之后延迟一点再计算可视item
                    findVisibleItem()
                }, 150)
            } else {
                mAssembleAdapter.i(items)
            }
            // Raised only for non-empty batches, so the next loadData asks for the following page
            // number.
            page++
            mAssembleAdapter.c0().y()
        } else {
            if (page == 1) {
                // The refresh layout gives way to the no-content view.
                refreshLayout?.visibility = View.GONE
                showErrorView(true)
            } else {
                mAssembleAdapter.c0().A(false)
            }
        }
    }


    /**
     * Handles a failed request. The spinner is hidden before stale answers are dropped. With no
     * items, the error view replaces the page, and noData picks the no-content text over the
     * network-error text. With items already shown, the list stays and the error view is kept
     * hidden.
     */
    fun onDataFailed(unitId: Int, noData: Boolean) {
        loadingImage?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            }
        }
        refreshLayout?.V()
        if (blockId != unitId) {
            // 过时的数据返回
            return
        }
        val dataItems = mAssembleAdapter.I()
        if (dataItems.size == 0) {
            refreshLayout?.visibility = View.GONE
            showErrorView(noData)
        } else {
            emptyView?.visibility = View.GONE
            mAssembleAdapter.c0().G(true)
            mAssembleAdapter.c0().C()
        }
    }


    // 计算可视viewHolder
    private fun findVisibleItem() {
        if (null == recyclerView) {
            return
        }
        val layoutManager = recyclerView?.layoutManager ?: return
        val dataItems = mAssembleAdapter.I()
        if (dataItems.isEmpty()) {
            return
        }
        // Only a LinearLayoutManager yields positions. Any other manager leaves both values at 0,
        // which the loop below turns into an empty range.
        var firstVisibleItem = 0
        var lastVisibleItem = 0
        when(layoutManager) {
            is LinearLayoutManager -> {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            }
        }
        // -1 means no visible rows, so the last exposure set is kept unchanged.
        if (-1 == firstVisibleItem || -1 == lastVisibleItem) {
            return
        }
        // The previous set is copied before clearing so that new ids can be told apart from ones
        // already on screen.
        val exposedTemp = HashMap<String, Any>()
        exposedTemp.putAll(exposedItems)
        // 记录当前曝光的item
        exposedItems.clear()
        // Positions are shifted down by one for the header added in onViewCreated and capped at
        // the item count; for example, visible positions 1 to 4 give indices 0 to 3.
        for (i in (firstVisibleItem - 1).coerceAtLeast(0) until min(lastVisibleItem, dataItems.size)) {
            val itemInfo = mAssembleAdapter.getItem(i)
            exposedItems[itemInfo.id.toString()] = itemInfo.id.toString()
            // Ids already visible at the last settle are recorded but not reported again; for
            // example, scrolling from ids A, B, C to B, C, D reports only D.
            if (exposedTemp.containsKey(itemInfo.id.toString())) {
                continue
            }
            reportItemEvent(false, itemInfo)
        }
    }

    /**
     * Ignores repeated clicks as judged by ClickUtil.isFastDoubleClick(99). Types 10 and 12 open a
     * url built from the item id through Navigator with the page level; every other type opens
     * AssembleLevelPageActivity with the item's id and title. Both paths carry the click trace.
     */
    private fun jumpToItem(item: AssembleItem, trace: String) {
        if (ClickUtil.isFastDoubleClick(99)) {
            return
        }
        when (item.type) {
            10 , 12 -> {
                val url = "evveza://bookStore/v4/section/bannerList/${item.id}"
                Navigator.jumpToUrl(activity, url, item.title, trace, pageLevel)
            }
            else -> {
                AssembleLevelPageActivity.startLevelPage(activity, item.id, item.title, trace, "")
            }
        }
    }


    /**
     * Reports a show or a click for one item with the page level, channel, block and the item id
     * as rankId. Only a click gets a trace back, built from the page trace; a show returns an
     * empty string, which findVisibleItem discards.
     */
    private fun reportItemEvent(click: Boolean, item: AssembleItem): String {
        val map = HashMap<String, String>()
        // 当前页面的页面层级
        map["plv"] = pageLevel.toString()
        // 当前频道的id
        map["channelId"] = channelId.toString()
        // 二级频道id
        map["blockId"] = blockId.toString()
        // 当前item的id
        map["rankId"] = item.id.toString()

        val resId = item.id.toString()
        StatisticsManager.getInstance().report("33-15-2", if (click) "click" else "show",
            StatisticsManager.getInstance().buildExtra(item.id, "33", map))
        return if (click) {
            StatisticsManager.getInstance().buildItemTrace(trace, "33-15-2", resId, map)
        } else {
            ""
        }
    }


}
