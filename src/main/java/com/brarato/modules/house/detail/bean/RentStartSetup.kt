package com.brarato.modules.house.detail.bean

import java.io.Serializable

/** When a new lease may start: within [days] days of signing, or on any day when [enable] is off. */
class RentStartSetup : Serializable {
    var enable = false
    var days: Int? = null
}
