package com.brarato.modules.meter.service.entity

import com.brarato.enumpackage.DeviceTypeEnum

/** Devices of one kind, in groups (one per house or building) with their devices in childList. */
class DeviceListResponse(var data: List<DataBean> = listOf(), var count: Int = 0) {

    class DataBean(
        var id: Int = 0,
        var fullName: String? = null,
        var count: Int = 0,
        var childList: List<ChildListBean> = listOf()
    ) {
        /**
         * One device. [onoffline] 1 online, 2 offline; [tripState] 1 supplying, 2 cut off;
         * [lowPower] 1 low battery, 2 normal; [readScale] the last reading of a meter. The group
         * fields below are copied from the device's group when the list arrives.
         */
        class ChildListBean(
            var id: Int = 0,
            var sequenceId: String? = null,
            var address: String? = null,
            var onoffline: Int = 0,
            var tripState: Int = 0,
            var lowPower: Int = 0,
            var readScale: Float? = null,
            var typeName: String? = null,
            var typeId: Int = 0,
            var typeCounts: Int = 0,
            var deviceTypeEnum: DeviceTypeEnum? = null
        )
    }
}
