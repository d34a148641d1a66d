package com.brarato.ui.widget

/** One choice of a [CustomRadioGroup]: the text shown and the value handed back. */
class Radio(var name: String, var isChecked: Boolean, var value: String = name)
