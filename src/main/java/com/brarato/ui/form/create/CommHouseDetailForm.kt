package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.ui.form.ImageSelectorElement

/**
 * 公共区域 of a new house: its layout (a shared house gets one room per 室), area, floors and
 * pictures ("images", uploaded when the house is created).
 */
object CommHouseDetailForm {

    fun create(form: Form, isEntireRent: Boolean) {
        form.replaceElements(listOf(
            count("bedrooms", "室", 1..9).addRule(Rule.required(if (isEntireRent) "请选择室" else "请选择房间数")),
            count("livingRooms", "厅", 0..9),
            count("toilets", "卫", 0..9),
            EditElement.eFloat("area").setHint("必填").setTitle("面积(㎡)")
                .addRule(Rule.minFloat(0f, "面积需大于0", "请填写面积")),
            count("floor", "层", 1..99).setTitle("所在楼层").addRule(Rule.required("请选择所在楼层")),
            count("totalFloor", "层", 1..99).setTitle("总楼层").addRule(Rule.required("请选择总楼层")),
            ImageSelectorElement("images").setMaxImageSize(9).setTitle(if (isEntireRent) "房屋图片" else "公共区域图片")
        ))
    }

    /** A picker of counts in [range], shown with [unit]. */
    fun count(tag: String, unit: String, range: IntRange): Element<Int> =
        PickerElement.createInstance<Int>(tag).setOptions(range.toList()).setOptionToString { "$it$unit" }
            .setNoValueDisplayText("请选择").setTitle(unit)
}
