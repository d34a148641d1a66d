package com.brarato.form.model

import android.widget.CompoundButton
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/** A title with an on/off switch; the value is whether it is on. */
class SwitchElement private constructor(tag: String?) : Element<Boolean>(tag) {

    init {
        layoutId = R.layout.form_switch_element
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val switch = helper.getView<CompoundButton>(R.id.elementSwitch)
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = value == true
        switch.isEnabled = !isDisabled()
        switch.setOnCheckedChangeListener { _, checked -> changeValue(checked, false) }
    }

    companion object {
        @JvmStatic
        fun newInstance(tag: String?) = SwitchElement(tag)

        /** For callers that name the value type, which is always Boolean. */
        @Suppress("UNUSED_PARAMETER")
        fun <V> newInstance(tag: String?, unused: Unit = Unit) = SwitchElement(tag)
    }
}
