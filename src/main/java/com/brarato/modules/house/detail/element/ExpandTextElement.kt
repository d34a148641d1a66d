/*
 * Shows a title above a block of text that is clipped to three lines when it runs longer, with a
 * toggle button that switches between the full text and the clipped view. Each bind resets the
 * button to its collapsed label and down arrow. The line count is read only in a posted runnable
 * after layout. The click listener picks the next state by comparing the button's current label.
 */
package com.brarato.modules.house.detail.element

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

/**
 * 多文本内容扩展展示录入项
 */
class ExpandTextElement(tag: String) : Element<String>(tag) {
    /**
     * Both arrow icons are loaded once per element, on first use, and then reused for every
     * toggle.
     */
    private val icDown: Drawable? by lazy {
        context.getDrawable(R.drawable.ic_down_accent)
            ?.setTintDrawable()
    }

    private val icUp: Drawable? by lazy {
        context.getDrawable(R.drawable.ic_up_accent)
            ?.setTintDrawable()
    }

    init {
        layoutId = R.layout.element_expand_text
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.valueTxt)
        val moreBtn = helper.itemView.findViewById<TextView>(R.id.moreBtn)
        moreBtn.setTextColor(ThemeCache.primary)
        moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icDown, null)
        moreBtn.text = "更多"
        titleTxt.text = title
        valueTxt.text = value
        // lineCount is only valid after the TextView has laid out the new text, so the check is
        // posted: 5 lines shows the button and clamps to 3; 2 lines hides it and sets maxLines to
        // 2.
        valueTxt.post {
            val moreVisible = valueTxt.lineCount > 3
            moreBtn.setVisible(moreVisible)
            valueTxt.maxLines = if (moreVisible) 3 else valueTxt.lineCount
        }
        moreBtn.setOnClickListener {
            // The expanded or collapsed state is held only in the button label, so these strings
            // must match the one set during bind.
            if (moreBtn.text == "更多") {
                moreBtn.text = "收起"
                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icUp, null)
                valueTxt.maxLines = Int.MAX_VALUE
            } else {
                moreBtn.text = "更多"
                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icDown, null)
                valueTxt.maxLines = 3
            }
        }
    }
}
