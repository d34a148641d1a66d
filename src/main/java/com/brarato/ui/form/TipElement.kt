/*
 * Shows a tip line on a light-yellow background, either edge to edge or inset by the elementMargin
 * dimension with a rounded background. convert styles the tipTxt view from the stored settings
 * (start icon, text, size, colour and an optional background override) and calls the base convert
 * last. The text is the tip CharSequence when set, otherwise the title. LinkMovementMethod lets
 * link spans in the text respond to taps.
 */
package com.brarato.ui.form

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorRes
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableStart
import com.brarato.form.model.Element

open class TipElement constructor(tag: String = "") : Element<String>(tag) {

    @ColorRes
    private var textColor = R.color.tipText

    /**
     * Defaults to true, the edge-to-edge form with zero padding.
     */
    private var isOverScreen: Boolean = true

    @ColorRes
    private var backgroundColor: Int? = null

    /**
     * Zero means no start icon; convert then clears any compound drawables left on a recycled
     * view.
     */
    private var drawableStart: Int = 0

    /**
     * Assigned to TextView.textSize, which Android reads in scaled pixels, so the default is 12sp.
     */
    private var textSize: Float = 12f

    /** The tip with its spans (colours, links), shown in place of the title when set. */
    var tip: CharSequence? = null

    init {
        layoutId = R.layout.element_tip
        setDecoration(false)
    }

    /**
     * 是否顶到屏幕边
     */
    fun setOverScreen(isOverScreen: Boolean): TipElement {
        this.isOverScreen = isOverScreen
        return this
    }

    fun setTextColor(textColor: Int): TipElement {
        this.textColor = textColor
        return this
    }

    fun setBackgroundColor(@ColorRes backgroundColor: Int): TipElement {
        this.backgroundColor = backgroundColor
        return this
    }

    fun setDrawableStart(drawableStart: Int): TipElement {
        this.drawableStart = drawableStart
        return this
    }

    fun setTextSize(textSize: Float): TipElement {
        this.textSize = textSize
        return this
    }

    override fun convert(helper: BaseViewHolder) {

        if (!isOverScreen) {
            val margin = context.resources.getDimension(R.dimen.elementMargin).toInt()
            helper.itemView.setPadding(margin, margin, margin, margin)
            helper.itemView.findViewById<TextView>(R.id.tipTxt).setBackgroundResource(R.drawable.corner_4_solid_light_yellow)
        } else {
            helper.itemView.setPadding(0, 0, 0, 0)
            helper.itemView.findViewById<TextView>(R.id.tipTxt).setBackgroundResource(R.color.lightYellow)
        }

        helper.itemView.findViewById<TextView>(R.id.tipTxt).apply {
            if (drawableStart != 0) {
                setDrawableStart(drawableStart)
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            text = tip ?: title
            textSize = this@TipElement.textSize
            setTextColor(findColor(textColor))
            // This runs after the margin branch, so a set backgroundColor replaces either
            // light-yellow background.
            backgroundColor?.apply {
                setBackgroundColor(findColor(this))
            }
            movementMethod = LinkMovementMethod.getInstance()
        }

        super.convert(helper)
    }
}
