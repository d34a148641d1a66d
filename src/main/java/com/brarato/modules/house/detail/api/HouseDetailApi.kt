/*
 * Declares the Retrofit endpoints of the house detail page as suspend functions. There are two
 * reads, the detail and a building's styles, and then one PUT or DELETE per editable section, each
 * returning the raw ResponseBody. Most edits take a loose Map body, so the calling form decides
 * the keys, while the house or room id travels in the path where the path has one.
 */
package com.brarato.modules.house.detail.api

import com.brarato.modules.house.detail.bean.DetailResponse
import com.brarato.modules.house.detail.bean.PriceInfo
import com.brarato.modules.house.service.entity.response.HouseTypeResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The house detail page and its edits. */
interface HouseDetailApi {
    /** 房源详情: a whole house (bizType 1), a room of a shared house (2) or a building room (3). */
    @GET("houses/detail")
    suspend fun detail(
        @Query("bizType") bizType: Int, @Query("houseId") houseId: Int, @Query("roomId") roomId: Int
    ): DetailResponse

    /** 楼栋的房型 */
    @GET("buildings/{buildingId}/styles")
    suspend fun houseStyles(@Path("buildingId") buildingId: Int): List<HouseTypeResponse>

    /** 修改租金信息 */
    @PUT("houses/price")
    suspend fun putPrice(@Body price: PriceInfo): ResponseBody

    /**
     * Deletes a whole house by id; a single room goes through deleteRoom instead.
     */
    @DELETE("houses/{houseId}")
    suspend fun deleteHouse(@Path("houseId") houseId: Int): ResponseBody

    @DELETE("rooms/{roomId}")
    suspend fun deleteRoom(@Path("roomId") roomId: Int): ResponseBody

    /** 房源备注: houseId, roomId, bizType, notes */
    @PUT("houses/notes")
    suspend fun changeRemark(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 修改房型 */
    @PUT("houses/{houseId}/style/{styleId}")
    suspend fun putHouseStyle(@Path("houseId") houseId: Int, @Path("styleId") styleId: Int): ResponseBody

    /** 经营状态: decorate 0 可出租, 1 配置中 */
    @PUT("rooms/{roomId}/decorate")
    suspend fun decorateRoom(@Path("roomId") roomId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * The house-level counterpart of decorateRoom, taking the same kind of map body but addressed
     * by house id.
     */
    @PUT("houses/{houseId}/decorate")
    suspend fun decorateHouse(@Path("houseId") houseId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 所属部门: houseId, departmentId, liableUserId, departmentRouter */
    @PUT("houses/department")
    suspend fun department(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 出房管家: houseId, lendHouseUserId */
    @PUT("houses/lender")
    suspend fun houseLender(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * AddressForm sends estateName, address, building, unit and houseNo here, plus bizType and
     * roomId, while the house id goes in the path.
     */
    @PUT("houses/{houseId}/address")
    suspend fun putAddress(@Path("houseId") houseId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 房屋信息 (also a building room's) */
    @PUT("houses/{houseId}/info")
    suspend fun putHouse(@Path("houseId") houseId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 房间信息 of a shared house's room */
    @PUT("rooms/{roomId}/info")
    suspend fun putRoom(@Path("roomId") roomId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 租客资源 */
    @PUT("houses/{houseId}/source")
    suspend fun putSource(@Path("houseId") houseId: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}
