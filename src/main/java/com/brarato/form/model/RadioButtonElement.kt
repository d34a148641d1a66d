/*
 * Shows RadioModel options as RadioButtons that are built afresh on each bind. Checking a button
 * sets its option as the value, and setting a value rewrites every option's isChecked flag to
 * match. Buttons get the id index + 1, so a checked id maps straight back to its option.
 */
package com.brarato.form.model

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.form.R
import com.brarato.form.model.helpers.RadioModel
import com.chad.library.adapter.base.BaseViewHolder

/** A title and a row of radio buttons, one an option; the value is the checked option. */
class RadioButtonElement private constructor(tag: String?) : Element<RadioModel>(tag) {

    private var options: List<RadioModel> = emptyList()

    init {
        layoutId = R.layout.form_radio_element
    }

    fun setOptions(options: List<RadioModel>?): RadioButtonElement {
        this.options = options ?: emptyList()
        reload()
        return this
    }

    override fun setValue(value: RadioModel?): Element<RadioModel> {
        // Flags are updated before the superclass stores the value, so the options already agree
        // with it when it is stored.
        options.forEach { it.isChecked = it == value }
        return super.setValue(value)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val group = helper.getView<RadioGroup>(R.id.elementRadioGroup)
        // The listener is removed before the buttons are cleared and rebuilt, so checks made while
        // rebuilding do not call setValue.
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        val textColor = ResourceUtil.getSelectedCheckColor(context.getColor(R.color.fontDark), ThemeCache.primary)
        options.forEachIndexed { index, option ->
            val button = RadioButton(context)
            // Ids are index + 1, and the listener subtracts 1: the third option gets id 3 and maps
            // back to options[2].
            button.id = index + 1
            button.text = option.name
            button.setTextColor(textColor)
            button.isEnabled = !isDisabled()
            group.addView(button, RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A button is checked only after it is added to the group, so the group sees and
            // records the check.
            button.isChecked = option == value
        }
        // getOrNull ignores ids outside the list, such as -1. The inequality test skips setting
        // the option that is already the value.
        group.setOnCheckedChangeListener { _, checkedId ->
            options.getOrNull(checkedId - 1)?.let { if (it != value) setValue(it) }
        }
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = RadioButtonElement(tag)
    }
}
