/*
 * Retrofit declarations for the default room items or living costs of a contract and for the
 * delivery setting items. The first returns an RxJava Observable and the second is a suspend call,
 * so callers consume them differently.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.ContractResource
import com.brarato.service.entity.response.SettingItemResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface GoodsDeliveryService {
    /**
     * 获取房间物品(type 1)或生活费用的默认值
     */
    @GET("contracts/0/resources")
    fun getRoomItems(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<List<ContractResource>>

    /**
     * 获取物品交割设置项
     */
    @GET("settings/setting-items")
    suspend fun settingItems(): SettingItemResponse
}
