package com.brarato.modules.house.detail.bean

import java.io.Serializable

/** One room of a shared house, as a tab of the detail page. */
data class RoomLabel(val roomId: Int = 0, val serialNum: String = "") : Serializable
