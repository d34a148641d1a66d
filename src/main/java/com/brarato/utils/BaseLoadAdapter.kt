package com.brarato.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.NetErrorHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A list that loads itself page by page: [network] fetches the page that [getParams] names
 * ("pageNum" from 1, "pageSize"), [refresh] starts again from the first page and [loadMore]
 * appends the next one.
 */
abstract class BaseLoadAdapter<T>(@LayoutRes private val layoutId: Int) : RecyclerView.Adapter<ViewHelper>() {

    val data = mutableListOf<T>()

    private val params = mutableMapOf<String, Any>("pageNum" to 1, "pageSize" to PAGE_SIZE)

    /** True once a page came back shorter than a full page. */
    var isEnd = false
        private set

    /** The request parameters of the next load; subclasses may add their own. */
    fun getParams(): MutableMap<String, Any> = params

    /** Binds [item] to the row views of [helper]. */
    abstract fun convert(helper: ViewHelper, item: T)

    /** Fetches the page named by [getParams]. */
    abstract suspend fun network(): List<T>

    /** Reloads the first page with [filters] in place of the earlier ones. */
    suspend fun refresh(filters: Map<String, Any>) {
        val paging = params.filterKeys { it == "pageSize" }
        params.clear()
        params.putAll(paging)
        params.putAll(filters)
        load(1)
    }

    /** Reloads the first page with the same filters, from outside a coroutine. */
    fun refresh() {
        MainScope().launch(NetErrorHandler) { load(1) }
    }

    /** Appends the next page, unless the last one was already short. */
    suspend fun loadMore() {
        if (isEnd) return
        load((params["pageNum"] as? Int ?: 1) + 1)
    }

    private suspend fun load(page: Int) {
        val previous = params["pageNum"]
        params["pageNum"] = page
        val list = try {
            network()
        } catch (e: Throwable) {
            if (previous == null) params.remove("pageNum") else params["pageNum"] = previous
            throw e
        }
        // The page number only counts once its page has arrived, so a failed load is tried again.
        if (page == 1) data.clear()
        data.addAll(list)
        isEnd = list.size < (params["pageSize"] as? Int ?: PAGE_SIZE)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper =
        ViewHelper(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHelper, position: Int) = convert(holder, data[position])

    override fun getItemCount(): Int = data.size

    companion object {
        const val PAGE_SIZE = 20
    }
}
