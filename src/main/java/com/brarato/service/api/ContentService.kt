/*
 * Retrofit declaration of the request for the due bills. It returns a paged CommonResponse, and
 * every query parameter is taken from the map.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.NoticeResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ContentService {
    /**
     * 获取催收/催付账单列表
     */
    @GET("payments/notices")
    fun getNoticeContentData(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<CommonResponse<NoticeResponse>>
}
