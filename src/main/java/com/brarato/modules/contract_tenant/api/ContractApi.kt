/*
 * Retrofit endpoints, all suspend functions, for tenant contracts. They look up a tenant by phone,
 * check real names and the checks left, and read channels, taken dates and prices. They also save
 * a contract in each of its actions, and fetch templates, a contract page, bill previews, room
 * items and contract details. Callers create the interface from Net.jsonRetrofit, and a failed
 * call surfaces as an exception from the suspend function. ContractBag wraps most of its reads in
 * runCatching so that one failure only leaves that value out.
 */
package com.brarato.modules.contract_tenant.api

import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ContractPreviewModel
import com.brarato.modules.contract_tenant.bean.ContractResModel
import com.brarato.modules.contract_tenant.bean.ContractResponse
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.bean.RoomItemsResponse
import com.brarato.modules.delivery.bean.ContractDelivery
import com.brarato.service.entity.bean.PreviewBillSection
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ContractApi {
    /**
     * 根据手机号查询租客（及其实名认证信息）
     */
    @GET("contracts/flatmate")
    suspend fun flatmateInfo(@Query("mobilePhone") phone: String): FlatmateResponse

    /** 实名认证：[AuthCheck.code] 1 为通过 */
    @GET("contracts/flatmate/auth")
    suspend fun checkAuth(@Query("name") name: String, @Query("idNum") idNum: String): AuthCheck

    /** 实名认证剩余份数 */
    @GET("purchase/auth-surplus")
    suspend fun authSurplus(): AuthCheck

    /** 房源可用的签约渠道 */
    @GET("houses/{houseId}/channels")
    suspend fun channels(
        @Path("houseId") houseId: Int, @Query("roomId") roomId: Int, @Query("bizType") bizType: Int
    ): List<ChannelResponse>

    /** 已被合同或预定占用的日期（bizType 2 按房间，否则按房源） */
    @GET("houses/{id}/shield-dates")
    suspend fun shieldDates(
        @Path("id") id: Int, @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): CommonResponse<ShieldDatesResponse>

    /** 房源（或房间）的定价 */
    @GET("houses/{houseId}/price")
    suspend fun getRentPrice(@Path("houseId") houseId: Int, @Query("roomId") roomId: Int): PriceResponse

    /** 创建预定 */
    @POST("reserves")
    suspend fun reserveContract(@Body param: ContractParam): ResponseBody

    /** 已有租客合同（重置、续租、预定签约、修改时读取） */
    @GET("contracts/{id}/tenant")
    suspend fun tenantContract(@Path("id") id: Int): ContractParam

    /** 新建租客合同 */
    @POST("contracts/tenant")
    suspend fun newFmContract(@Body json: JsonObject): ContractResponse

    /** 重置租客合同 */
    @PUT("contracts/{id}/tenant/reset")
    suspend fun resetFmContract(@Path("id") id: Int, @Body json: JsonObject): ContractResponse

    /** 续租 */
    @POST("contracts/{id}/tenant/renew")
    suspend fun renewFmContract(@Path("id") id: Int, @Body json: JsonObject): ContractResponse

    /** 预定转签约 */
    @POST("contracts/{id}/tenant/sign")
    suspend fun signContract(@Path("id") id: Int, @Body json: JsonObject): ContractResponse

    /** 修改合同 */
    @PUT("contracts/{id}/tenant")
    suspend fun modifyContract(@Path("id") id: Int, @Body json: JsonObject): ContractResponse

    /** 收款宝预签约 */
    @POST("contracts/tenant/yfx")
    suspend fun signFromYFX(@Body json: JsonObject): ContractResModel

    /** 可选的合同模板 */
    @GET("contract-templates")
    suspend fun previewModelList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): List<ContractPreviewModel>

    /** 按模板生成的合同页面 */
    @POST("contracts/tenant/preview")
    suspend fun previewContract(@Body json: JsonObject): ContractHtml

    /** 合同将生成的账单 */
    @POST("contracts/tenant/bills-preview")
    suspend fun previewBills(@Body json: JsonObject): List<PreviewBillSection.PreviewBill>

    /**
     * 合同的房间物品
     */
    @GET("contracts/{contractId}/room-items")
    suspend fun getRoomItems(@Path("contractId") contractId: Int): RoomItemsResponse

    /**
     * 合同详情（含交割信息）
     */
    @GET("contracts/{contractId}")
    suspend fun contractDetail(@Path("contractId") contractId: Int): ContractDelivery

    /** [code]: 1 when the check passed; for a count, [count] is what is left. */
    class AuthCheck(var code: Int = 0, var count: Int = -1)

    /**
     * Every constructor parameter has a default, so Kotlin also gives the class a no-argument
     * constructor. When the JSON lacks contractHtml, the field keeps that default.
     */
    class ContractHtml(var contractHtml: String = "")
}
