/*
 * Fills the form with the address section of a new house. The city picker and the business-area
 * double picker are linked. The business picker's left side lists the city's areas, and its right
 * side lists the roads of the chosen area. A city change reloads both sides and clears the chosen
 * pair. The user's default city seeds both the city value and the first area lists; without one,
 * the areas start empty. Department rows follow the address rows.
 */
package com.brarato.ui.form.create

import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import io.reactivex.functions.Consumer
import org.litepal.LitePal

/**
 * 地址详情 of a new house: its city and business area (sent as cityId, townId and districtId), the
 * estate, street address and door number, and its department.
 */
object CommHouseAddressForm {

    fun create(form: Form) {
        val city = UserManager.getDefaultCity()
        val areas = city?.cityAreaDataList.orEmpty()
        // Tagged "business", but it is sent under the two keys set below.
        val business = DoublePickerElement.createInstance("business", areas)
            .setLeftOptionToString { it.name }
            .onLeftSelected { area: CityAreaData -> area.cityAreaRoadDataList }
            .setRightData(areas.firstOrNull()?.cityAreaRoadDataList.orEmpty())
            .setRightOptionToString { road: CityAreaRoadData -> road.name }
        // Shown as "area road", from the left and right halves of the chosen pair.
        business.setDisplayValue { it.l.name + " " + it.r.name }
            .setValueToServer(Convert {
                val v = it.value
                // No pair sends null; otherwise the area id goes as townId and the road id as
                // districtId.
                if (v == null) null else mapOf("townId" to v.l.areaId, "districtId" to v.r.roadId)
            })
            .setNoValueDisplayText("请选择")
            .setTitle("商圈")
            .addRule(Rule.required("请选择房源所在商圈"))
        val cityElement = PickerElement.createInstance<CityData>("cityId")
            .setOptions(LitePal.findAll(CityData::class.java))
            .setOptionToString { it.chName }
            .setValueToServer(Convert { mapOf(it.tag to it.value?.cityId) })
            .setValue(city)
            // Another city offers its own areas, and the area picked before no longer holds.
            .valueChange(Consumer { e ->
                val list = e.value?.cityAreaDataList.orEmpty()
                // The right side falls back to the first area's roads, or to none when the new
                // city has no areas.
                business.setLeftData(list).setRightData(list.firstOrNull()?.cityAreaRoadDataList.orEmpty())
                business.value = null
            })
            .setNoValueDisplayText("请选择")
            .setTitle("城市")
            .addRule(Rule.required("请选择城市"))
        // Rows appear in this order, with the department picker added after the door number.
        form.replaceElements(listOf(
            cityElement,
            business,
            EditElement.eText("estateName").setHint("必填").setTitle("小区名称").addRule(Rule.required("请填写小区名称")),
            EditElement.eText("address").setHint("必填").setTitle("地址").addRule(Rule.required("请填写地址")),
            EditElement.eText("building").setHint("选填").setTitle("楼栋"),
            EditElement.eText("unit").setHint("选填").setTitle("单元"),
            EditElement.eText("houseNo").setHint("必填").setTitle("门牌号").addRule(Rule.required("请填写门牌号"))
        ) + DepartElements.create())
    }
}
