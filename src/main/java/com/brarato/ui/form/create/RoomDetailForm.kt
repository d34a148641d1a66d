/*
 * Fills the form with four rows for a new whole-rent room: the monthly rent, the deposit type, the
 * facing and a description.
 */
package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.form.EditForm

/** 房间详情 of a new whole-rent house: its rent, deposit, facing and description. */
object RoomDetailForm {

    fun create(form: Form) {
        // The deposit picker offers 押0 to 押3 with 押1 preselected; the facing has no default and
        // shows 请选择 until one is chosen.
        form.replaceElements(listOf(
            EditElement.eFloat("price").setHint("必填").setTitle("月租金")
                .addRule(Rule.minFloat(0f, "月租金需大于0", "请填写月租金")),
            PickerElement.createInstance<Int>("depositType").setOptions((0..3).toList())
                .setOptionToString { "押$it" }.setValue(1).setTitle("押金方式"),
            PickerElement.createInstance<String>("orientation")
                .setOptions(EditForm.orientations)
                .setNoValueDisplayText("请选择").setTitle("朝向"),
            TextAreaElement.createInstance("desc").setHint("请输入房屋描述").setMaxLength(500).setTitle("描述")
        ))
    }
}
