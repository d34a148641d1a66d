package com.brarato.modules.house.service.entity.response

/**
 * A house or room of a house list. [houseStatus] 1 is vacant (for [vacantDays] days), 2 vacant
 * but not to let, 5 let; [activityStr] is its discount, if any. [isCheck] is the row's selection.
 */
data class HouseItemRep(
    var houseAddressStr: String? = null,
    var houseInfoStr: String? = null,
    var thumbnail: String? = null,
    var houseStatus: Int = 0,
    var vacantDays: Int = 0,
    var activityStr: String? = null,
    var isCheck: Boolean = false
)
