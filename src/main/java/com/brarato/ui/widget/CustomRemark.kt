/*
 * Shows one remark line of text in a RelativeLayout, styled either gray or red. The text and style
 * come from XML attributes at construction, or from code through customRemark and the chainable
 * withGray, withRed and withMargin calls. All of these act on the single inflated txtRemark view.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import org.jetbrains.anko.dip

/**
 * 说明备注文本
 */
class CustomRemark(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * Assigned in init from the inflated layout. The companion factory reads it to set the text
     * directly.
     */
    var txtRemark: TextView
        private set

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.custom_remark, this, true)
                .also { it ->
                    txtRemark = it.findViewById(R.id.txt_remark)
                    val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRemark)
                    // Styleable index 1 selects the style. A value of 0, which is also the default
                    // when the attribute is missing, gives gray, and any other value gives red.
                    val type = ta.getInteger(1, 0)
                    val textSrc = ta.getString(0)
                    txtRemark.setTextAppearance(if (type == 0) R.style.show_input_gray else R.style.show_input_red)
                    txtRemark.text = textSrc
                    // Recycled only after both attribute values have been read.
                    ta.recycle()
                }
    }

    fun setText(remark: String) {
        txtRemark.text = remark
    }

    /**
     * Uses the same mapping as init: 0 is gray, while values such as 1 or 5 are red.
     */
    private fun setType(type: Int) {
        txtRemark.setTextAppearance(if (type == 0) R.style.show_input_gray else R.style.show_input_red)
    }

    fun withGray(): CustomRemark {
        setType(0)
        return this
    }

    fun withRed(): CustomRemark {
        setType(1)
        return this
    }

    /**
     * Arguments are in dp and are converted to pixels, so 16 becomes 32 px at density 2. These
     * RelativeLayout params replace any earlier ones and only suit a RelativeLayout parent.
     */
    fun withMargin(marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int): CustomRemark {
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(context.dip(marginLeft), context.dip(marginTop), context.dip(marginRight), context.dip(marginBottom))
        layoutParams = lp
        return this
    }

    companion object {
        fun customRemark(context: Context, remark: String): CustomRemark {
            val result = CustomRemark(context, null)
            result.txtRemark.text = remark
            return result
        }

        /**
         * Unlike the instance withMargin, this returns params for adding a view to a LinearLayout
         * parent, using the same dp-to-pixel conversion.
         */
        fun withMargin(context: Context, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int): LinearLayout.LayoutParams {
            val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            lp.setMargins(context.dip(marginLeft), context.dip(marginTop), context.dip(marginRight), context.dip(marginBottom))
            return lp
        }
    }
}
