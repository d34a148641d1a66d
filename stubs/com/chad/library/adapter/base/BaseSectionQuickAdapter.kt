// stand-in for BaseRecyclerViewAdapterHelper 2.x, written from the callers
package com.chad.library.adapter.base

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.SectionEntity

/** Adapter whose header items (isHeader) use [sectionHeadResId] and are bound by [convertHead]. */
abstract class BaseSectionQuickAdapter<T : SectionEntity<*>, K : BaseViewHolder>(
    @LayoutRes layoutResId: Int,
    @LayoutRes private val sectionHeadResId: Int,
    data: List<T>?
) : BaseQuickAdapter<T, K>(layoutResId, data) {

    /** Binds the header item [item] to [helper]. */
    protected abstract fun convertHead(helper: K, item: T)

    override fun getDefItemViewType(position: Int): Int =
        if (data[position].isHeader) SECTION_HEADER_VIEW else 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): K =
        if (viewType == SECTION_HEADER_VIEW) createBaseViewHolder(parent, sectionHeadResId)
        else super.onCreateDefViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType == SECTION_HEADER_VIEW) {
            convertHead(holder, data[position - headerLayoutCount])
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    private companion object {
        const val SECTION_HEADER_VIEW = 0x10000444
    }
}
