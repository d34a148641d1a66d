package com.brarato.modules.meter.service.entity

import java.io.Serializable

/** A person's authorization to open a lock between [startTime] and [endTime]; [status] 0 active, else frozen. */
class DeviceLockAuthResponse(
    var authId: Int = 0,
    var name: String? = null,
    var mobile: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var status: Int = 0
) : Serializable
