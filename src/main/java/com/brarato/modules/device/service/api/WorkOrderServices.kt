package com.brarato.modules.device.service.api

import com.brarato.modules.device.service.entity.CleanMappingResponse
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import com.brarato.modules.device.service.entity.RepairMappingResponse
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface RepairService {
    /** 报修区域、类别、条目 */
    @GET("repairs/mapping")
    suspend fun repairMapping(): List<RepairMappingResponse>

    /** 新增报修 */
    @POST("repairs")
    suspend fun add(@Body body: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}

interface CleanService {
    /** 保洁类型 */
    @GET("cleans/mapping")
    suspend fun cleanMapping(): MutableList<CleanMappingResponse>

    /** 新增保洁 */
    @POST("cleans")
    suspend fun add(@Body body: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}

/** The work orders of one [kind]: "cleans", "repairs" or "view-orders". */
interface WorkOrderService {
    @GET("{kind}")
    fun list(@Path("kind") kind: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<ManagerInfoResponse>>

    @GET("{kind}/{id}")
    fun info(@Path("kind") kind: String, @Path("id") id: Int): Observable<ManagerInfoResponse>

    /** 跟进记录 */
    @GET("{kind}/{id}/records")
    fun records(@Path("kind") kind: String, @Path("id") id: Int): Observable<List<ManagerRecorder>>

    /** 新增跟进记录 */
    @POST("{kind}/{id}/records")
    fun addRecord(@Path("kind") kind: String, @Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /** 修改跟进人、上门时间、紧急程度或状态 */
    @PUT("{kind}/{id}")
    fun update(@Path("kind") kind: String, @Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>
}
