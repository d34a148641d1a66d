package com.brarato.modules.billcenter.ui.form

import com.brarato.form.model.PickerElement
import com.brarato.service.entity.litepal.IdentifiableModel

/** The text of [option] under [key]: its description for [PickerElement.Options.KEY_TITLE], else its own text. */
internal fun convertKeyObject(option: IdentifiableModel, key: String): String =
    if (key == PickerElement.Options.KEY_TITLE) option.description else option.toString()
