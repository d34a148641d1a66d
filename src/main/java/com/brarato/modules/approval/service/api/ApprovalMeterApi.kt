package com.brarato.modules.approval.service.api

import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.service.entity.response.BaseListWithOtherEntity
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/** 抄表审批: readings that wait to become bills */
interface ApprovalMeterApi {
    /** totalAmount is the number of readings pending. */
    @GET("cost_records/approvals")
    fun getApprovalList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseListWithOtherEntity<ApprovalMeter>>

    @GET("cost_records/{id}")
    fun getApprovalDetail(@Path("id") id: Int): Observable<ApprovalMeter>

    /** costRecordReqs and flag (1 merges each into the tenant's next rent bill) */
    @POST("cost_records/approvals/confirm")
    fun confirmBill(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /** ids */
    @POST("cost_records/approvals/delete")
    fun deleteBill(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>
}
