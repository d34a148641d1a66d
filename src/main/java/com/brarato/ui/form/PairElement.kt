/*
 * Shows a name and a value side by side in one of two styles, chosen by the info and label
 * factories. The element's own value goes unused and its tag is empty. convert fills both texts,
 * applies the style for the type, and finally applies an optional value color, so setValueColor
 * overrides the style's value color. The row's root view must be a LinearLayout, because convert
 * casts it.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.setTxtColor
import com.brarato.form.model.Element

class PairElement private constructor(
    val type: Int,
    val name: String,
    val pairValue: String?
) : Element<Pair<String, String>>("") {

    /**
     * A color resource id; -1 means no override.
     */
    private var valueColor: Int = -1

    init {
        setLayoutId(R.layout.element_pair_text)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val layout: LinearLayout = helper.itemView as LinearLayout
        val nameTxt: TextView = helper.itemView.findViewById(R.id.nameTxt)
        val valueTxt: TextView = helper.itemView.findViewById(R.id.valueTxt)
        nameTxt.text = name
        // A null value shows "-".
        valueTxt.text = pairValue ?: "-"
        // Only the two factories build instances, and they pass INFO or LABEL, so the empty branch
        // is never reached through them.
        when (type) {
            INFO -> setInfo(layout, nameTxt, valueTxt)
            LABEL -> setLabel(layout, nameTxt, valueTxt)
            else -> {}
        }
        if (valueColor != -1) {
            valueTxt.setTextColor(findColor(valueColor))
        }
    }

    fun setValueColor(valueColor: Int): PairElement {
        this.valueColor = valueColor
        return this
    }

    private fun setInfo(layout: LinearLayout, nameTxt: TextView, valueTxt: TextView) {
        // Keeps the horizontal padding and sets 4dp vertical padding, tighter than the 8dp used
        // for LABEL rows.
        layout.setPadding(layout.paddingLeft, 4.dp, layout.paddingRight, 4.dp)
        nameTxt.setTxtColor(R.color.fontLight)
        valueTxt.setTxtColor(R.color.fontDark)
        valueTxt.gravity = Gravity.START
    }

    private fun setLabel(layout: LinearLayout, nameTxt: TextView, valueTxt: TextView) {
        layout.setPadding(layout.paddingLeft, 8.dp, layout.paddingRight, 8.dp)
        nameTxt.setTxtColor(R.color.fontDark)
        valueTxt.setTxtColor(R.color.fontLight)
        valueTxt.gravity = Gravity.END
    }

    companion object {
        private const val INFO = 0
        private const val LABEL = 1

        fun info(name: String, value: String?): PairElement {
            return PairElement(INFO, name, value)
        }

        fun label(name: String, value: String?): PairElement {
            return PairElement(LABEL, name, value)
        }
    }
}
