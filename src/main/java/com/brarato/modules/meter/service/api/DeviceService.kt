/*
 * Retrofit endpoints for the device screens, all returning RxJava Observables. getHouseCount and
 * getEstates supply the side list of business types and estates. Each device kind has a list
 * endpoint filtered by a query map. Locks can be opened and their authorizations listed, added,
 * edited, deleted, frozen and unfrozen. Meters are switched and read through one pair of methods,
 * which take the meter kind as a path segment so the same call serves electric, cold water and hot
 * water meters.
 */
package com.brarato.modules.meter.service.api

import com.brarato.modules.meter.service.entity.DeviceListResponse
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.service.entity.response.BaseEntity
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface DeviceService {
    /** 房源数量，决定显示哪些业务类型 */
    @GET("devices/house-count")
    fun getHouseCount(): Observable<HouseCountResponse>

    /** 某业务类型下有设备的小区 */
    @GET("devices/estates")
    fun getEstates(@Query("bizType") bizType: Int): Observable<CommonResponse<SlideContentResponse>>

    /** 门锁 */
    @GET("devices/locks")
    fun getLocks(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<DeviceListResponse>

    /** 电表 */
    @GET("devices/ele-meters")
    fun getEleMeters(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<DeviceListResponse>

    /** 冷水表 */
    @GET("devices/water-meters")
    fun getWaterMeters(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<DeviceListResponse>

    /** 热水表 */
    @GET("devices/hot-water-meters")
    fun getWaterHotMeters(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<DeviceListResponse>

    /** 远程开门 */
    @POST("devices/locks/{lockId}/open")
    fun openLock(@Path("lockId") lockId: Int): Observable<ResponseBody>

    /** 表的通断：tripState 1 通，2 断；[kind] 为 ele-meters / water-meters / hot-water-meters */
    @PUT("devices/{kind}/{id}/trip")
    fun switchMeter(
        @Path("kind") kind: String,
        @Path("id") id: Int,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Observable<ResponseBody>

    /** 远程抄表 */
    @POST("devices/{kind}/{id}/read")
    fun readMeter(@Path("kind") kind: String, @Path("id") id: Int): Observable<ResponseBody>

    /** 门锁的授权 */
    @GET("devices/locks/{lockId}/auths")
    fun getLockAuthorize(@Path("lockId") lockId: Int): Observable<BaseEntity<DeviceLockAuthResponse>>

    /** 新增授权 */
    @POST("devices/locks/{lockId}/auths")
    fun addLockAuth(@Path("lockId") lockId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /** 修改授权 */
    @PUT("devices/locks/{lockId}/auths/{authId}")
    fun editLockAuth(
        @Path("lockId") lockId: Long,
        @Path("authId") authId: Long,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Observable<ResponseBody>

    /** 删除授权 */
    @DELETE("devices/locks/{lockId}/auths/{authId}")
    fun deleteLockAuth(@Path("lockId") lockId: Long, @Path("authId") authId: Long): Observable<ResponseBody>

    /** 冻结授权 */
    @PUT("devices/locks/{lockId}/auths/{authId}/frozen")
    fun frozenLock(@Path("lockId") lockId: Long, @Path("authId") authId: Long): Observable<ResponseBody>

    /** 解冻授权 */
    @PUT("devices/locks/{lockId}/auths/{authId}/unfrozen")
    fun unFrozenLock(@Path("lockId") lockId: Long, @Path("authId") authId: Long): Observable<ResponseBody>
}
