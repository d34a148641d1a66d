/*
 * Shows the rooms of a just-created house, each as a row that still needs details. The payload
 * comes lazily from the serializable "data" extra, and the cast throws if that extra is missing or
 * of another type. The form holds a centered hint followed by one row per room. Tapping a row
 * opens HouseDetailActivity for that room, and the bottom button simply closes this screen.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import android.view.Gravity
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.BottomButton
import org.jetbrains.anko.startActivity

class HousePublishActivity : BaseForm2Activity() {

    private val data: CreateHouseResponse by lazy { intent.getSerializableExtra("data") as CreateHouseResponse }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("发布房源")

        findViewById<BottomButton>(R.id.bottomBtn)
            .getMainButton()
            ?.apply {
                text = "返回列表"
                setOnClickListener {
                    finish()
                }
            }

        initElement()
    }

    private fun initElement() {
        val list = arrayListOf<Element<*>>()

        //提示
        list.add(TxtElement.slogan("填入详细地址有助于\n更好的日常管理")
                .setTextSize(14f)
                .setGravity(Gravity.CENTER)
                .setDecoration(false))
        // Rows follow the order of houseRooms. An empty list leaves only the hint.
        data.houseRooms.forEach { houseRoom ->
            list.add(ActionElement()
                .action {
                    // Each row's lambda captures its own houseRoom, so every row opens its own
                    // room, together with the house-wide bizType.
                    startActivity<HouseDetailActivity>(
                        "bizType" to data.bizType,
                        "houseId" to houseRoom.houseId,
                        "roomId" to houseRoom.roomId
                    )
                }
                .setValue("待完善")
                .setTitle("${houseRoom.serialNum}房"))
        }

        form.replaceElements(list)
    }
}
