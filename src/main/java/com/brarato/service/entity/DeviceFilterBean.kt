package com.brarato.service.entity

import com.brarato.enumpackage.DeviceTypeEnum

/**
 * A row of the device filter panel: a [title] with two choices, [rbOn] and [rbOff], for devices
 * of [deviceTypeEnum].
 */
class DeviceFilterBean {
    var title: String = ""
    var rbOn: String = ""
    var rbOff: String = ""
    var deviceTypeEnum: DeviceTypeEnum? = null
}
