/*
 * Lays out the element's list value as a two-column grid of single-line text cells. setDisplayText
 * sets how each item becomes text; without it a cell shows the item's toString. The adapter keeps
 * no copy of its own and reads value directly, so the row count and cell text always come from the
 * current value. One adapter is reused across binds.
 */
package com.brarato.modules.house.detail.element

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.form.model.Element

class TextGridElement<T>(tag: String) : Element<List<T>>(tag) {

    init {
        setLayoutId(R.layout.element_grid_recycler)
        setDecoration(false)
    }

    private val adapter = TextAdapter()
    /**
     * Null until setDisplayText is called, which leaves the toString fallback in use.
     */
    private var convert: ((T) -> CharSequence)? = null

    /**
     * Returns this so it can be chained after construction.
     */
    fun setDisplayText(convert: ((T) -> CharSequence)): TextGridElement<T> {
        this.convert = convert
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val recycler = helper.itemView.findViewById<RecyclerView>(R.id.recycler)

        // A new two-span grid manager is set on each bind; five items lay out as three rows, the
        // last holding one cell.
        recycler.layoutManager = GridLayoutManager(context, 2)
        recycler.adapter = adapter
    }

    inner class TextAdapter : RecyclerView.Adapter<Helper>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Helper {
            val tv = TextView(parent.context)
            tv.layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
            tv.setTextColor(findColor(R.color.fontLight))
            tv.textSize = 14f
            tv.setSingleLine()
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.setPadding(0, getDp(4), 0, getDp(4))
            return Helper(tv)
        }

        override fun getItemCount(): Int {
            // Zero when value is null, so an empty or unset list draws no cells.
            return value?.size ?: 0
        }

        override fun onBindViewHolder(helper: Helper, position: Int) {
            val item = value?.get(position)
            val tv = helper.itemView as TextView
            // Null entries in the list are skipped, and the cell's text is not set for them.
            if (item != null) {
                tv.text = convert?.invoke(item) ?: item.toString()
            }
        }

    }

    class Helper(view: View) : RecyclerView.ViewHolder(view)
}
