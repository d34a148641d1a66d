/*
 * Suspend Retrofit calls that fetch the images of a single room or of a whole house, by the id
 * placed in the path. Both return the same paged response of image rows.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseImageResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface HouseImageApi {
    /**
     * 获取单间图片
     */
    @GET("rooms/{roomId}/images")
    suspend fun getRoomImages(@Path("roomId") roomId: Int): CommonResponse<HouseImageResponse>

    /**
     * 获取整租房源图片
     */
    @GET("houses/{houseId}/images")
    suspend fun getHouseImages(@Path("houseId") houseId: Int): CommonResponse<HouseImageResponse>
}
