/*
 * Describes one house photo and wraps it as remote image media carrying its fields as extras.
 */
package com.brarato.modules.house.detail.bean

import faraday.utils.FaradayMedia
import java.io.Serializable

data class HouseImage(
    val imageUrl: String?,
    val isCommon: Int?,
    val isCover: Int?,
    val imageLabelId: Int?,
    val labelName: String?,
) : Serializable {

    /**
     * 获取房源图片跟视频兼容包装
     */
    val media: FaradayMedia
        get() = FaradayMedia.Image.remote(imageUrl ?: "")
            .put(
                "imageUrl" to (imageUrl ?: ""),
                "isCommon" to (isCommon ?: 2),
                "isCover" to (isCover ?: 2),
                "imageLabelId" to (imageLabelId ?: 0),
                "labelName" to (labelName ?: "")
            )

}
