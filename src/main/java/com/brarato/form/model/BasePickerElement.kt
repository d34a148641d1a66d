package com.brarato.form.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.form.R
import com.brarato.form.utils.TextViewUtil
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row showing a title and the chosen value (or the no-value text) with an arrow; a tap opens the
 * picker that subclasses show through onClick. [itemType] tells the picker kinds apart.
 */
open class BasePickerElement<T>(tag: String?, val itemType: Int) : Element<T>(tag) {

    init {
        layoutId = R.layout.form_picker_element
        noValueDisplayText = "请选择"
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        bindTitle(helper, this)
        val valueTxt = helper.getView<TextView>(R.id.elementValue)
        valueTxt.text = displayText()
        valueTxt.setTextColor(ContextCompat.getColor(context, if (value == null || isDisabled()) R.color.fontLight else R.color.fontDark))
        valueTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isDisabled()) 0 else R.drawable.form_ic_arrow_right, 0)
    }

    companion object {
        /** Sets the title view R.id.elementTitle, with the star of a required title. */
        fun bindTitle(helper: BaseViewHolder, element: Element<*>) {
            val titleTxt = helper.getView<TextView?>(R.id.elementTitle) ?: return
            titleTxt.text = element.title
            if (element.requiredTitle) {
                TextViewUtil.addStarOnText(titleTxt, ContextCompat.getColor(element.context, R.color.alert))
            }
        }
    }
}
