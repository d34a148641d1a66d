/*
 * Edits the tenant resources of the house on the detail page. The fields are filled from the
 * TenantRes in the intent's "tenant" extra, and submit sends the collected values, plus the
 * business type and room id from HouseModel's companion, to putSource for HouseModel.houseId.
 */
package com.brarato.modules.house.detail.form

import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.form.model.EditElement
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.TenantRes
import com.brarato.modules.house.detail.model.HouseModel

/** 租客资源 of the house on the detail page; every field may be left empty. */
class ResourcesForm(context: BaseActivity, recyclerView: RecyclerView) : EditForm(context, recyclerView) {
    /**
     * A missing extra, or one of another type, falls back to a blank TenantRes, so every field
     * then starts empty.
     */
    private val tenant = context.intent.getSerializableExtra("tenant") as? TenantRes ?: TenantRes()

    init {
        show(listOf(
            text("wifiName", "网络名称", tenant.wifiName),
            text("wifiPassword", "网络密码", tenant.wifiPassword),
            text("shuiNumber", "水户号", tenant.shuiNumber),
            text("dianNumber", "电户号", tenant.dianNumber),
            text("meiNumber", "煤户号", tenant.meiNumber)
        ))
    }

    private fun text(tag: String, title: String, value: String?) =
        EditElement.eText(tag).setHint("请输入").setValue(value).setTitle(title)

    /**
     * values is keyed by each element's tag, and putIfAbsent leaves entered values as they are.
     */
    override suspend fun submit(values: HashMap<String, Any>) {
        // An emptied field is sent empty, so the server clears it.
        listOf("wifiName", "wifiPassword", "shuiNumber", "dianNumber", "meiNumber").forEach { values.putIfAbsent(it, "") }
        // These come from the companion, so HouseModel must be set to this house before submit
        // runs.
        values["bizType"] = HouseModel.bizType
        values["roomId"] = HouseModel.roomId
        Net.create<HouseDetailApi>().putSource(HouseModel.houseId, values)
    }
}
