/*
 * Loads the search landing page off the main thread and reports the outcome through three LiveData
 * fields. loadSearchIndex queues a background task that reads one read-history row, builds a form
 * map, signs a URL with it and posts the form asynchronously. The listener then posts either the
 * parsed data, the empty flag or the error flag. All updates use postValue, so observers receive
 * them on the main thread whichever thread the callback runs on.
 */
package com.evveza.adreader.ui.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import shared.task.core.runner.TaskRunner
import shared.reader.app.ui.search.bean.SearchResponse
import shared.reader.app.util.Navigator
import shared.reader.app.util.url.UrlHelper
import com.lrz.coroutine.Dispatcher
import com.evveza.adreader.activity.EvveZaApplication
import com.evveza.adreader.service.api.action.ActionUrl
import com.evveza.adreader.service.api.base.ApiEngine
import com.evveza.common.http.base.ApiListener
import com.evveza.common.http.base.ApiResponse
import com.evveza.data.database.AppDatabase

class SearchViewModel : ViewModel() {
    /**
     * Set only when the response code is 0 and its data is non-null.
     */
    val indexData = MutableLiveData<SearchResponse.SearchResponseData>()
    /**
     * Both flags start false, and this class only ever posts true to them; nothing here sets them
     * back to false.
     */
    val errorState = MutableLiveData<Boolean>(false)
    val emptyState = MutableLiveData<Boolean>(false)

    /**
     * 加载搜索首页数据
     */
    fun loadSearchIndex() {
        // The history lookup and request setup in requestSearchIndex run on the background
        // dispatcher, not on the caller's thread.
        TaskRunner.execute(Dispatcher.BACKGROUND) {
            requestSearchIndex(this@SearchViewModel)
        }
    }

    companion object {
        const val TAG = "SearchViewModel"

        /**
         * 请求搜索首页数据
         */
        private fun requestSearchIndex(viewModel: SearchViewModel) {
            //阅读历史中的书籍ID，没有则为0
            val savedBook = AppDatabase.getInstance().bookReadHistoryDao().findItem(9)
            val bookId = savedBook?.bookId ?: 0
            val data = UrlHelper.BiStoreReporter.encode("8002")

            // The same map is passed to signUrl and to the form post, so both work from identical
            // fields: readerBookId and the encoded data value.
            val params = HashMap<String, String>()
            params["readerBookId"] = bookId.toString()
            params["data"] = data

            val url =
                ActionUrl.signUrl(
                    EvveZaApplication.getContext(),
                    "https://search.example/goway/goread/app/search/v4/index",
                    params
                )

            ApiEngine.postFormASync(
                EvveZaApplication.getContext(),
                url,
                params,
                object : ApiListener() {
                    override fun onResponse(response: ApiResponse?) {
                        // A null response and any non-zero code are both treated as errors.
                        if (response == null || response.code != 0) {
                            viewModel.errorState.postValue(true)
                            return
                        }

                        // A code of 0 with null data counts as an empty result, not an error.
                        if (response.data == null) {
                            viewModel.emptyState.postValue(true)
                            return
                        }

                        // The cast uses as, so it throws if fromJson returns null or another type.
                        val searchData = Navigator.fromJson(
                            response.data,
                            SearchResponse.SearchResponseData::class.java
                        ) as SearchResponse.SearchResponseData

                        viewModel.indexData.postValue(searchData)
                    }

                    // Transport failures set the same error flag as a bad response code.
                    override fun onFailure(errCode: Int, msg: String?) {
                        viewModel.errorState.postValue(true)
                    }
                },
                null,
                true
            )
        }
    }
}
