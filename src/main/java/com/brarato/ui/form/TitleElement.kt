/*
 * Renders a bold section title with an optional sub text, tinted in the theme colour, that runs
 * subAction when tapped. The constructor's title serves both as the tag and as the displayed
 * title.
 */
package com.brarato.ui.form

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

class TitleElement(title: String) : Element<String>(title) {

    private var subText: String? = null

    private var subAction: (() -> Unit)? = null

    init {
        layoutId = R.layout.form_element_title
        setDecoration(false)
        this.title = title
    }

    fun setSubText(subText: String): TitleElement {
        this.subText = subText
        return this
    }

    fun setOnSubAction(subAction: () -> Unit): TitleElement {
        this.subAction = subAction
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val tv_title = helper.getView<TextView>(R.id.form_title)
        val tv_sub = helper.getView<TextView>(R.id.form_sub)

        tv_title.text = title
        val tp = tv_title.paint
        // isFakeBoldText bolds through the paint, so the title stays bold whatever typeface the
        // layout sets.
        tp.isFakeBoldText = true

        tv_sub.setOnClickListener { subAction?.invoke() }
        // The sub text is hidden when subText is null or empty. The click listener is set either
        // way and does nothing when no subAction is set.
        tv_sub.setVisible(!TextUtils.isEmpty(subText))
        tv_sub.text = subText
        tv_sub.setTextColor(ThemeCache.primary)
    }
}
