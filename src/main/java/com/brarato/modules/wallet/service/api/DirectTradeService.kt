/*
 * Declares two RxJava Retrofit calls for direct-channel payments. The first reads a list from the
 * given query map, wrapped in CommonResponse. The second is a PUT that confirms one payment by id
 * and returns the raw body.
 */
package com.brarato.modules.wallet.service.api

import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface DirectTradeService {
    /**
     * 直连对账账单
     */
    @GET("direct-trades")
    fun getDirectTrades(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<DirectTradeItem>>

    /**
     * 直连账单核销
     */
    @PUT("direct-trades/{id}/confirm")
    fun confirmReceive(@Path("id") id: Int): Observable<ResponseBody>
}
