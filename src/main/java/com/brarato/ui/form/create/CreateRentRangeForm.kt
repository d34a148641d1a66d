package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.SwitchElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule

/**
 * 出租范围 of a new building: how many floors and rooms a floor it has, and a switch
 * "floor_N" for each floor that is let (up to 9 floors; N is one digit).
 */
object CreateRentRangeForm {

    fun create(form: Form) {
        val floors = (1..9).map { n ->
            SwitchElement.newInstance("floor_$n").setValue(true).setTitle("${n}层出租")
                .hidden(Condition { (it.getElementByTag("totalFloor")?.value as? Int ?: 0) < n }, "totalFloor")
        }
        form.replaceElements(listOf<Element<*>>(
            CommHouseDetailForm.count("totalFloor", "层", 1..9).setTitle("总楼层").addRule(Rule.required("请选择总楼层")),
            CommHouseDetailForm.count("houseNum", "间", 1..30).setTitle("每层房间数").addRule(Rule.required("请选择每层房间数"))
        ) + floors)
    }
}
