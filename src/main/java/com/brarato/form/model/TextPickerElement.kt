package com.brarato.form.model

/** A text value with the arrow of a picker; what a tap does is given with onClick. */
class TextPickerElement private constructor(tag: String?) : BasePickerElement<String>(tag, 1478454394) {

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = TextPickerElement(tag)
    }
}
