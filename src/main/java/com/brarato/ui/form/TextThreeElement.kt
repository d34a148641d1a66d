/*
 * Lays out three text columns in a horizontal LinearLayout row, filled from title, midTxt and
 * value. Builder-style setters store padding, background, text colour, and per-column weight and
 * gravity. convert applies all of them on each bind, pairing child i with weights[i], gravity[i]
 * and the i-th text.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

/**
 * 支持一个 title 一个文本和 value 的表单
 *
 */
class TextThreeElement(tag: String = "") : Element<String>(tag) {

    private var midTxt: String? = null

    /**
     * The padding values are passed through getDp in convert.
     */
    private var paddingStart = 16

    private var paddingEnd = 16

    private var paddingTop = 0

    private var paddingBottom = 0

    private var backgroundRes = R.color.white

    @ColorRes
    private var textColor = R.color.fontDark

    /**
     * convert reads index i of this array and of gravity for child i, so the row must hold at most
     * three TextView children.
     */
    private var weights = arrayOf(1f, 1f, 1f)

    private var gravity = arrayOf(Gravity.START, Gravity.START, Gravity.START)

    init {
        layoutId = R.layout.form_text_three_element
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        (helper.itemView as LinearLayout).apply {
            setBackgroundResource(backgroundRes)
            setPadding(
                getDp(this@TextThreeElement.paddingStart), getDp(this@TextThreeElement.paddingTop),
                getDp(this@TextThreeElement.paddingEnd), getDp(this@TextThreeElement.paddingBottom)
            )
            // The order sets the columns: title first, midTxt second, value third.
            val list = arrayOf(title, midTxt, value)

            for (index in 0 until childCount) {
                getChildAt(index).let {
                    it as TextView
                    // All three columns follow the title alone: a null or empty title hides every
                    // column, even when midTxt or value is set.
                    it.setVisible(!title.isNullOrEmpty())
                    it.setTxtColor(textColor)
                    it.setWeight(weights[index])
                    it.gravity = this@TextThreeElement.gravity[index]
                    it.text = list[index]
                }
            }
        }
    }

    /**
     * Assigning layoutParams back makes the view request a new layout; the cast requires a
     * LinearLayout parent.
     */
    private fun TextView.setWeight(weight: Float) {
        val layoutParams = layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = weight
        this.layoutParams = layoutParams
    }

    fun setTextColor(@ColorRes textColor: Int): TextThreeElement {
        this.textColor = textColor
        return this
    }

    fun padding(paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int): TextThreeElement {
        this.paddingStart = paddingStart
        this.paddingTop = paddingTop
        this.paddingEnd = paddingEnd
        this.paddingBottom = paddingBottom
        return this
    }

    /**
     * text1 becomes title and text3 becomes value, which are what the first and last columns show.
     */
    fun setText(text1: String, text2: String, text3: String): TextThreeElement {
        this.title = text1
        this.midTxt = text2
        this.value = text3
        return this
    }

    fun setWeight(weight1: Float, weight2: Float, weight3: Float): TextThreeElement {
        weights = arrayOf(weight1, weight2, weight3)
        return this
    }

    fun setGravity(gravity1: Int, gravity2: Int, gravity3: Int): TextThreeElement {
        gravity = arrayOf(gravity1, gravity2, gravity3)
        return this
    }

    /**
     * Unlike the other setters, this one calls reload right after storing the text.
     */
    fun setMidText(midTxt: String): TextThreeElement {
        this.midTxt = midTxt
        reload()
        return this
    }

    fun setBackground(@ColorRes backgroundRes: Int): TextThreeElement {
        this.backgroundRes = backgroundRes
        return this
    }
}
