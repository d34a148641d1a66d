package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.element.FeatureElement
import com.brarato.ui.form.BuildingStyleElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.BuildingStyle

/**
 * 楼栋详情 of a new building: its amenities, pictures, and its house styles ("style_N", one added
 * per tap on 添加房型), each with a name.
 */
object CreateBuildingDetailForm {
    val amenities = listOf("电梯", "停车场", "门禁", "健身房", "洗衣房", "公共厨房")

    fun create(form: Form) {
        var styles = 1
        val add = TxtElement("+ 添加房型").setTextColor(com.brarato.R.color.primary)
        // The new style goes last, before this button.
        add.action { form.insertElement(form.itemCount - 1, style(++styles)) }
        form.replaceElements(listOf(
            FeatureElement<String>("amenities").setOptions(amenities).setValue(mutableListOf()).setTitle("楼栋配备"),
            ImageSelectorElement("images").setMaxImageSize(9).setTitle("楼栋图片"),
            style(1).setCanDelete(false),
            add
        ))
    }

    private fun style(n: Int) = BuildingStyleElement.createInstance("style_$n", n).also {
        it.addRule(object : Rule<BuildingStyle?>() {
            override fun isValid(data: BuildingStyle?) = if (data?.name.isNullOrEmpty()) "请填写房型${n}名称" else null
        })
    }
}
