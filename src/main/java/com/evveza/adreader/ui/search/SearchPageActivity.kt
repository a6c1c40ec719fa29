/*
 * Runs the search screen, which switches between three layers: an index page of history, hot words
 * and a hot rank list; an associate fragment that shows suggestions while typing; and a result
 * fragment. The index content comes from SearchViewModel LiveData. Search history is a JSON string
 * kept under one key in DefaultKV, with a fallback read from SharedPreferences. searchMode records
 * which layer is showing and drives the back key, the statistics event ids and the trace suffix
 * passed to the result fragment. Each show and fold of these layers also updates that mode, so it
 * must be assigned after the helper calls that reset it.
 */
package com.evveza.adreader.ui.search

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.reader.app.stats.engine.StatisticsManager
import core.reader.app.module.hint.HintCursorStore
import core.reader.app.module.read.ReadSettingsManager
import core.reader.app.module.data.search.SearchHistoryItem
import core.reader.app.module.data.search.SearchHistoryList
import core.reader.app.module.data.search.SearchResponse.SearchResponseData.AssociateSection.AssociateItem
import core.reader.app.module.data.search.SearchResponse.SearchResponseData.HintSection.HintItem
import core.reader.app.module.data.search.SearchResponse.SearchResponseData.RankSection
import core.reader.app.module.data.search.SearchResponse.SearchResponseData.RankSection.RankItem
import core.reader.app.util.DrawableUtil
import core.reader.app.util.Navigator
import core.reader.app.util.service.AppConfigHolder
import core.reader.app.util.service.BiStoreReporter
import core.reader.app.util.image.ImageLoader
import com.evveza.adreader.R
import com.evveza.adreader.activity.EvveZaApplication
import com.evveza.adreader.ui.base.BaseActivityKt
import com.evveza.adreader.ui.bookdetail.BookDetailActivity
import com.evveza.adreader.ui.search.adapter.HotSearchAdapter
import com.evveza.adreader.ui.search.adapter.HotSearchRankAdapter
import com.evveza.adreader.ui.search.adapter.SearchHistoryAdapter
import com.evveza.adreader.ui.search.associate.SearchAssociateFragment
import com.evveza.adreader.ui.search.result.SearchResultFragment
import com.evveza.adreader.ui.search.viewmodel.SearchViewModel
import com.evveza.common.ClickUtil
import com.evveza.common.database.DefaultKV
import com.evveza.common.util.KeyboardUtil
import com.evveza.common.util.Util
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Also receives book clicks from the associate fragment through OnAssociateClickListener and turns
 * them into history entries.
 */
class SearchPageActivity : BaseActivityKt(), SearchAssociateFragment.OnAssociateClickListener{

    private var backIv: AppCompatImageView? = null
    private var searchEt: AppCompatEditText? = null
    private var searchTv: AppCompatTextView? = null

    private var scrollView: NestedScrollView? = null
    private var historyDeleteIv: AppCompatImageView? = null
    private var searchHistoryRv: RecyclerView? = null
    private var hotSearchRv: RecyclerView? = null
    private var hotSearchRankRv: RecyclerView? = null
    private var searchClearIv: AppCompatImageView? = null

    private var hotSearchTv: View? = null
    private var hotSearchLine: View? = null

    private var searchHistoryGroup: Group? = null
    private var rankCv: View? = null
    private var rankCl: View? = null
    private var tipsTv: AppCompatTextView? = null

    private var rankHeadView: View? = null
    private var loadingRoot: FrameLayout? = null


    private val historyAdapter by lazy {
        SearchHistoryAdapter()
    }


    private val hotSearchAdapter by lazy {
        HotSearchAdapter()
    }
    private val hotSearchRankAdapter by lazy {
        HotSearchRankAdapter()
    }

    private val searchViewModel by lazy {
        ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }

    /**
     * One of MODE_INDEX, MODE_ASSOCIATE or MODE_RESULT. hideResult and hideAssociate both reset it
     * to MODE_INDEX, so callers that switch layers set the new mode last.
     */
    private var searchMode: Int = MODE_INDEX
    private var currentHint: HintItem? = null

    /**
     * Rotating placeholder hints from the index response. It is replaced only by a non-empty list,
     * so an empty hint section keeps the previous hints.
     */
    private var hintList: List<HintItem> = emptyList()
    private var hintCfgId = ""
    private var rankCfgId = ""
    /**
     * Event ids already reported as shown, so reportShowOnce fires at most once per activity
     * instance. It is also passed to the rank adapter together with pendingExposure.
     */
    private val exposedMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * One-shot flag that stops the next text change from opening the associate fragment.
     * Programmatic edits set it to false, and afterTextChanged sets it back to true after each
     * non-null change.
     */
    private var shouldRequestAssociate = true
    private var searchTrace: String? = null
    private var searchSource: Int = 0   //0-直接搜索 1-热词搜索 2-历史搜索

    /**
     * Holds entries the rank adapter adds during exposure reporting. Before each report they are
     * merged into exposedMap and then cleared.
     */
    private val pendingExposure = HashMap<String, String>()


    override fun getLayoutId(): Int = R.layout.activity_search_page

