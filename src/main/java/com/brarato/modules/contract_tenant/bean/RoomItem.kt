package com.brarato.modules.contract_tenant.bean

import com.brarato.service.image.ServerImage
import java.io.Serializable

/** An item handed over with the room (furniture, appliance); [commonArea] 1 for the common area. */
class RoomItem(
    var id: Int = 0,
    var iname: String = "",
    var count: Int = 0,
    var price: Float? = null,
    var brand: String? = null,
    var remark: String? = null,
    var images: ArrayList<ServerImage>? = null,
    var commonArea: Int = 0
) : Serializable

/** The room items of a contract. */
class RoomItemsResponse(var roomItems: List<RoomItem> = listOf())
