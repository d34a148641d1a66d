package com.brarato.modules.house.service.api

import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.QueryMap

/** 快速查房: the vacant houses and rooms. */
interface HouseQuickCheckApi {
    /** 空置房源, paged and filtered (bizType 0 for every type) */
    @GET("houses/vacant")
    fun getVacantRoomList(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<CommonResponse<HouseItemRep>>

    /** 空置备注: bizType, houseId, roomId, remark */
    @PUT("houses/vacant/remark")
    suspend fun putVacantRoomRemark(@Body map: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}
