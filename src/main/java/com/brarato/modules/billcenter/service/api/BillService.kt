/*
 * Declares suspend Retrofit calls for single bills and settlements: reading a bill, its payments
 * and a contract's refund rows, and changing a bill's state, deadline or reminders. Each change
 * call returns the raw ResponseBody. Reading calls take Long ids and changing calls take Int ids;
 * the refund reads take the contract id, not the bill id.
 */
package com.brarato.modules.billcenter.service.api

import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The refund paths also appear in BillEditApi, which reads them as PaymentInfoResponse; here they
 * are read as PaymentRefundResponse. Every method is suspend, so calls must come from a coroutine.
 */
interface BillService {
    /**
     * 账单详情
     */
    @GET("payments/{id}")
    suspend fun getPaymentInfo(@Path("id") id: Long): PaymentInfoResponse

    /**
     * 账单已完成的收付款
     */
    @GET("payments/{id}/pays")
    suspend fun getPaymentPays(@Path("id") id: Long): PaymentPaysResponse

    /**
     * 撤销作废
     */
    @PUT("payments/{id}/revoke")
    suspend fun revokeBill(@Path("id") id: Int): ResponseBody

    /**
     * 作废
     */
    @PUT("payments/{id}/waste")
    suspend fun voidBill(@Path("id") id: Int): ResponseBody

    /**
     * 修改应支付日: deadLine as yyyy-MM-dd
     */
    @PUT("payments/{id}/deadline")
    suspend fun changeDeadline(@Path("id") id: Int, @Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * 催租: noticeIds, actionType, useModel (1 SMS, 2 link)
     */
    @POST("payments/notices/send")
    suspend fun sendMessageForRecent(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * 退租结算的费用
     */
    @GET("contracts/{id}/refund")
    suspend fun getPaymentRefund(@Path("id") contractId: Long): PaymentRefundResponse

    /**
     * 退定结算的费用
     */
    @GET("contracts/{id}/refund_deposit")
    suspend fun getPaymentRefundDeposit(@Path("id") contractId: Long): PaymentRefundResponse

    /**
     * 收付款
     */
    @POST("payments/receive")
    suspend fun paymentReceived(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * 退租结算
     */
    @POST("payments/refund")
    suspend fun paymentRefundReceived(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    /**
     * 退定结算
     */
    @POST("payments/refund_deposit")
    suspend fun paymentRefundDepositReceived(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}
