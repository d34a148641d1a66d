/*
 * Serializable mutable holder for a house's price settings: a list of long-term PriceItem plans,
 * an optional PriceShort short-term block, and rent-start, advance, rent-range and deposit fields.
 */
package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * 价格信息
 */
class PriceInfo : Serializable {
    var id: Int? = null
    var buildingId: Int? = null

    /** 房源类型 */
    var bizType: Int? = null

    /** 房间id */
    var roomId: Int? = null

    /** 房源id */
    var houseId: Int? = null

    /** 长租信息  */
    var longTermRentInfoList: MutableList<PriceItem> = mutableListOf()

    var whole: Int? = null

    /** 短租信息  */
    var shortUp: Int? = null
    var shortTermRentInfo: PriceShort? = null

    var rentStartSetup: RentStartSetup? = null
    var advance: Int? = null
    /**
     * The only scalar here with a non-null default (1); the rest start as null.
     */
    var advanceType: Int = 1
    var minRent: Int? = null
    var maxRent: Int? = null

    var payTiming: String? = null
    var status: Int? = null

    var rentRange: String? = null
    var deposit: Float? = null
    var depositType: Int? = null
    var depositTypeStr: String? = null
}
