/*
 * Shows the element's string value in a single version text view with no title. Construction goes
 * only through createInstance, whose tag defaults to an empty string.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class ItemVersionElement private constructor(tag: String) : Element<String>(tag) {

    init {
        setLayoutId(R.layout.form_item_version_element)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.tv_version, value)
    }

    companion object {
        fun createInstance(tag: String = "") : ItemVersionElement {
            return ItemVersionElement(tag)
        }
    }
}
