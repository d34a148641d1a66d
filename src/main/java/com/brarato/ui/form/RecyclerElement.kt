/*
 * Embeds a caller-supplied RecyclerView adapter as one form row and attaches it to the row's inner
 * RecyclerView on every bind.
 */
package com.brarato.ui.form

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * The tag comes from the adapter's hash code, so each adapter instance gets its own tag.
 */
class RecyclerElement(val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) : Element<Any>(adapter.hashCode().toString()) {

    init {
        layoutId = R.layout.element_horizontal_recycler
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }
}
