/*
 * Declares the Retrofit endpoints of the contract screens: reading a contract and its signer,
 * saving an owner contract, renewing one, previewing the contract page and the bills it will make,
 * changing its images, and revoking a booking. The reads and previews return RxJava Observables.
 * The save, renew, image and revoke calls are suspend functions, so they must be called from a
 * coroutine. Their result is the parsed body or the raw ResponseBody.
 */
package com.brarato.modules.contract.service.api

import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.service.entity.bean.PreviewBillSection
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ContractService {
    /** 合同信息 */
    @GET("contracts/{id}")
    fun contractInfo(@Path("id") id: Int): Observable<ContractInfoResponse>

    /** 合同签约人信息 */
    @GET("contracts/{id}/person")
    fun contractPerson(@Path("id") id: Int): Observable<ContractPersonResponse>

    /** 保存业主合同（重置时带 reseting=1） */
    @POST("contracts/owner")
    suspend fun book(@Body values: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 续租 */
    @POST("contracts/{id}/renewal")
    suspend fun renewal(@Path("id") id: Int, @Body values: Map<String, @JvmSuppressWildcards Any>): RenewalContractResponse

    /** 合同预览，v 为页面地址 */
    @POST("contracts/preview")
    fun previewContract(@Body values: Map<String, @JvmSuppressWildcards Any>): Observable<KVResponse>

    /** 合同将生成的账单 */
    @POST("contracts/bills-preview")
    fun previewBills(@Body values: Map<String, @JvmSuppressWildcards Any>): Observable<List<PreviewBillSection.PreviewBill>>

    /** 修改合同扫描件（bizStatus 1）或承租方证件（2） */
    @PUT("contracts/{id}/images")
    suspend fun modifyImages(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** 撤销预定 */
    @PUT("reserves/{id}/revoke")
    suspend fun bolt(@Path("id") id: Int, @Body values: Map<String, @JvmSuppressWildcards Any?>): ResponseBody
}
