package com.brarato.ui.base.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SmartSwipeRefresh
import com.brarato.base.net.NetErrorHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pages a list for the list screens: [refresh] loads page 1, scrolling to the end loads the next
 * page while the last one was full, and [againRequestItem] reloads one row. Each request sends a
 * copy of [requestMap] (the filters) with pageNum (from 1) and pageSize. Results go back to the
 * [Source].
 */
class RefreshLoadingHelper<T, E>(
    private val provider: LifecycleProvider<*>,
    private val requestMap: Map<String, Any?>,
    private val source: Source<T, E>
) {

    /** What the screen supplies and how it shows results. */
    interface Source<T, E> {
        /** The request for these parameters (a copy the screen may add to); null asks for nothing. */
        fun request(map: MutableMap<String, Any?>): Observable<T>?

        fun rows(response: T): List<E>?

        fun allowLoadMore(): Boolean

        /** Page 1 came with rows. */
        fun onFirstPage(response: T, pageNum: Int)

        /** A later page came. */
        fun onMorePage(response: T, pageNum: Int)

        /** Page 1 came empty. */
        fun onEmpty()

        /** A reloaded row no longer belongs to the list and was taken out; [count] rows are left. */
        fun onItemRemoved(count: Int)
    }

    /** The row opened last, reloaded when the screen comes back; -1 for none. */
    @JvmField
    var position = -1

    @JvmField
    var pageSize = 20

    /** Stands for the pull-to-refresh state: finished(...) after every load. */
    @JvmField
    val smartRefresh = SmartSwipeRefresh()

    lateinit var adapter: BaseQuickAdapter<E, BaseViewHolder>
        private set
    private var recyclerView: RecyclerView? = null
    private var emptyContainer: FrameLayout? = null
    private var emptyView: View? = null
    private var pageNum = 1
    private var hasMore = false
    private var loading = false
    private var loadRequest: Observable<T>? = null

    fun attach(recyclerView: RecyclerView, adapter: BaseQuickAdapter<E, BaseViewHolder>) {
        this.recyclerView = recyclerView
        this.adapter = adapter
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val manager = view.layoutManager as? LinearLayoutManager ?: return
                if (dy >= 0 && manager.findLastVisibleItemPosition() >= adapter.itemCount - 1) loadMore()
            }
        })
    }

    fun refresh() = load(1, pageSize, Page.FIRST)

    fun loadMore() {
        if (loading || !hasMore || !source.allowLoadMore()) return
        load(pageNum + 1, pageSize, Page.MORE)
    }

    /** Reloads the row at [position] as page [pageNum] of [pageSize] rows (1 row: its own page). */
    fun againRequestItem(position: Int, pageNum: Int, pageSize: Int) {
        val request = source.request(params(pageNum, pageSize)) ?: return
        subscribe(request) { response ->
            val row = source.rows(response)?.firstOrNull()
            if (position !in adapter.data.indices) return@subscribe
            if (row != null) {
                adapter.setData(position, row)
            } else {
                adapter.remove(position)
                source.onItemRemoved(countOf(response) ?: adapter.data.size)
                if (adapter.data.isEmpty()) source.onEmpty()
            }
        }
    }

    /** Reloads the row opened last, or everything when the list comes in one piece. */
    fun refreshPosition() {
        val opened = position
        position = -1
        if (opened < 0) return
        if (source.allowLoadMore()) againRequestItem(opened, opened + 1, 1) else refresh()
    }

    /** Shows [rows] as the whole list, or after the rows shown when [append]. */
    fun showRows(rows: List<E>?, append: Boolean) {
        hideEmpty()
        val list = rows ?: emptyList()
        if (append) {
            val start = adapter.itemCount
            adapter.data.addAll(list)
            adapter.notifyItemRangeInserted(start, list.size)
        } else {
            adapter.setNewData(ArrayList(list))
        }
        hasMore = list.size >= pageSize
    }

    /** Empties the list and shows [view] in its place. */
    fun showEmpty(view: View?) {
        adapter.setNewData(ArrayList())
        hasMore = false
        val list = recyclerView ?: return
        hideEmpty()
        view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        emptyContainer().addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        emptyView = view
        list.visibility = View.INVISIBLE
    }

    private fun hideEmpty() {
        emptyView?.let { emptyContainer?.removeView(it) }
        emptyView = null
        recyclerView?.visibility = View.VISIBLE
    }

    /** The frame the list sits in, made around it when its parent is no frame. */
    private fun emptyContainer(): FrameLayout {
        emptyContainer?.let { return it }
        val list = recyclerView!!
        val parent = list.parent as ViewGroup
        val frame = parent as? FrameLayout ?: FrameLayout(list.context).also { frame ->
            val index = parent.indexOfChild(list)
            val params = list.layoutParams
            parent.removeView(list)
            frame.addView(list, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            parent.addView(frame, index, params)
        }
        emptyContainer = frame
        return frame
    }

    private enum class Page { FIRST, MORE }

    private fun params(pageNum: Int, pageSize: Int): MutableMap<String, Any?> =
        HashMap<String, Any?>(requestMap).apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }

    private fun load(page: Int, size: Int, kind: Page) {
        val request = source.request(params(page, size))
        if (request == null) {
            smartRefresh.finished(false)
            return
        }
        loading = true
        loadRequest = request
        subscribe(request) { response ->
            if (request !== loadRequest) return@subscribe
            pageNum = page
            val rows = source.rows(response)
            when {
                kind == Page.MORE -> source.onMorePage(response, page)
                rows.isNullOrEmpty() -> source.onEmpty()
                else -> source.onFirstPage(response, page)
            }
            if (kind == Page.MORE && rows.isNullOrEmpty()) hasMore = false
        }
    }

    private fun subscribe(request: Observable<T>, onResult: (T) -> Unit) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(provider.bindToLifecycle<T>())
            .subscribe({
                if (request === loadRequest) loading = false
                onResult(it)
                smartRefresh.finished(true)
            }, {
                if (request === loadRequest) loading = false
                smartRefresh.finished(false)
                NetErrorHandler.handleError(it)
            })
    }

    /** The total count a list response carries (its count), if it has one. */
    private fun countOf(response: T): Int? = try {
        response!!.javaClass.getMethod("getCount").invoke(response) as? Int
    } catch (e: Exception) {
        null
    }
}
