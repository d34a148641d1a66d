/*
 * Holds one house video's fields and turns them into a FaradayMedia remote video whose extras
 * repeat those fields, with each null swapped for a default.
 */
package com.brarato.modules.house.detail.bean

import faraday.utils.FaradayMedia
import java.io.Serializable

/**
 * 视频
 */
data class HouseVideo(

    /** 视频地址 */
    val videoUrl: String?,

    /** 视频关键帧地址 */
    val keyframesUrl: String?,

    /** 是否为常用 */
    val isCommon: Int?,

    /** 是否为封面 */
    val isCover: Int?,

    /** 视频标签id */
    val videoLabelId: Int?,

    /** 标签名字 */
    val labelName: String?,
) : Serializable {
    fun getMedia(): FaradayMedia {
        // Strings default to "", isCommon and isCover to 2, videoLabelId to 0; keyframesUrl is
        // also wrapped as a remote image under "thumbnail".
        return FaradayMedia.Video.remote(videoUrl ?: "").put(
            "videoUrl" to (videoUrl ?: ""),
            "keyframesUrl" to (keyframesUrl ?: ""),
            "isCommon" to (isCommon ?: 2),
            "isCover" to (isCover ?: 2),
            "videoLabelId" to (videoLabelId ?: 0),
            "labelName" to (labelName ?: ""),
            "thumbnail" to FaradayMedia.Image.remote(keyframesUrl ?: "")
        )
    }
}
