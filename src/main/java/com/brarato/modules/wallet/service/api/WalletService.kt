/*
 * Declares the wallet's Retrofit calls: one suspending load of departments and staff, plus RxJava
 * Observables for trades, balances, recent daily incomes, the pay password SMS code and change,
 * and withdrawal. Calls whose result only needs to succeed return the raw ResponseBody. Query and
 * body maps use @JvmSuppressWildcards so Retrofit sees the declared value type. Only modifyPayPs
 * accepts null values.
 */
package com.brarato.modules.wallet.service.api

import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.DepartLevel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap

interface WalletService {
    /**
     * 获取部门及员工列表, 每一层级一个列表
     */
    @GET("departments/level")
    suspend fun getDepartLevel(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): List<List<DepartLevel>>

    /**
     * 交易记录
     */
    @GET("wallet/trades")
    fun getTradeRecorder(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<CommonResponse<TradeResponse>>

    /**
     * 钱包收款信息
     */
    @GET("wallet/proceeds")
    fun proceedsInfo(): Observable<WalletProceedsInfo>

    /**
     * 近期每日收入
     */
    @GET("wallet/proceeds/income")
    fun proceedsIncome(): Observable<List<Float>>

    /**
     * 发送修改支付密码的验证码
     */
    @GET("wallet/pay-code/sms")
    fun userCode(): Observable<ResponseBody>

    /**
     * 修改支付密码
     */
    @PUT("wallet/pay-code")
    fun modifyPayPs(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    /**
     * 提现, 支付密码以 MD5 发送
     */
    @POST("wallet/withdraw")
    fun withdraw(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>
}
