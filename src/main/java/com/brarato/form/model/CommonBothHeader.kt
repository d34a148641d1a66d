package com.brarato.form.model

import android.view.View
import android.widget.TextView
import com.brarato.base.cache.ThemeCache
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A section title on the left and an action text on the right. The title is also the tag, so the
 * header is found by its title.
 */
open class CommonBothHeader(title: String) : Element<Any>(title) {

    private var rightText: String? = null
    private var rightShow = true
    private var rightClick: ((CommonBothHeader) -> Unit)? = null

    init {
        layoutId = R.layout.form_common_both_header
        decoration = false
        this.title = title
    }

    fun setRightText(rightText: String?): CommonBothHeader {
        this.rightText = rightText
        return this
    }

    /** Shows or hides the action on the right. */
    fun setRightShow(rightShow: Boolean): CommonBothHeader {
        this.rightShow = rightShow
        return this
    }

    fun onRightClick(rightClick: (CommonBothHeader) -> Unit): CommonBothHeader {
        this.rightClick = rightClick
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.elementTitle).text = title
        val right = helper.getView<TextView>(R.id.elementRight)
        right.text = rightText
        right.setTextColor(ThemeCache.primary)
        right.visibility = if (rightShow && !rightText.isNullOrEmpty()) View.VISIBLE else View.GONE
        right.setOnClickListener { if (!isDisabled()) rightClick?.invoke(this) }
    }
}
