/*
 * Form element drawn as a bare view whose height and background depend on one of four kinds. The
 * companion factories pick the kind, and the constructor is private, so those factories are the
 * only way to make one. convert sizes the item view with LinearLayout params for that kind before
 * calling super.convert.
 */
package com.brarato.ui.form

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.findColor
import com.brarato.form.model.Element

/**
 * Kind codes matched in convert; only the companion factories pass them.
 */
private const val LINE = 0
private const val GAP = 1
private const val SPACE = 2
private const val BOTTOM = 3

class DividerElement private constructor(
    val type: Int,
    val height: Float = 0f,
    val color: Int = R.color.white
) : Element<Any>("") {


    init {
        layoutId = R.layout.element_divider
        decoration = false
    }


    override fun convert(helper: BaseViewHolder) {
        val view = helper.itemView
        when (type) {
            LINE -> setLine(view)
            GAP -> setGap(view)
            SPACE -> setSpace(view)
            BOTTOM -> setBottom(view)
        }
        super.convert(helper)
    }

    /**
     * A 0.5dp hairline in the stroke color, inset 16dp on the left and right.
     */
    private fun setLine(view: View) {
        view.layoutParams =
            LinearLayout.LayoutParams(matchParent(), getDp(0.5f).toInt())
                .apply { setMargins(getDp(16), 0, getDp(16), 0) }
        view.setBackgroundColor(findColor(R.color.strokeLine))
    }

    private fun setGap(view: View) {
        view.layoutParams =
            LinearLayout.LayoutParams(matchParent(), getDp(10))
        view.setBackgroundColor(findColor(R.color.background))
    }

    private fun setBottom(view: View) {
        view.layoutParams =
            LinearLayout.LayoutParams(matchParent(), getDp(80))
        view.setBackgroundColor(findColor(R.color.background))
    }

    private fun setSpace(view: View) {
        // The dp height is truncated to whole pixels, e.g. a value of 8.6px becomes 8.
        view.layoutParams = LinearLayout.LayoutParams(matchParent(), getDp(height).toInt())
        view.setBackgroundColor(findColor(color))
    }

    companion object {
        fun line(): DividerElement {
            return DividerElement(LINE)
        }

        fun gap(): DividerElement {
            return DividerElement(GAP)
        }

        fun bottom(): DividerElement {
            return DividerElement(BOTTOM)
        }

        /**
         * Height is in dp; color is a color resource id, not a color value.
         */
        fun space(height: Float, color: Int = R.color.white): DividerElement {
            return DividerElement(SPACE, height, color)
        }
    }
}
