// Stand-in for the yfbx adapter library: the adapter { } / adapter(layout) { } builders and RecyclerView.bind { }.
package com.yfbx.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Typed as BaseAdapter<Any> so callers can write `adapter as BaseAdapter`. */
fun adapter(block: XAdapter.() -> Unit): BaseAdapter<Any> = XAdapter(block)

/** A one-layout adapter: every item is bound with bind. */
@Suppress("UNCHECKED_CAST")
fun <T> adapter(layoutId: Int, bind: (BaseViewHolder, T) -> Unit): BaseAdapter<T> =
    BaseAdapter<T>().apply { addType(Any::class.java.name, Binder(layoutId) { holder, item -> bind(holder, item as T) }) }

/** Builds an XAdapter and sets it on this RecyclerView, with a vertical LinearLayoutManager if it has none. */
fun RecyclerView.bind(block: XAdapter.() -> Unit): XAdapter {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    return XAdapter(block).also { adapter = it }
}
