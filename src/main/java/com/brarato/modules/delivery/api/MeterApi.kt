/*
 * Declares the suspending Retrofit calls for a place's meters and their hand-over: the meters of a
 * house or room, a smart meter's read logs, the hand-over records filtered by a query map, and the
 * PUTs that save a contract's hand-over and its room items. Both PUTs return the raw ResponseBody,
 * so their replies are not parsed into a type.
 */
package com.brarato.modules.delivery.api

import com.brarato.modules.delivery.bean.MeterListResponse
import com.brarato.modules.delivery.bean.MeterReadLog
import com.brarato.modules.delivery.bean.MeterSheet
import com.brarato.service.entity.response.BaseEntity
import com.brarato.service.entity.response.CommonResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MeterApi {
    /**
     * 房源的水电煤表
     */
    @GET("meters")
    suspend fun meterList(
        @Query("houseId") houseId: Int,
        @Query("roomId") roomId: Int,
        @Query("bizType") bizType: Int
    ): MeterListResponse

    /**
     * 智能表的抄表记录，最新的在前
     */
    @GET("meters/{typeId}/{meterId}/read-logs")
    suspend fun readLogs(@Path("typeId") typeId: Int, @Path("meterId") meterId: Int): BaseEntity<MeterReadLog>

    /**
     * 物业交割单
     */
    @GET("contracts/deliveries")
    suspend fun meterSheets(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): CommonResponse<MeterSheet>

    /**
     * 交割：交割日期和各表读数
     */
    @PUT("contracts/{contractId}/delivery")
    suspend fun deliver(@Path("contractId") contractId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    /**
     * 保存房间物品
     */
    @PUT("contracts/{contractId}/room-items")
    suspend fun saveRoomItems(@Path("contractId") contractId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): ResponseBody
}
