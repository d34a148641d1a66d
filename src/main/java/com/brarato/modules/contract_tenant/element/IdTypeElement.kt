package com.brarato.modules.contract_tenant.element

import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.form.model.BasePickerElement
import com.brarato.service.entity.litepal.IdCardTypeData
import io.reactivex.functions.Consumer

/** The kind of id card (its key, 1 the resident identity card), picked among the stored kinds by name. */
class IdTypeElement(tag: String = KEY) : BasePickerElement<Int>(tag, 1478454394) {

    init {
        title = "证件类型"
        onClick(Consumer {
            val types = IdCardTypeData.findAllSort()
            SinglePicker(context, types)
                .setSelection(types.indexOfFirst { it.key == value })
                .show { _, type -> value = type.key }
        })
    }

    override fun defaultDisplay(value: Int): CharSequence = IdCardTypeData.findByKey(value)?.name ?: ""

    companion object {
        const val KEY = "idNumType"
    }
}
