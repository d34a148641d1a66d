/*
 * Renders one styled text row in a form as a TextView whose look is set through chained setters or
 * one of three preset factories. Each setter only stores a value and returns the same instance, so
 * calls can be chained in any order before binding. The stored values take effect only when
 * convert binds the row: it applies them to the TextView, runs any free-style hook, sets the click
 * listener, then hands off to the base element.
 */
package com.brarato.ui.form

import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.ext.setBold
import com.brarato.form.model.Element

class TxtElement(val text: CharSequence) : Element<String>("") {
    /**
     * Both colours are colour resource ids, not colour values; findColor turns them into colours
     * only when convert binds the row.
     */
    private var textColor: Int = R.color.fontLight
    private var backColor: Int = R.color.white
    private var textSize = 12f
    private var gravity: Int = Gravity.CENTER_VERTICAL
    private var bold: Boolean = false
    private var singleLine: Boolean = false
    /**
     * Runs after all built-in styling, so anything it sets on the TextView wins over the setters,
     * as in slogan's padding.
     */
    private var custom: ((TextView) -> Unit)? = null
    /**
     * Read when the row is clicked, not when the listener is set, so setting it after binding
     * still takes effect.
     */
    private var action: (() -> Unit)? = null

    init {
        layoutId = R.layout.element_simple_text
        isDecoration = false
    }

    fun setTextColor(textColor: Int): TxtElement {
        this.textColor = textColor
        return this
    }

    fun setTextSize(textSize: Float): TxtElement {
        this.textSize = textSize
        return this
    }

    fun setGravity(gravity: Int): TxtElement {
        this.gravity = gravity
        return this
    }

    fun setBold(bold: Boolean): TxtElement {
        this.bold = bold
        return this
    }

    fun setBackgroundColor(backColor: Int): TxtElement {
        this.backColor = backColor
        return this
    }

    fun setSingleLine(singleLine: Boolean): TxtElement {
        this.singleLine = singleLine
        return this
    }

    fun onFreeStyle(custom: (TextView) -> Unit): TxtElement {
        this.custom = custom
        return this
    }

    fun action(action: () -> Unit): TxtElement {
        this.action = action
        return this
    }


    override fun convert(helper: BaseViewHolder) {
        val view = helper.itemView.findViewById<TextView>(R.id.textView)
        view.text = text
        view.textSize = textSize
        view.setBold(bold)
        view.gravity = gravity
        view.setTextColor(findColor(textColor))
        view.setBackgroundColor(findColor(backColor))
        view.setSingleLine(singleLine)
        // Set on every bind, but the text is only cut off with an ellipsis when it is limited to
        // one line, for example through setSingleLine(true).
        view.ellipsize = TextUtils.TruncateAt.END

        custom?.invoke(view)

        // A click with no action set does nothing.
        view.setOnClickListener { action?.invoke() }

        super.convert(helper)
    }

    companion object {
        /**
         * apply runs inside the class, so these factories can set private fields such as gravity
         * and backColor directly instead of calling the setters.
         */
        fun lightTitle(text: CharSequence): TxtElement {
            return TxtElement(text).apply {
                gravity = Gravity.CENTER_VERTICAL
                backColor = R.color.background
                setHeight(Element.ElementHeight { 40 })
            }
        }

        fun slogan(text: CharSequence): TxtElement {
            return TxtElement(text).apply {
                textSize = 12f
                gravity = Gravity.CENTER_HORIZONTAL
                backColor = R.color.background
                // The top padding of 20 pushes the centred slogan down inside its 60 row height.
                onFreeStyle { textView -> textView.setPadding(0, 20, 0, 0) }
                setHeight(Element.ElementHeight { 60 })
            }
        }

        fun item(text: CharSequence): TxtElement {
            return TxtElement(text).apply {
                textColor = R.color.fontDark
                setHeight(Element.ElementHeight { 44 })
            }
        }
    }

}
