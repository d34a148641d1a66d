package com.brarato.modules.wallet.service.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.PUT
import retrofit2.http.Path

interface DirectTradeService {
    /**
     * 直连账单核销
     */
    @PUT("direct-trades/{id}/confirm")
    fun confirmReceive(@Path("id") id: Int): Observable<ResponseBody>
}
