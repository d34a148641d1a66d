/*
 * Groups the house detail payload and exposes its videos and images as one combined media list.
 */
package com.brarato.modules.house.detail.bean

import faraday.utils.FaradayMedia

data class DetailResponse(
    val houseBasicInfo: AddressInfo,
    val houseInfo: HouseInfo,
    val houseRentPriceInfo: PriceInfo,
    val houseSource: TenantRes,
    val imagesInfos: List<HouseImage>,
    val videoInfo: List<HouseVideo>,
    val roomSerialInfos: List<RoomLabel>,
    val singleRoomInfo: RoomInfo,
) {
    /**
     * Built anew on each read, videos before images: 1 video and 3 images put the video at index
     * 0.
     */
    val medias: List<FaradayMedia>
        get() {
            val list = ArrayList<FaradayMedia>()
            list.addAll(videoInfo.map { it.getMedia() })
            list.addAll(imagesInfos.map { it.media })
            return list
        }
}
