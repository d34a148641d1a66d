package com.brarato.modules.house.detail.model

import com.brarato.base.net.Net
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.AddressInfo
import com.brarato.modules.house.detail.bean.DetailResponse
import com.brarato.modules.house.service.entity.response.HouseTypeResponse

/**
 * Loads the house detail page. The house shown (its ids and business type) is kept in the
 * companion, so the detail screen's forms and edit screens read the same one.
 */
class HouseModel {
    /** What the page is built from; [houseStyles] only for a building-rent room. */
    class DetailData(val detail: DetailResponse?, val houseStyles: List<HouseTypeResponse>? = null)

    /** Set by the last [getData]. */
    var addressInfo: AddressInfo? = null
        private set

    val isPublished get() = addressInfo?.isPublished == true

    suspend fun getData(): DetailData {
        val api = Net.create<HouseDetailApi>()
        val detail = api.detail(bizType, houseId, roomId)
        addressInfo = detail.houseBasicInfo
        val styles = if (isBuildingRent) api.houseStyles(detail.houseBasicInfo.buildingId) else null
        return DetailData(detail, styles)
    }

    /** The house as the reserve screen reads it. */
    fun getParams(): Map<String, Any?> = mapOf(
        "bizType" to bizType, "houseId" to houseId, "roomId" to roomId,
        "buildingId" to addressInfo?.buildingId, "addressFull" to addressInfo?.addressFull
    )

    companion object {
        var houseId = 0
        var roomId = 0
        var bizType = 0

        /** 整租 */
        val isHouseRent get() = bizType == HouseBizTypeEnum.HOUSE.typeId

        /** 合租 */
        val isRoomRent get() = bizType == HouseBizTypeEnum.ROOM.typeId

        /** 独栋 */
        val isBuildingRent get() = bizType == HouseBizTypeEnum.BUILDING.typeId
    }
}
