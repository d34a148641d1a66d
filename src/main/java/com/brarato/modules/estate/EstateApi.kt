package com.brarato.modules.estate

import com.brarato.service.entity.response.CommonResponse
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface EstateApi {
    /**
     * 小区列表，分页；type 1 只含有待审批抄表的小区
     */
    @GET("estates")
    suspend fun estates(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): CommonResponse<Estate>
}
