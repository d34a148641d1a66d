/*
 * Suspend Retrofit calls for the company preferences and the stored settings: a hash for each
 * list, the lists for chosen keys, and the areas of given cities. A caller can compare the hashes
 * with saved ones and request only the keys that changed.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.PreferencesResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SettingsService {
    /**
     * 获取配置项
     */
    @GET("settings/preferences")
    suspend fun preferences(): PreferencesResponse

    /**
     * 获取各设置列表的hash, key为列表名
     */
    @GET("settings/hash")
    suspend fun settingsHasHList(): Map<String, String>

    /**
     * 获取keys对应的设置列表
     */
    @GET("settings/list")
    suspend fun getSettingsList(@Query("keys") keys: List<String>): Map<String, Any?>

    /**
     * 获取城市的区域及商圈, key为城市id
     */
    @POST("settings/city-area")
    suspend fun getCityAreaList(@Body cityIds: List<String>): Map<String, Any?>
}
