/*
 * Form element that shows its title, a subtitle and its string value in three text views of the
 * element_custom_text layout, with decoration turned off. The subtitle defaults to empty and is
 * set through a chainable setter, and each convert writes all three texts again.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class CustomTextElement(tag: String?) : Element<String>(tag) {

    companion object {
        fun createInstance(tag: String? = null) = CustomTextElement(tag)
    }

    init {
        layoutId = R.layout.element_custom_text
    }

    private var subTitle: String = ""
    fun setSubTitle(text: String) = apply { subTitle = text }

    init {
        decoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(com.brarato.hangzhu1.R.id.tv_title, title)
            .setText(R.id.tv_subTitle, subTitle)
            .setText(R.id.tv_value, value)
    }
}
