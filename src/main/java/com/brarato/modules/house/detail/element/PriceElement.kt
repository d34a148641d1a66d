/*
 * Renders a price block: a bold title, a list of fee rows led by a rent entry, and a button that
 * expands or collapses the list past four rows. Each bind of convert rebuilds the row list from
 * value and hands it, or its first four entries, to one adapter shared across binds. Whether the
 * list is expanded is kept only in the button's text, which the click listener reads to decide
 * which way to toggle. Rows are TextViews built in code.
 */
package com.brarato.modules.house.detail.element

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.dark
import com.brarato.ext.RichText
import com.brarato.ext.setBold
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.bean.FeeItem
import com.brarato.modules.house.detail.bean.PriceItem

class PriceElement(tag: String) : Element<PriceItem>(tag) {

    /**
     * Loaded lazily on first use and reused on later binds; the down arrow goes with the collapsed
     * state, the up arrow with the expanded one.
     */
    private val icDown: Drawable? by lazy {
        context.getDrawable(R.drawable.ic_down_accent)?.setTintDrawable()
    }

    private val icUp: Drawable? by lazy {
        context.getDrawable(R.drawable.ic_up_accent)?.setTintDrawable()
    }

    init {
        setLayoutId(R.layout.element_house_price)
        setDecoration(false)
    }

    /**
     * One adapter for the element's lifetime; each bind and each toggle swaps its list through
     * setData rather than creating a new adapter.
     */
    private val adapter = RentAdapter()

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val recycler = helper.itemView.findViewById<RecyclerView>(R.id.recycler)
        val moreBtn = helper.itemView.findViewById<TextView>(R.id.moreBtn)
        // Every bind resets the button to the collapsed label and down arrow, matching the
        // four-row slice set below.
        moreBtn.setTextColor(ThemeCache.getPrimary())
        moreBtn.text = "更多"
        moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icDown, null)

        titleTxt.setBold(true)
        titleTxt.text = title

        // Fees that are null or not above zero are dropped, then a rent entry carrying value's
        // price goes first. Example: five fees, two of them zero, give three kept plus rent, so
        // four rows and no button.
        val list = value?.list?.filter { (it.fee ?: 0F) > 0F }?.toMutableList() ?: mutableListOf()
        list.add(0, FeeItem("租金", value?.price))

        // Four rows fit without the button; six rows show the first four and make the button
        // visible.
        if (list.size <= 4) {
            moreBtn.setVisible(false)
            adapter.setData(list)
        } else {
            moreBtn.setVisible(true)

            adapter.setData(list.subList(0, 4))
        }

        // The listener captures this bind's list, so a toggle shows the rows built in the same
        // bind; the button text is compared to tell collapsed from expanded.
        moreBtn.setOnClickListener {
            if (moreBtn.text == "更多") {
                moreBtn.text = "收起"
                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icUp, null)
                adapter.setData(list)
            } else {
                moreBtn.text = "更多"
                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icDown, null)
                adapter.setData(list.subList(0, 4))
            }
        }
        recycler.adapter = adapter
    }

    inner class RentAdapter : RecyclerView.Adapter<Helper>() {

        private var data = emptyList<FeeItem>()

        /**
         * Replaces the whole list and redraws every row; there is no per-item diff.
         */
        fun setData(data: List<FeeItem>) {
            this.data = data
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Helper {
            val tv = TextView(parent.context)
            tv.layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
            tv.setTextColor(findColor(R.color.fontLight))
            tv.textSize = 14f
            tv.setSingleLine()
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.setPadding(0, getDp(3), 0, getDp(3))
            return Helper(tv)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(helper: Helper, position: Int) {
            // The display text is built from the element's current value and split at the
            // full-width colon: the part before it becomes the label, the part after is darkened.
            val item = data[position]
            (helper.itemView as TextView).text = item.getDisplayTxt(value!!)
                .split("：").let { RichText(it[0], it[1].dark) }
        }

    }

    class Helper(view: View) : RecyclerView.ViewHolder(view)

}
