package com.brarato.modules.billcenter.service.api

import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/** Changing a bill: its fee rows, remark and pictures. */
interface BillEditApi {
    @GET("payments/{id}")
    suspend fun getPaymentInfo(@Path("id") id: Int): PaymentInfoResponse

    /** The rows of a move-out or reservation refund, in prList. */
    @GET("contracts/{id}/refund")
    suspend fun getRefund(@Path("id") contractId: Int): PaymentInfoResponse

    /** The rows of a deposit refund, in prList. */
    @GET("contracts/{id}/refund_deposit")
    suspend fun getRefundDeposit(@Path("id") contractId: Int): PaymentInfoResponse

    /** prList (rows with their new leftPayment), delPrmIdList and paymentId. */
    @PUT("payments/{id}/records")
    suspend fun editBill(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** As [editBill], the rows carrying their new amount. */
    @PUT("payments/{id}/refund_records")
    suspend fun editRefundBill(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** description */
    @PUT("payments/{id}/remark")
    suspend fun putRemark(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /** enclosure: a JSON array of {url, fileName} */
    @PUT("payments/{id}/enclosure")
    suspend fun putImages(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}