    /**
     * Shows the loading overlay, reads the keyword and trace from the intent, draws stored history
     * and starts the index request. The overlay stays visible until one of the observers
     * registered in bindListeners hides it.
     */
    override fun initView() {
        // The behavior config is read under the key "search". When the config or any part of its
        // chain is null, it falls back to false.
        val forbid = AppConfigHolder.getInstance().getAppBasicInfo()?.behaviorConf?.isForbid("search") ?: false
        setForbidBehavior(forbid);
        backIv = findViewById(R.id.back_iv)
        searchEt = findViewById(R.id.search_et)
        searchEt?.hint = "请输入搜索关键字"

        searchClearIv = findViewById(R.id.search_clear_iv)
        searchTv = findViewById(R.id.search_tv)
        scrollView = findViewById(R.id.scroll_view)
        historyDeleteIv = findViewById(R.id.history_delete_iv)
        searchHistoryRv = findViewById(R.id.search_history_rv)
        hotSearchRv = findViewById(R.id.hot_search_rv)
        hotSearchTv = findViewById(R.id.hot_search_tv)
        hotSearchLine = findViewById(R.id.hot_search_line)
        hotSearchRankRv = findViewById(R.id.hot_search_rank_rv)

        searchHistoryGroup = findViewById(R.id.search_history_group)
        rankCv = findViewById(R.id.rank_cv)
        rankCl = findViewById(R.id.rank_cl)
        tipsTv = findViewById(R.id.tips_tv)
        val loadingImg = findViewById<ImageView>(R.id.loading_img)
        loadingRoot = findViewById(R.id.loading_root)
        ImageLoader.loadImage(this, R.drawable.page_loading, loadingImg)
        loadingRoot?.visibility = View.VISIBLE
        val keyWords = intent.getStringExtra(SEARCH_KEY_BOARD)
        // The text is set before bindListeners attaches the TextWatcher, so a keyword passed in
        // the intent does not open the associate fragment.
        searchEt?.setText(keyWords)
        searchTrace = intent.getStringExtra(SEARCH_KEY_TRACE)
        // Passing true reports the history block and every history item as shown once on entry.
        reportPageShow()
        refreshHistory(true)
        loadIndex()
        bindListeners()
        // The 300 ms delay gives the window time to be laid out before the soft keyboard is
        // requested.
        searchEt?.postDelayed({
            searchEt?.let { KeyboardUtil.showKeyBoard(it) }
        }, 300)

    }
    /**
     * Every ACTION_DOWN anywhere on screen hides the keyboard before the event reaches its target,
     * so tapping a list item also closes the keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            searchEt?.let { KeyboardUtil.hideKeyBoard(it) }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A suggestion picked in the associate fragment is stored as a book entry (type 1) with its
     * book id, unlike a typed keyword, which is stored as type 0.
     */
    override fun onAssociateClick(bookId: Int, bookName: String) {
        saveBookHistory(bookId, bookName)
    }

    /**
     * Blank or null titles are dropped, so no empty history entries are written.
     */
    private fun saveBookHistory(bookId: Int, title: String?) {
        if (title.isNullOrBlank()) return
        val item = SearchHistoryItem(title, 1, bookId)
        saveHistoryItem(item)
    }

    /**
     * The system back key follows the same layer logic as the back icon.
     */
    override fun onBackPressed() {
        handleBack()
    }

