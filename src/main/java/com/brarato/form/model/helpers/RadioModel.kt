package com.brarato.form.model.helpers

import java.io.Serializable

/** One option of a radio group. */
data class RadioModel(val id: Int, val name: String, var isChecked: Boolean) : Serializable {
    override fun toString() = name
}
