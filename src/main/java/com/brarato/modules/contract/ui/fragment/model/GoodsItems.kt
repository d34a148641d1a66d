package com.brarato.modules.contract.ui.fragment.model

import java.io.Serializable

/** The things handed over with a room. */
class RoomItems : Serializable {
    var roomItems: List<RoomItem> = emptyList()
}

/**
 * A thing handed over: its kind ([typeId], [subTypeId]) and item [itemId], [way] it is handed
 * over, how many ([count]) and a [remark].
 */
data class RoomItem(
    var typeId: Int = 0,
    var subTypeId: Int = 0,
    var itemId: Int = 0,
    var way: Int = 0,
    var count: Int = 0,
    var remark: String? = null
) : Serializable {

    /** A thing as the server and saved contracts write it. */
    data class Server(
        var typeId: Int = 0,
        var subTypeId: Int = 0,
        var itemId: Int = 0,
        var way: Int = 0,
        var count: Int = 0,
        var remark: String? = null
    ) {
        fun serverToRoomItem() = RoomItem(typeId, subTypeId, itemId, way, count, remark)
    }
}

/** The living costs (water, electricity…) settled at hand-over. */
class LivingCosts : Serializable {
    var livingCosts: ArrayList<LivingCost> = ArrayList()
}

/** A living cost of the kind [typeId]: its unit [price] and the meter reading at hand-over. */
data class LivingCost(var typeId: Int = 0, var price: Float? = null, var feeMeter: Float? = null) : Serializable
