package com.brarato.modules.house.service.entity.response

/**
 * A house or room in the vacant and promotion lists. [decorate] 0 vacant, 1 being configured;
 * [flag] 1 when a contract can be added; [houseStatus] 1 vacant, 2 reserved, 5 rented.
 */
class HouseItemRep {
    var bizType = 0
    var houseId = 0
    var roomId = 0
    var buildingId: Int? = null
    var houseAddressStr: String? = null
    var houseInfoStr: String? = null
    var addressFull: String = ""
    var thumbnail: String? = null
    var decorate = 0
    var vacantDays = 0
    var flag = 0
    var houseStatus = 0
    var liableUserName: String? = null
    var liableUserPhone: String? = null
    var houseEmptyRemark: String? = null
    var activityStr: String? = null
    /** Ticked in the promotion list. */
    var isCheck = false
}
