/*
 * Binds each filter row's title and its on and off labels. A change in the row's radio group
 * becomes a DeviceState of ON, OFF or ALL. eventOf wraps that state in the event for the row, and
 * the event is sent on the Bus. The title check comes before the device type, so the connection
 * row of any kind sends ConnectEvent.
 */
package com.brarato.modules.meter.ui.adapter

import android.widget.RadioGroup
import com.brarato.R
import com.brarato.base.utils.Bus
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.ConnectEvent
import com.brarato.modules.meter.service.DeviceState
import com.brarato.modules.meter.service.ElecEvent
import com.brarato.modules.meter.service.LowPowerEvent
import com.brarato.modules.meter.service.WaterEvent
import com.brarato.modules.meter.service.WaterHotEvent
import com.brarato.service.entity.DeviceFilterBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The rows of the device filter: each a title and 全部 / on / off; a choice is sent on the Bus. */
class DeviceFilterTypeAdapter(data: List<DeviceFilterBean>) :
    BaseQuickAdapter<DeviceFilterBean, BaseViewHolder>(R.layout.item_device_filter, data) {

    override fun convert(helper: BaseViewHolder, item: DeviceFilterBean) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.rb_on, item.rbOn)
            .setText(R.id.rb_off, item.rbOff)
        // Setting the listener on every bind replaces the one left by the holder's previous item,
        // so each event carries the item now shown.
        helper.getView<RadioGroup>(R.id.rg_state).setOnCheckedChangeListener { _, checkedId ->
            val state = when (checkedId) {
                R.id.rb_on -> DeviceState.ON
                R.id.rb_off -> DeviceState.OFF
                else -> DeviceState.ALL
            }
            Bus.send(eventOf(item, state))
        }
    }

    companion object {
        /** The connection row filters online state; the other row the lock's battery or the meter's supply. */
        fun eventOf(item: DeviceFilterBean, state: DeviceState): Any = when {
            // Checked first: a row titled 连接状态 on the electric meter tab gives ConnectEvent, not
            // ElecEvent.
            item.title == "连接状态" -> ConnectEvent(state)
            item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_LOCK -> LowPowerEvent(state)
            item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> ElecEvent(state)
            // Any type not named above, cold water included, falls to WaterEvent.
            item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> WaterHotEvent(state)
            else -> WaterEvent(state)
        }
    }
}
