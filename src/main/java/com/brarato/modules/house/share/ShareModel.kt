/*
 * Asks the server for a house's share state. If the house is published, it shares a WeChat link to
 * the house page using the image, title and description the server returned. Otherwise it shows an
 * error and stops.
 */
package com.brarato.modules.house.share

import android.app.Activity
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ext.showError
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.utils.WXShareUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.Query

/** Shares a house or room to WeChat as a link to its page. */
object ShareModel {
    /**
     * Every field has a default, so isPublished is false unless the response sets it.
     */
    class HouseState(
        val isPublished: Boolean = false,
        val title: String? = null,
        val desc: String? = null,
        val image: String? = null
    )

    interface ShareApi {
        @GET("houses/share_state")
        suspend fun houseState(
            @Query("bizType") bizType: Int, @Query("houseId") houseId: Int, @Query("roomId") roomId: Int
        ): HouseState
    }

    /** Loads the state of the house; only a published one is shared. */
    fun getHouseState(activity: Activity, bizType: Int, houseId: Int, roomId: Int) {
        // Each call starts its own coroutine on a new MainScope, and request failures go to
        // NetErrorHandler.
        MainScope().launch(NetErrorHandler) {
            val state = Net.create<ShareApi>().houseState(bizType, houseId, roomId)
            if (!state.isPublished) {
                showError("未发布房源，不能分享")
                return@launch
            }
            // For bizType 1 the page is keyed by houseId, and for any other type by roomId. For
            // example, bizType 2 with houseId 8 and roomId 31 gives id=31.
            val id = if (bizType == 1) houseId else roomId
            val link = "${ConfigData.tappBaseUrl}/aster/house_detail?title=房源详情&readonly=1&bizType=$bizType&id=$id"
            WXShareUtils.shareLink(state.image, link, state.title, state.desc)
        }
    }
}