    override fun onPause() {
        searchEt?.let {
            KeyboardUtil.hideKeyBoard(it)
            it.clearFocus()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        applyNightTheme()
        initModeNight()
        // Redraws history without reporting, so entries saved on other screens or by the last
        // search appear on return, and show events are not sent again.
        refreshHistory(false)
    }

    /**
     * Wires clicks and text changes and registers the three ViewModel observers. It runs only
     * once, from initView.
     */
    private fun bindListeners() {
        backIv?.setOnClickListener {
            if (!ClickUtil.isFastDoubleClick(it.id)) {
                reportBackClick()
                handleBack()
            }
        }

        // When the field is empty, the current hint is copied in first, which also sets
        // searchSource. search then reads the final text through currentKeyword.
        searchTv?.setOnClickListener {
            if (!ClickUtil.isFastDoubleClick(it.id)) {
                reportSearchClick()
                useHintAsKeyword()
                search(currentKeyword())
                KeyboardUtil.hideKeyBoard(it)
            }
        }
        // Clears the text, closes both fragments so the index shows again, then reopens the
        // keyboard after 100 ms.
        searchClearIv?.setOnClickListener {
            if (!ClickUtil.isFastDoubleClick(it.id)) {
                clearInput()
                hideAssociate()
                hideResult()
                searchEt?.postDelayed({
                    searchEt?.let { et -> KeyboardUtil.showKeyBoard(et) }
                }, 100)
            }
        }
        historyDeleteIv?.setOnClickListener {
            if (!ClickUtil.isFastDoubleClick(it.id)) {
                reportClearHistory()
                clearHistory()
            }
        }

        // A successful index load hides the loading overlay and the error tips and shows the
        // scroll view. Each of the hint, hot word and rank sections is optional and handled only
        // when present.
        searchViewModel.indexData.observe(this) { data ->
            loadingRoot?.visibility = View.GONE
            scrollView?.visibility = View.VISIBLE
            tipsTv?.visibility = View.GONE
            // cfgId is turned into a string because it is sent as a report parameter and kept for
            // later hint reports.
            data.hintSection?.let { hint ->
                updateHints(hint.cfgId.toString(), hint.list)
            }
            data.associateSection?.let { assoc ->
                showHotSearch(assoc.cfgId.toString(), assoc.list)
            }
            data.rankSection?.let(::showHotRank)
        }
        // An empty index replaces the page with a "no content" tip only when there is no stored
        // history. With history present, the history block stays as the visible content.
        searchViewModel.emptyState.observe(this) {
            if (it == true) {
                loadingRoot?.visibility = View.GONE
                val history = readSearchHistory()
                // readSearchHistory returns the raw JSON string, so any non-empty stored value,
                // even an empty list, counts as history here.
                if (history.isNullOrEmpty()) {
                    scrollView?.visibility = View.GONE
                    tipsTv?.visibility = View.VISIBLE
                    val drawable =
                        DrawableUtil.getDrawable(this,R.drawable.error_no_content)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    tipsTv?.setCompoundDrawables(null, drawable, null, null)
                    tipsTv?.text = getString(R.string.no_relevant_books)
                    // The click listener is left empty, so tapping the empty-state tip does
                    // nothing, unlike the error tip.
                    tipsTv?.setOnClickListener {
                    }
                }

            }
        }
        // A failed load behaves like the empty state, but the tip offers a retry when there is no
        // history.
        searchViewModel.errorState.observe(this) {
            if (it == true) {
                loadingRoot?.visibility = View.GONE
                val history = readSearchHistory()
                if (history.isNullOrEmpty()) {
                    scrollView?.visibility = View.GONE
                    tipsTv?.visibility = View.VISIBLE
                    val drawable =
                        DrawableUtil.getDrawable(this,R.drawable.error_no_network)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    tipsTv?.setCompoundDrawables(null, drawable, null, null)
                    tipsTv?.text = getString(R.string.error_reload)
                    // The retry shows the overlay again and repeats the index request. It is
                    // limited to one tap per second.
                    tipsTv?.setOnClickListener {
                        if (!ClickUtil.isFastDoubleClickOneSecond()) {
                            loadingRoot?.visibility = View.VISIBLE
                            loadIndex()
                        }
                    }
                }
            }
        }

        // The submit event is reported for any editor action, but a search runs only for
        // IME_ACTION_SEARCH.
        searchEt?.setOnEditorActionListener { v, actionId, event ->
            if (!ClickUtil.isFastDoubleClick(v.id)) {
                reportSearchSubmit()
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    useHintAsKeyword()
                    search(currentKeyword())
                }
                searchEt?.let { et -> KeyboardUtil.hideKeyBoard(et) }
            }
            // Returning false leaves the action unconsumed, so the IME's default handling still
            // runs.
            false
        }

        // Drives the associate layer from typing. Non-empty text opens or updates suggestions
        // unless suppressed by shouldRequestAssociate. Empty text returns the page to the index
        // state.
        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString() ?: return
                if (keyword.isNotEmpty()) {
                    searchClearIv?.visibility = View.VISIBLE
                    // Edits made by code (hint insertion, history taps, clearInput) set the flag
                    // to false beforehand, so only user typing requests suggestions.
                    if (shouldRequestAssociate) {
                        showAssociate(keyword)
                    }
                    shouldRequestAssociate = true
                } else {
                    // Reaching empty text also calls clearInput, which rotates to the next hint
                    // and reports it as shown.
                    searchClearIv?.visibility = View.GONE
                    clearInput()
                    // Only the associate layer is closed here. A result layer that is showing
                    // stays open when the text is erased.
                    if (searchMode == MODE_ASSOCIATE) {
                        hideAssociate()
                    }
                    shouldRequestAssociate = true
                    refreshHistory(false)
                    searchEt?.postDelayed({
                        searchEt?.let { et ->
                            KeyboardUtil.showKeyBoard(et)
                        }
                    }, 100)
                }
            }
        })
        // Rank rows are reported as exposed each time the list comes to rest, through
        // scheduleRankExposure.
        hotSearchRankRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 0 is RecyclerView.SCROLL_STATE_IDLE, so nothing is reported while the list
                    // is still moving.
                    if (newState == 0) {
                        scheduleRankExposure()
                    }
                }
            })
    }

    private fun loadIndex() {
        searchViewModel.loadSearchIndex()
    }

    /**
     * The key is removed from both DefaultKV and the package SharedPreferences. Otherwise
     * readSearchHistory would bring the old list back from the fallback.
     */
    private fun clearHistory() {
        searchHistoryGroup?.visibility = View.GONE
        DefaultKV.getInstance(EvveZaApplication.getInstance()).remove(SEARCH_HISTORY_KEY)
        val context = EvveZaApplication.getContext()
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .remove(SEARCH_HISTORY_KEY).apply()
    }

    /**
     * Back steps one layer down: from results or suggestions it clears the input and redraws
     * history with reporting, and only from the index does it close the activity.
     */
    private fun handleBack() {

        when (searchMode) {
            MODE_INDEX -> finish()
            MODE_ASSOCIATE -> {
                clearInput()
                hideAssociate()
                refreshHistory(true)
            }
            MODE_RESULT -> {
                clearInput()
                hideResult()
                refreshHistory(true)
                // After results are closed the keyboard returns after 200 ms, so the user can type
                // a new query.
                searchEt?.postDelayed({
                    searchEt?.let { KeyboardUtil.showKeyBoard(it) }
                }, 200)
            }
        }
    }

    /**
     * Empties the field and moves the hint to the next entry in the shared rotation held by
     * HintCursorStore. It returns early, doing nothing, when ClickUtil flags a fast repeat for the
     * edit text id.
     */
    private fun clearInput() {
        if (ClickUtil.isFastDoubleClick(searchEt!!.id)) return
        // Suppresses the associate request that the replace below would otherwise trigger through
        // afterTextChanged.
        shouldRequestAssociate = false
        searchEt?.let {
            it.editableText?.replace(0, it.editableText!!.length, "")
        }
        // The cursor is shared through HintCursorStore and may have been written with a different
        // list size, so an index outside the current list falls back to 0.
        var currentHintIndex = HintCursorStore.getInstance().getCursor()
        if (currentHintIndex < 0 || currentHintIndex >= hintList.size) {
            currentHintIndex = 0
        }
        if (hintList.isNotEmpty()) {
            val hint = hintList[currentHintIndex]
            currentHint = hint
            searchEt?.hint = hint.word
            reportHintShow(currentHint?.id.toString())
            // The cursor is advanced with wraparound. With 3 hints and a stored cursor of 2, hint
            // 2 is shown and 0 is stored. With a stored cursor of 5, index 0 is shown and 1 is
            // stored.
            HintCursorStore.getInstance().setCursor((currentHintIndex + 1) % hintList.size)
        }
        searchClearIv?.visibility = View.GONE
    }

    /**
     * Saves the keyword to history, then shows the result fragment, creating it once and reusing
     * it by tag afterwards. The event id suffix of the trace reflects the layer the search started
     * from.
     */
    private fun search(keyword: String?) {
        if (keyword.isNullOrBlank()) {
            showToast("请输入搜索关键词")
            return
        }
        saveKeywordHistory(keyword)
        // The trace is built from searchMode before the mode is changed. A search typed over the
        // index gets the suffix "_40-1-3", and one started from suggestions gets "_40-3-3".
        var searchResultFragment = supportFragmentManager.findFragmentByTag("SearchResultFragment") as SearchResultFragment?
        val trace = searchTrace + "_" + when(searchMode) {
            MODE_INDEX -> "40-1-3"
            MODE_ASSOCIATE -> "40-3-3"
            else -> "40-4-3"
        }
        // The trace reaches only a newly created fragment. A reused fragment keeps the trace it
        // was created with.
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultFragment.newInstance(trace)
        }
        searchResultFragment?.let {
            // When the fragment is first added, only the keyword is set. A fragment that was
            // already added also gets refresh(true, searchSource) to load the new keyword.
            if (!it.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.search_container, it, "SearchResultFragment")
                    .commitAllowingStateLoss()
                it.setKeyword(keyword)
            } else {
                supportFragmentManager.beginTransaction().show(it).commitAllowingStateLoss()
                it.setKeyword(keyword)
                it.refresh(true,searchSource)
            }
            // The hint id is sent only when the search came from the placeholder hint
            // (searchSource 1). Otherwise it is an empty string.
            val hintId = if(searchSource == 1 && currentHint != null){
                currentHint!!.id.toString()
            } else{
                ""
            }
            it.setHintInfo(searchSource,hintCfgId,hintId);
        }
        // hideAssociate resets searchMode to MODE_INDEX, so MODE_RESULT must be assigned after it.
        hideAssociate()
        searchMode = MODE_RESULT
    }

    /**
     * Clears the result list before hiding, so a later show does not display results for an old
     * keyword.
     */
    private fun hideResult() {
        val searchResultFragment = supportFragmentManager.findFragmentByTag("SearchResultFragment") as SearchResultFragment?
        searchResultFragment?.let {
            if (it.isAdded) {
                it.clearResult()
                supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
            }
        }
        searchMode = MODE_INDEX
    }

    /**
     * Creates the associate fragment with the first keyword, or shows and updates the existing
     * one. Results are hidden first because both fragments share R.id.search_container.
     */
    private fun showAssociate(keyword: String) {
        var searchAssociateFragment =
            supportFragmentManager.findFragmentByTag("SearchAssociateFragment") as SearchAssociateFragment?
        if (searchAssociateFragment == null) {
            searchAssociateFragment = SearchAssociateFragment.newInstance(keyword, "")
        }
        searchAssociateFragment?.let {
            if (!it.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.search_container, it, "SearchAssociateFragment")
                    .commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().show(it).commitAllowingStateLoss()
                it.updateKeyword(keyword)
            }
        }
        // hideResult sets MODE_INDEX, which is why MODE_ASSOCIATE is assigned after this call.
        hideResult()
        searchMode = MODE_ASSOCIATE
    }

    /**
     * Hides but keeps the associate fragment, so showAssociate can reuse it through updateKeyword.
     */
    private fun hideAssociate() {
        val searchAssociateFragment =
            supportFragmentManager.findFragmentByTag("SearchAssociateFragment") as SearchAssociateFragment?
        searchAssociateFragment?.apply {
            if (isAdded) {
                supportFragmentManager.beginTransaction().hide(this).commitAllowingStateLoss()
            }
        }
        searchMode = MODE_INDEX
    }

    /**
     * Stores the new hint list and its config id, then shows the hint at the shared cursor and
     * advances the cursor, as clearInput does.
     */
    private fun updateHints(cfgId: String, hints: List<HintItem>) {
            // An empty incoming list leaves the earlier hints and cfgId in place. In that case the
            // field still takes focus, but no hint is rotated.
            if (hints.isNotEmpty()) {
                hintList = hints
                hintCfgId = cfgId
            }
            if (hintList.isNotEmpty()) {
                searchEt?.apply {
                    if (hints.isNotEmpty()) {
                        // hintList equals hints at this point, so an index checked against
                        // hintList is also valid for hints.
                        var currentHintIndex = HintCursorStore.getInstance().getCursor()
                        if (currentHintIndex < 0 || currentHintIndex >= hintList.size) {
                            currentHintIndex = 0
                        }
                        val hint = hints[currentHintIndex]
                        currentHint = hint
                        setHint(hint.word)
                        reportHintShow(currentHint?.id.toString())
                        HintCursorStore.getInstance().setCursor((currentHintIndex + 1) % hintList.size)
                    }
                    requestFocus()
                }
            }
    }

    /**
     * Shows the hot word block only for a non-empty list. An empty list leaves these views in
     * whatever state the layout sets.
     */
    private fun showHotSearch(
        cfgId: String,
        items: List<AssociateItem>
    ) {
        if (items.isNotEmpty()) {
            hotSearchTv?.visibility = View.VISIBLE
            hotSearchLine?.visibility = View.VISIBLE
            hotSearchRv?.visibility = View.VISIBLE
            hotSearchRv?.apply {
                // The flex layout manager caps the block at 2 lines, so only the words that fit
                // are laid out and counted as visible.
                layoutManager =
                    FlexBoxLayoutMaxLinesManager(this@SearchPageActivity).apply {
                        maxLine = 2
                    }
                adapter = hotSearchAdapter
            }
            hotSearchAdapter.o1(items)
            reportHotSearchShow(cfgId)
            // Posted so that layout has finished before the last visible position is read. Items 0
            // through that position are each reported as shown.
            hotSearchRv?.post {
                val flexLayoutManager = hotSearchRv?.layoutManager as FlexBoxLayoutMaxLinesManager
                val lastIndex = flexLayoutManager.findLastVisibleItemPosition()
                if (lastIndex >= 0) {
                    for (i in 0..lastIndex) {
                        reportAssociateItem(i, false, items[i])
                    }
                }
            }
            // A tap reports a click and passes the resulting trace to Navigator.openLink. Without
            // a network connection it shows a toast instead.
            hotSearchAdapter.setOnItemClickListener { adapter, view, position ->
                if (Util.Network.isConnected()) {
                    val item = hotSearchAdapter.data[position]
                    val data = reportAssociateItem(position, true, item)
                    Navigator.openLink(this@SearchPageActivity,item.jumpUrl,item.name, data, 0)
                } else {
                    showToast("网络异常，请检查网络")
                }
            }
        }
    }






    /**
     * Every event built in this activity uses searchTrace with an event suffix as its trace. When
     * searchTrace is null, the concatenation produces the text "null" as the prefix.
     */
    private fun reportPageShow() {
        StatisticsManager.getInstance().addEvent(
            "40-1-1", "show", StatisticsManager.getInstance().buildParams(
                0,
                searchTrace + "_40-1-1",""
            )
        )
    }

    /**
     * Used for the history block so that its show event fires once, even though
     * refreshHistory(true) runs again after each back step.
     */
    private fun reportShowOnce(eventId: String) {
        if (!exposedMap.containsKey(eventId)) {
            StatisticsManager.getInstance().addEvent(
                eventId, "show", StatisticsManager.getInstance().buildParams(
                    0,
                    searchTrace + "_40-1-1",""
                )
            )
            exposedMap[eventId] = eventId
        }
    }

    private fun reportBackClick(){
        StatisticsManager.getInstance().addEvent(
            "40-6-3", "click", StatisticsManager.getInstance().buildParams(
                0,
                searchTrace + "_40-1-1",""
            )
        )
    }

    /**
     * Chooses the event id by the current layer, with the same mapping that search uses for its
     * trace suffix.
     */
    private fun reportSearchClick() {
        val eventId = when(searchMode) {
            MODE_INDEX -> "40-1-3"
            MODE_ASSOCIATE -> "40-3-3"
            else -> "40-4-3"
        }
        StatisticsManager.getInstance().addEvent(
            eventId, "click", StatisticsManager.getInstance().buildParams(
                0,
                searchTrace + "_40-1-1",""
            )
        )
    }

    /**
     * The submit event uses its own set of ids per layer, distinct from the search button's ids.
     */
    private fun reportSearchSubmit() {
        val eventId = when(searchMode) {
            MODE_INDEX -> "40-1-4"
            MODE_ASSOCIATE -> "40-3-5"
            else -> "40-4-4"
        }
        StatisticsManager.getInstance().addEvent(
            eventId, "click", StatisticsManager.getInstance().buildParams(
                0,
                searchTrace + "_40-1-1",""
            )
        )
    }

    private fun reportHotSearchShow(cfgId: String) {
        val params = HashMap<String, String?>()
        params["cfgId"] = cfgId
        StatisticsManager.getInstance().addEvent(
            "40-1-5", "show", StatisticsManager.getInstance().buildMapParams(
                0,
                searchTrace + "_40-1-1",params
            )
        )
    }

    /**
     * Reports one hot word as shown or clicked, with its position, id and style.
     */
    private fun reportAssociateItem(
        position: Int,
        isClick: Boolean,
        item: AssociateItem
    ): String {
        val params = HashMap<String, String?>()
        params["pos"] = position.toString()
        params["id"] = item.id.toString()
        params["style"] = item.style.toString()
        val clickType = if (isClick) {
            "click"
        } else {
            "show"
        }
        StatisticsManager.getInstance().addEvent(
            "40-1-6", clickType, StatisticsManager.getInstance().buildMapParams(
                0,
                searchTrace + "_40-1-1_40-1-5",params
            )
        )
        // Only a click returns a trace string for the page being opened. A show returns an empty
        // string, which callers ignore.
        if(isClick){
            return StatisticsManager.getInstance().buildClickTrace(searchTrace + "_40-1-5", "40-1-6", item.id.toString(), params)
        }
        return ""
    }



    /**
     * Fills the rank list and adds its header and footer once. The first exposure report is
     * delayed until after layout. A null or empty rank section hides the rank card.
     */
    private fun showHotRank(rank: RankSection?) {
        if (rank != null && !rank.list.isNullOrEmpty()) {
            // rankCfgId is set before reportRankShow and before any exposure, since both read it.
            rankCfgId = rank.cfgId.toString()
            hotSearchRankRv?.apply {
                layoutManager =
                    LinearLayoutManager(this@SearchPageActivity)
                this.isNestedScrollingEnabled = true
                adapter = hotSearchRankAdapter
            }
            hotSearchRankAdapter.o1(rank.list)

            reportRankShow()
            // The header is created once and reused on later index loads. Only its title text is
            // refreshed.
            if (rankHeadView == null) {
                rankHeadView =
                    layoutInflater.inflate(
                        R.layout.head_hot_search_rank,
                        hotSearchRankAdapter.headerLayout
                    )
                hotSearchRankAdapter.addHeaderView(rankHeadView!!)
            }
            if(rank.list.isNullOrEmpty()){
                rankHeadView?.setOnClickListener {
                    searchEt?.let { KeyboardUtil.hideKeyBoard(it) }
                }
            }
            rankHeadView?.findViewById<AppCompatTextView>(R.id.head_tv)
                ?.text = rank.title
            // The footer is added only while the adapter has no footer layout, which stops a
            // second footer from being added on reload.
            if (hotSearchRankAdapter.footerLayout == null) {
                val footerView: View = layoutInflater.inflate(
                    R.layout.footer_hot_search_rank,
                    hotSearchRankAdapter.footerLayout
                )
                if(rank.list.isNullOrEmpty()){
                    footerView.setOnClickListener {
                        searchEt?.let { KeyboardUtil.hideKeyBoard(it) }
                    }
                }
                hotSearchRankAdapter.addFooterView(footerView)
            }
            // Clicking a row opens its jumpUrl with the click trace. Rows with sourceType 3 also
            // send an extra BiStoreReporter event carrying the book id.
            hotSearchRankAdapter.setOnItemClickListener { adapter, view, position ->
                if (Util.Network.isConnected()) {
                    val item = hotSearchRankAdapter.data[position]
                    val data = reportRankItem(true, position, item)
                    Navigator.openLink(this@SearchPageActivity, item.jumpUrl, item.bookName, data, 0)
                    if (item.sourceType == 3) {
                        BiStoreReporter.event("8002")
                            .report(item.bookId.toString())
                    }
                } else {
                    showToast("网络异常，请检查网络")
                }
            }
            rankCl?.visibility = View.VISIBLE
            // Posted so that the first exposure pass runs after the rows are laid out.
            hotSearchRankRv?.post {
                scheduleRankExposure()
            }
        } else {
            // INVISIBLE rather than GONE keeps the card's space in the layout.
            rankCv?.visibility = View.INVISIBLE
        }
    }




    /**
     * After a 500 ms delay, reports every fully visible rank row. It skips the first child as the
     * header and the last child as the footer. Child index i is mapped to data index i - 1.
     */
    private fun scheduleRankExposure() {
        try {
            hotSearchRankRv?.postDelayed({
                val childCount = hotSearchRankRv?.childCount ?: return@postDelayed
                // Child 0 is treated as the header, so the loop starts at 1.
                val firstVisible = 1 // 排除第0个

                // childCount - 2 stops before the last child, which is treated as the footer. With
                // 7 children (header, 5 rows, footer), i runs from 1 to 5.
                for (i in firstVisible..childCount - 2) {
                    val child: View? = hotSearchRankRv?.getChildAt(i)
                    if (child != null && isFullyVisible(child) && searchTrace != null) {
                        // The header takes the first position, so child i maps to data item i - 1.
                        // Child 1 is data item 0.
                        val item =
                            hotSearchRankAdapter.data[i - 1]
                        try {
                            // Entries gathered during earlier reports are merged into exposedMap
                            // before reportExposure receives both maps again.
                            exposedMap.putAll(pendingExposure)
                            pendingExposure.clear()
                            searchTrace?.let {
                                hotSearchRankAdapter.reportExposure(
                                    exposedMap,
                                    pendingExposure,
                                    i,
                                    rankCfgId,
                                    it,
                                    item
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getGlobalVisibleRect returns false for a view that is not on screen at all. Otherwise the
     * visible height must reach the full view height. A row cut in half by the scroll edge fails
     * this check.
     */
    private fun isFullyVisible(view: View): Boolean {
        val rect = Rect()
        return view.getGlobalVisibleRect(rect) && rect.bottom - rect.top >= view.height
    }

    private fun reportRankShow() {
        val params = HashMap<String, String?>()
        params["cfgId"] = rankCfgId
        StatisticsManager.getInstance().addEvent(
            "40-5-1", "show", StatisticsManager.getInstance().buildMapParams(
                0,
                searchTrace + "_40-1-1",params
            )
        )
    }

    /**
     * Reports one rank row as shown or clicked, with its position, rank id, config id and book id.
     */
    private fun reportRankItem(
        isClick: Boolean,
        position: Int,
        item: RankItem
    ): String {
        val params = HashMap<String, String?>()
        params["pos"] = position.toString()
        params["rankId"] = item.rankId.toString()
        params["cfgId"] = rankCfgId
        params["bookId"] = item.bookId.toString()
        val clickType = if (isClick) {
            "click"
        } else {
            "show"
        }
        StatisticsManager.getInstance().addEvent(
            "40-5-2", clickType, StatisticsManager.getInstance().buildMapParams(
                0,
                searchTrace + "_40-1-1_40-5-1",params
            )
        )
        // As with hot words, only a click returns a trace, which is then passed to
        // Navigator.openLink.
        if(isClick){
          return  StatisticsManager.getInstance().buildClickTrace(searchTrace + "_40-1-1_40-5-1", "40-5-2", item.bookId.toString(), params)
        }
        return ""
    }

    /**
     * Copies the placeholder hint into an empty field so that search uses it, and marks the search
     * as hint-sourced (searchSource 1). In every other case, searchSource is reset to 0.
     */
    private fun useHintAsKeyword() {
        val editable = searchEt?.text
        val hint = searchEt?.hint
        // The default placeholder text from R.string.search_default_text is never used as a
        // keyword.
        if (editable.isNullOrBlank() && !hint.isNullOrBlank() && hint != getString(R.string.search_default_text)) {
            searchEt?.editableText?.clear()
            // Set between clear and insert so that the inserted hint does not open suggestions.
            // Clearing an already empty field leaves the flag unconsumed.
            shouldRequestAssociate = false
            searchEt?.editableText?.insert(0, hint.toString())
            searchEt?.setSelection(hint.length)
            searchClearIv?.visibility = View.VISIBLE
            searchSource = 1
            reportHintClick()
        }else{
            searchSource = 0
        }
    }

    /**
     * Nothing is reported when no hint has been shown yet.
     */
    private fun reportHintClick() {
        currentHint?.let {
            val params = HashMap<String, String>()
            params["cfgId"] = hintCfgId
            params["id"] = it.id.toString()
            StatisticsManager.getInstance().addEvent(
                "40-6-2", "click", StatisticsManager.getInstance().buildMapParams(
                    0,
                    searchTrace + "_40-1-1", params
                )
            )
        }
    }

    private fun reportClearHistory() {
        StatisticsManager.getInstance().addEvent(
            "40-2-5", "click", StatisticsManager.getInstance().buildParams(
                0,
                searchTrace + "_40-1-1",""
            )
        )
    }

    /**
     * Called each time a hint is placed in the field, from both updateHints and clearInput.
     */
    private fun reportHintShow(id:String) {
            val params = HashMap<String, String>()
            params["cfgId"] = hintCfgId
            params["id"] = id
            StatisticsManager.getInstance().addEvent(
                "40-6-1", "show", StatisticsManager.getInstance().buildMapParams(
                    0,
                    searchTrace + "_40-1-1", params
                )
            )
    }

    /**
     * Removes every '&' and trims characters up to the space character, including control
     * characters. It falls back to the hint when the text is blank. The default placeholder text
     * yields an empty string, which search rejects with a toast.
     */
    private fun currentKeyword(): String {
        var keyword = searchEt?.text.toString().replace("&", "").trim { it <= ' ' }
        if (keyword.isBlank()) {
            keyword = searchEt?.hint.toString().replace("&", "").trim { it <= ' ' }
        }

        // A hint equal to the default text would otherwise turn into a real query.
        if (keyword == getString(R.string.search_default_text)) {
            keyword = ""
        }
        return keyword
    }

    /**
     * Parses the stored JSON into the history list and binds it to a flex layout capped at 3
     * lines. When nothing is stored, the history block is hidden.
     */
    private fun refreshHistory(isReport:Boolean = false) {
        val json: String? = readSearchHistory()
        if (!json.isNullOrEmpty()) {
            // The block's show event is deduplicated by reportShowOnce. The per-item loop below is
            // not deduplicated and runs on every call with isReport set to true.
            if(isReport){
                reportShowOnce("40-2-1")
            }
            val searchHistoryList: SearchHistoryList = Util.Gson.fromJson(json,
                SearchHistoryList::class.java,
                SearchHistoryList(arrayListOf()))
            searchHistoryGroup?.visibility = View.VISIBLE
            searchHistoryRv?.apply {
                layoutManager =
                    FlexBoxLayoutMaxLinesManager(this@SearchPageActivity).apply {
                        maxLine = 3
                    }
            }
            searchHistoryRv?.adapter = historyAdapter
            historyAdapter.o1(searchHistoryList.list)
            // Every stored item is reported as shown, including any that the 3-line cap keeps off
            // screen.
            if (isReport){
                if (searchHistoryList.list != null) {
                    for (i in searchHistoryList.list!!.indices) {
                        reportHistoryItem(i,false,searchHistoryList.list!![i])
                    }
                }
            }
            // Replaced on each refresh, so the current history list is always the one that handles
            // taps.
            historyAdapter.setOnItemClickListener { adapter, view, position ->
                // 搜索历史点击事件
                searchEt?.let { KeyboardUtil.hideKeyBoard(it) }
                if (Util.Network.isConnected()) {
                    // The entry's text is inserted without opening suggestions. searchSource 2
                    // marks the search as started from history.
                    shouldRequestAssociate = false
                    val item = historyAdapter.data[position]
                    searchEt?.setText(item.name)
                    searchEt?.setSelection(item.name.length)
                    searchSource = 2
                    val data = reportHistoryItem(position,true, item)
                    // Type 1 entries come from saveBookHistory and open the book's detail page.
                    // Type 0 entries come from saveKeywordHistory and run a new search. Other
                    // types only move the entry to the front.
                    when (item.type) {
                        1 -> {
                            BookDetailActivity.launch(this@SearchPageActivity, item.bookId, data)
                        }
                        0 -> {
                            search(item.name)
                        }
                        else -> {
                        }
                    }

                    // For type 0, search has already stored the keyword at the front. This call
                    // then writes the reordered adapter list, and the later write wins.
                    promoteHistory(item)
                } else {
                    showToast("网络异常，请检查网络")
                }
            }
        } else {
            searchHistoryGroup?.visibility = View.GONE
        }
    }

    /**
     * Clicks build a trace with "0" as the item id, since keyword entries have no book id.
     */
    private fun reportHistoryItem(position: Int,isClick:Boolean, item: SearchHistoryItem):String {
        val params = HashMap<String, String?>()
        params["pos"] = position.toString()
        params["type"] = item.type.toString()
        val clickType = if(isClick){
            "click"
        }else{
            "show"
        }
        StatisticsManager.getInstance().addEvent(
            "40-2-4", clickType, StatisticsManager.getInstance().buildMapParams(
                0,
                searchTrace + "_40-1-1_40-2-1",params
            )
        )
        if(isClick){
            return  StatisticsManager.getInstance().buildClickTrace(searchTrace + "_40-1-1_40-2-1", "40-2-4", "0", params)
        }
        return ""
    }

    /**
     * Keyword entries are type 0 with book id 0.
     */
    private fun saveKeywordHistory(keyword:String?){
        if(keyword.isNullOrBlank()) return
        val item = SearchHistoryItem(keyword, 0, 0)
        saveHistoryItem(item)
    }

    /**
     * Moves the first entry that matches by both name and type to the front, then persists the
     * adapter's list to DefaultKV. If nothing matches, the list is written back unchanged.
     */
    private fun promoteHistory(newItem: SearchHistoryItem) {
        //移到第一个
        val list = historyAdapter.data
        if (!list.isNullOrEmpty()) {
            for (i in list.indices) {
                val item = list[i]
                if (TextUtils.equals(newItem.name, item.name) && newItem.type == item.type) {
                    // After insertion at 0 the old entry shifts to i + 1. For [A, B, C] with C at
                    // i = 2, this gives [C, A, B, C], and removing index 3 leaves [C, A, B].
                    list.add(0, newItem)
                    list.removeAt(i + 1)
                    break
                }
            }
        }
        // The adapter's data list itself is reordered and stored, so the screen and the stored
        // history stay in the same order.
        val newSearchHistoryList = SearchHistoryList(list)
        val newJson = Util.Gson.toJson(newSearchHistoryList)
        DefaultKV.getInstance(EvveZaApplication.getInstance()).putValue(
            SEARCH_HISTORY_KEY,
            newJson
        )
    }

    /**
     * Puts the entry at the front of stored history, dropping any earlier entry with the same
     * name, whatever its type. The list is capped at 10 entries. With no stored history, it starts
     * a new one-entry list.
     */
    private fun saveHistoryItem(newItem: SearchHistoryItem) {
        var json: String? = readSearchHistory()
        if (!json.isNullOrEmpty()) {
            val searchHistoryList = Util.Gson.fromJson(json, SearchHistoryList::class.java)

            var sameItem: SearchHistoryItem? = null
            for (item in searchHistoryList.list) {
                // Matching is by name only, so a book entry and a keyword with the same text
                // replace each other.
                if (newItem.name == item.name) {
                    sameItem = item
                    break
                }
            }
            sameItem?.let { searchHistoryList.list.remove(it) }
            searchHistoryList.list.add(0, newItem)
            //最多保存10个记录
            if (searchHistoryList.list.size > 10) {
                // Only the 10 newest entries are kept. Adding a new name to 10 stored entries
                // gives 11, and the oldest is dropped.
                searchHistoryList.list = searchHistoryList.list.subList(0, 10)
            }
            json = Util.Gson.toJson(searchHistoryList)
            DefaultKV.getInstance(EvveZaApplication.getInstance()).putValue(SEARCH_HISTORY_KEY, json)
        } else {
            val newList = mutableListOf<SearchHistoryItem>()
            newList.add(newItem)
            val newSearchHistoryList = SearchHistoryList(newList)
            val newJson = Util.Gson.toJson(newSearchHistoryList)
            DefaultKV.getInstance(EvveZaApplication.getInstance()).putValue(SEARCH_HISTORY_KEY, newJson)
        }
    }


    /**
     * Reads DefaultKV first and falls back to the package SharedPreferences only when that value
     * is null or empty. Callers get the raw JSON string, or an empty value when neither store has
     * one.
     */
    private fun readSearchHistory(): String? {
        val context = EvveZaApplication.getContext()
        var json: String? = DefaultKV.getInstance(context).getValue(SEARCH_HISTORY_KEY, "")
        val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        if (json.isNullOrEmpty()) {
            json = pref.getString(SEARCH_HISTORY_KEY, "")
        }
        return json
    }



    /**
     * Picks the status bar color from the reader's night setting. The search_mask view is hidden
     * in both branches. Any exception is printed and the screen keeps its current colors.
     */
    private fun applyNightTheme() {
        try {
            val settingInfo = ReadSettingsManager.getInstance().getReadSettingInfo()
            if (settingInfo != null && settingInfo.isNight()) {
                findViewById<View>(R.id.search_mask).visibility = View.GONE
                Navigator.setStatusBarColor(R.color.readMenu, this@SearchPageActivity)
            } else {
                findViewById<View>(R.id.search_mask).visibility = View.GONE
                Navigator.setStatusBarColor(R.color.color_white, this@SearchPageActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Intent extra keys, the history storage key, and the three searchMode values.
     */
    companion object {

        const val SEARCH_KEY_BOARD = "search_key_board"
        const val SEARCH_KEY_TRACE = "search_key_trace"
        const val SEARCH_HISTORY_KEY = "search_history_key"
        const val MODE_INDEX = 0
        const val MODE_ASSOCIATE = 1
        const val MODE_RESULT = 2

        /**
         * searchKey pre-fills the field without opening suggestions. prefix becomes searchTrace,
         * the start of every statistics trace built on this screen.
         */
        fun start(context: Context, searchKey: String, prefix: String) {
            val intent = Intent(context, SearchPageActivity::class.java)
            intent.putExtra(SEARCH_KEY_BOARD, searchKey)
            intent.putExtra(SEARCH_KEY_TRACE, prefix)
            context.startActivity(intent)
        }
    }
}
