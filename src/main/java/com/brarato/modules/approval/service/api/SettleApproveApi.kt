/*
 * Sends the server calls for move-out settlement approvals: the list is fetched with a query map,
 * one settlement's detail by its unrentId, and a decision is sent with PUT. The decision body
 * allows null values, such as an empty approvalRemark.
 */
package com.brarato.modules.approval.service.api

import com.brarato.modules.approval.service.entity.response.SettleApproveDetailResponse
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/** 退租结算审批 */
interface SettleApproveApi {
    /**
     * The list comes wrapped in CommonResponse, but the detail comes as the bare object.
     */
    @GET("unrents/approvals")
    fun getUnRentApproveList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<SettleApproveListResponse>>

    @GET("unrents/{id}/approval")
    fun getUnRentApproveDetail(@Path("id") unrentId: Int): Observable<SettleApproveDetailResponse>

    /** unrentId, unrentStatus (2 approve, 4 reject), contractId and approvalRemark */
    @PUT("unrents/approval")
    fun unRentApprove(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>
}
