/*
 * Edits 房屋信息 of the HouseInfo in the "house" extra, choosing its fields by
 * HouseModel.isBuildingRent. A building room gets no 室/厅/卫 pickers, and its labels read 房间 instead
 * of 房屋. Values pass the fields' rules and then check before they go to putHouse under the house
 * id.
 */
package com.brarato.modules.house.detail.form

import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.form.model.EditElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.HouseInfo
import com.brarato.modules.house.detail.model.HouseModel
import com.brarato.ui.form.create.CommHouseDetailForm

/** 房屋信息 of the house in the "house" extra; a building room has no layout of rooms. */
class HouseForm(context: BaseActivity, recyclerView: RecyclerView) : EditForm(context, recyclerView) {
    private val house = context.intent.getSerializableExtra("house") as? HouseInfo ?: HouseInfo()

    init {
        val building = HouseModel.isBuildingRent
        // 室 is required and at least 1; 厅 and 卫 may be 0.
        val counts = if (building) emptyList() else listOf(
            count("bedrooms", "室", 1..9, house.bedrooms).addRule(Rule.required("请选择室")),
            count("livingRooms", "厅", 0..9, house.livingRooms),
            count("toilets", "卫", 0..9, house.toilets)
        )
        show(counts + listOf(
            EditElement.eFloat("area").setHint("必填").setValue(house.area).setTitle("面积(㎡)")
                .addRule(Rule.minFloat(0f, "面积需大于0", "请填写面积")),
            count("floor", "层", 1..99, house.floor).setTitle("所在楼层"),
            count("totalFloor", "层", 1..99, house.totalFloor).setTitle("总楼层"),
            orientation(house.orientation),
            features("specials", if (building) "房间特色" else "房屋特色", house.specials),
            features("amenities", if (building) "房间配备" else "房屋配备", house.amenities),
            TextAreaElement.createInstance("desc").setHint("请输入描述").setMaxLength(500).setValue(house.desc)
                .setTitle(if (building) "房间描述" else "房屋描述")
        ))
    }

    /**
     * Wraps the shared count picker so each call also fills in the current value, which may be
     * null.
     */
    private fun count(tag: String, unit: String, range: IntRange, value: Int?) =
        CommHouseDetailForm.count(tag, unit, range).setValue(value)

    override fun check(values: HashMap<String, Any>): String? {
        // The floors are compared only when both are set. For example, floor 12 of 6 is refused,
        // and 6 of 6 passes.
        val floor = values["floor"] as? Int ?: return null
        val total = values["totalFloor"] as? Int ?: return null
        return if (floor > total) "所在楼层不能高于总楼层" else null
    }

    override suspend fun submit(values: HashMap<String, Any>) {
        // Sends the values unchanged, with nothing added beside the path id, unlike AddressForm.
        Net.create<HouseDetailApi>().putHouse(house.houseId, values)
    }
}
