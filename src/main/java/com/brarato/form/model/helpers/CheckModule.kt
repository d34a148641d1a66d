package com.brarato.form.model.helpers

/** An option that can be ticked in a multiple choice: its id, its label and whether it is ticked. */
interface CheckModule {
    fun getID(): Int
    fun getDescribe(): String
    fun setChecked(isChecked: Boolean)
    fun isChecked(): Boolean
}
