/*
 * Shows a rent summary row: a title, a monthly rent line when rent is enabled, and below it a list
 * of fees above zero. Tapping the row passes this element to the callback set through action. A
 * fresh adapter is built on every bind from that bind's filtered list. When rent is off, the value
 * text is cleared to show a hint and the list loses its adapter.
 */
package com.brarato.modules.house.detail.element

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.formatNum
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.bean.FeeItem
import com.brarato.modules.house.detail.bean.PriceItem

class RentElement(tag: String) : Element<PriceItem>(tag) {

    init {
        setLayoutId(R.layout.element_rent)
    }

    /**
     * Null until action is called; while null, taps on the row do nothing.
     */
    private var action: ((RentElement) -> Unit)? = null

    /**
     * Returns this so the call can be chained when building the element.
     */
    fun action(action: (RentElement) -> Unit): RentElement {
        this.action = action
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.valueTxt)
        val recycler = helper.itemView.findViewById<RecyclerView>(R.id.recycler)

        titleTxt.text = title
        helper.itemView.setOnClickListener {
            action?.invoke(this)
        }

        // Null when value or its list is null; otherwise keeps only fees above zero, with null
        // fees counted as zero.
        val list = value?.list?.filter { (it.fee ?: 0F) > 0F }?.toMutableList()
        if (value?.enable == true) {
            val price = value?.price?.formatNum()
            // The formatted price goes after the yen sign through the %s slot.
            val priceTxt = String.format("月租金：\u00a5%s", price)
            valueTxt.text = priceTxt

            recycler.adapter = RentAdapter(list)
        } else {
            // Text is cleared so the hint shows in its place.
            valueTxt.text = null
            valueTxt.hint = "未开启"
            recycler.adapter = null
        }
        // Hidden when rent is off or there are no fees above zero.
        recycler.setVisible(value?.enable == true && (list?.size ?: 0) > 0)
    }

    /**
     * Holds its own reference to the list it was given; a null list yields zero rows.
     */
    inner class RentAdapter(val data: List<FeeItem>?) :
        RecyclerView.Adapter<Helper>() {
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
            return data?.size ?: 0
        }

        override fun onBindViewHolder(helper: Helper, position: Int) {
            // Unlike the price block, the display text is shown as is, without splitting into
            // label and value.
            val item = data?.get(position)
            (helper.itemView as TextView).text = item?.getDisplayTxt(value!!)
        }

    }

    class Helper(view: View) : RecyclerView.ViewHolder(view)
}
