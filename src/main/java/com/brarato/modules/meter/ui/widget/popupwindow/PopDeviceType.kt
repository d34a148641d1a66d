/*
 * Fills a device-type filter popup with a vertical list of DeviceFilterBean rows, each holding a
 * title, two option labels and the device type. Every type gets the connection-status row first.
 * Lock, electric and the two water types then add one row each, for battery, power supply or water
 * supply. Any other type shows only the connection row. The rows reach the screen through
 * DeviceFilterTypeAdapter, with a 16f divider decoration between them.
 */
package com.brarato.modules.meter.ui.widget.popupwindow

import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.ui.adapter.DeviceFilterTypeAdapter
import com.brarato.service.entity.DeviceFilterBean
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

/**
 * 设备类型筛选面板
 */
class PopDeviceType(context: FragmentActivity, val type: DeviceTypeEnum) : BasePop(context, R.layout.layout_recycleview) {
    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        //连接状态
        val onlineBean = DeviceFilterBean().also {
            it.title = "连接状态"
            it.rbOn = "在线"
            it.rbOff = "离线"
            it.deviceTypeEnum = type
        }
        // List order is display order, so the connection row is always on top.
        val list = mutableListOf<DeviceFilterBean>(onlineBean)
        when (type) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                //锁才有电量过滤
                list.add(DeviceFilterBean().also {
                    it.title = "电量状态"
                    it.rbOn = "正常"
                    it.rbOff = "低电"
                    it.deviceTypeEnum = type
                })
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                list.add(DeviceFilterBean().also {
                    it.title = "供电状态"
                    it.rbOn = "正常"
                    it.rbOff = "断电"
                    it.deviceTypeEnum = type
                })
            }
            // Plain and hot water share one identical water-supply row.
            DeviceTypeEnum.DEVICE_TYPE_WATER, DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                list.add(DeviceFilterBean().also {
                    it.title = "供水状态"
                    it.rbOn = "正常"
                    it.rbOff = "断水"
                    it.deviceTypeEnum = type
                })
            }
            else -> {
            }
        }

        popupView.findViewById<RecyclerView>(com.brarato.hangzhu1.R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(CustomDividerDecoration(16f))
            // The adapter receives the finished list of one or two rows.
            adapter = DeviceFilterTypeAdapter(list)
        }
    }

}
