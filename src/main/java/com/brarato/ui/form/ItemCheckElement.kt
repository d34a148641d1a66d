/*
 * Shows a read-only row with the element's title and string value. Instances come only from
 * createInstance, which defaults the tag to an empty string, and the layout is fixed in init.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class ItemCheckElement private constructor(tag: String) : Element<String>(tag) {

    init {
        setLayoutId(R.layout.form_item_check_element)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.elementTitle, title)
            .setText(R.id.elementValue, value)
    }

    companion object {
        fun createInstance(tag: String = "") : ItemCheckElement {
            return ItemCheckElement(tag)
        }
    }
}
