/*
 * Edits one room of a shared house. The fields are filled from the RoomInfo in the intent's "room"
 * extra, or from a blank RoomInfo when it is absent, and submit sends the collected values to
 * putRoom under that room's roomId.
 */
package com.brarato.modules.house.detail.form

import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.form.model.EditElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.RoomInfo

/** 房间信息 of the room of a shared house in the "room" extra. */
class RoomForm(context: BaseActivity, recyclerView: RecyclerView) : EditForm(context, recyclerView) {
    private val room = context.intent.getSerializableExtra("room") as? RoomInfo ?: RoomInfo()

    init {
        // The elements appear in this order. Each element's tag, such as serialNum, area,
        // specials, amenities or desc, is the key its value has in submit's map.
        show(listOf(
            EditElement.eText("serialNum").setHint("必填").setValue(room.serialNum).setTitle("房间号")
                .addRule(Rule.required("请填写房间号")),
            EditElement.eFloat("area").setHint("必填").setValue(room.area).setTitle("面积(㎡)")
                .addRule(Rule.minFloat(0f, "面积需大于0", "请填写面积")),
            orientation(room.orientation),
            features("specials", "房间特色", room.specials),
            features("amenities", "房间配备", room.amenities),
            TextAreaElement.createInstance("desc").setHint("请输入描述").setMaxLength(500).setValue(room.desc)
                .setTitle("房间描述")
        ))
    }

    /**
     * Unlike ResourcesForm, nothing is added to values here, and fields left empty are not filled
     * in.
     */
    override suspend fun submit(values: HashMap<String, Any>) {
        Net.create<HouseDetailApi>().putRoom(room.roomId, values)
    }
}
