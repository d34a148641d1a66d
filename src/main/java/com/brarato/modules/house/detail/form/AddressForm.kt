/*
 * Edits the address of the listing passed in the "address" extra. The fields start from its
 * values, and on save EditForm validates them before submit adds the listing keys and sends the
 * PUT.
 */
package com.brarato.modules.house.detail.form

import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.form.model.EditElement
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.AddressInfo

/** 修改地址 of the house in the "address" extra. */
class AddressForm(context: BaseActivity, recyclerView: RecyclerView) : EditForm(context, recyclerView) {
    /**
     * Without the extra, the form starts empty and submits for house id 0.
     */
    private val address = context.intent.getSerializableExtra("address") as? AddressInfo ?: AddressInfo()

    init {
        show(listOf(
            EditElement.eText("estateName").setHint("必填").setValue(address.estateName).setTitle("小区名称")
                .addRule(Rule.required("请填写小区名称")),
            EditElement.eText("address").setHint("必填").setValue(address.address).setTitle("地址")
                .addRule(Rule.required("请填写地址")),
            EditElement.eText("building").setHint("选填").setValue(address.building).setTitle("楼栋"),
            EditElement.eText("unit").setHint("选填").setValue(address.unit).setTitle("单元"),
            EditElement.eText("houseNo").setHint("必填").setValue(address.houseNo).setTitle("门牌号")
                .addRule(Rule.required("请填写门牌号"))
        ))
    }

    override suspend fun submit(values: HashMap<String, Any>) {
        // The field values name no listing by themselves, so bizType and roomId are added to the
        // map beside the edited fields.
        values["bizType"] = address.bizType
        values["roomId"] = address.roomId
        Net.create<HouseDetailApi>().putAddress(address.houseId, values)
    }
}
