package com.brarato.modules.billcenter.service.entity.response

import com.brarato.form.model.helpers.CheckModule

/** A payment period of a contract that a new bill can be added to, e.g. 2 "第2期"; ticked in a multiple choice. */
data class BillCycleResponse(
    val id: Int = 0,
    val name: String = ""
) : CheckModule {
    private var checked = false

    override fun getID() = id
    override fun getDescribe() = name
    override fun setChecked(isChecked: Boolean) {
        checked = isChecked
    }

    override fun isChecked() = checked
    override fun toString(): String = name
}
