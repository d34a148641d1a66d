package com.brarato.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The pages of a ViewPager2, one list per adapter, each loading on its own. */
class PageLoadAdapter(private vararg val adapters: BaseLoadAdapter<*>) :
    RecyclerView.Adapter<PageLoadAdapter.Page>() {

    class Page(val list: RecyclerView) : RecyclerView.ViewHolder(list)

    /** Reloads the first page of the list at [index] with [params] as its filters. */
    suspend fun refresh(index: Int, params: Map<String, Any>) {
        adapters.getOrNull(index)?.refresh(params)
    }

    /** Appends the next page to the list at [index]. */
    suspend fun loadMore(index: Int) {
        adapters.getOrNull(index)?.loadMore()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Page {
        val list = RecyclerView(parent.context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(parent.context)
        return Page(list)
    }

    override fun onBindViewHolder(holder: Page, position: Int) {
        holder.list.adapter = adapters[position]
    }

    override fun getItemCount(): Int = adapters.size
}
