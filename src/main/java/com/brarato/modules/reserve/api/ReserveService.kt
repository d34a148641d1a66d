/*
 * Declares one suspending Retrofit call that loads the refund of a reserve, by the id in its path.
 */
package com.brarato.modules.reserve.api

import com.brarato.modules.contract.service.entity.response.RefundResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface ReserveService {
    /** 撤销预定时的退款信息 */
    @GET("reserves/{id}/refund")
    suspend fun refund(@Path("id") id: Int): RefundResponse
}
