package com.brarato.ui.form

import android.widget.TextView
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row that does something when tapped ([action]): the title (with an optional icon before it)
 * and the value or hint at the right, followed by an arrow unless [drawableEnd] says otherwise.
 */
class ActionElement(tag: String = "") : Element<String>(tag) {

    private var action: ((ActionElement) -> Unit)? = null
    private var hint: String? = null
    private var drawableStart = 0
    private var drawableEnd = R.drawable.form_ic_arrow_right
    private var titleColor = R.color.fontDark
    private var valueColor = R.color.fontLight

    init {
        layoutId = R.layout.element_action
    }

    fun action(action: (ActionElement) -> Unit): ActionElement {
        this.action = action
        return this
    }

    /** Shown at the right while there is no value. */
    fun setHint(hint: String?): ActionElement {
        this.hint = hint
        return this
    }

    /** An icon before the title; 0 for none. */
    fun drawableStart(drawableStart: Int): ActionElement {
        this.drawableStart = drawableStart
        return this
    }

    /** The icon after the value; 0 for none. */
    fun drawableEnd(drawableEnd: Int): ActionElement {
        this.drawableEnd = drawableEnd
        return this
    }

    /** Color resources of the title and of the value. */
    fun setColor(titleColor: Int, valueColor: Int): ActionElement {
        this.titleColor = titleColor
        this.valueColor = valueColor
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).apply {
            text = title
            setTextColor(findColor(titleColor))
            setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, 0, 0)
        }
        helper.getView<TextView>(R.id.actionTxt).apply {
            text = value ?: this@ActionElement.hint
            setTextColor(findColor(valueColor))
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isDisabled) 0 else drawableEnd, 0)
        }
        if (action != null) {
            helper.itemView.setOnClickListener { if (!isDisabled) action?.invoke(this) }
        }
    }
}
