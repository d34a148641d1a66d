/*
 * Puts a nested RecyclerView inside a form row. The adapter is stored on the element and attached
 * to the view at bind time. A vertical LinearLayoutManager is added only when the view has none.
 * The title is hidden when it is null or empty.
 */
package com.brarato.form.model

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/** A row holding a list of its own: [setAdapter] gives the list's adapter; the title shows above it. */
class RecyclerViewElement private constructor(tag: String?) : Element<Any>(tag) {

    private var adapter: RecyclerView.Adapter<*>? = null

    init {
        layoutId = R.layout.form_recycler_element
        decoration = false
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?): RecyclerViewElement {
        this.adapter = adapter
        // reload runs after the new adapter is stored, so anything it triggers sees the new one.
        reload()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        helper.getView<View>(R.id.elementTitle).visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val recyclerView = helper.getView<RecyclerView>(R.id.elementRecycler)
        // A layout manager that is already set, whether by an earlier bind or by the layout, is
        // kept.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(context)
        // Scroll gestures are left to the outer form list rather than taken by the inner one.
        recyclerView.isNestedScrollingEnabled = false
        // The identity check skips reattaching the same adapter on every bind, since setting an
        // adapter again rebuilds the inner views. A null adapter is still set when it differs.
        if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = RecyclerViewElement(tag)

        @Suppress("UNUSED_PARAMETER")
        fun <V> createInstance(tag: String?, unused: Unit = Unit) = RecyclerViewElement(tag)
    }
}
