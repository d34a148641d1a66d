/*
 * Retrofit endpoints for creating shared houses and buildings, for changing the state of a room or
 * a whole-rent house, for searching houses or contract parties, and for listing posts with their
 * employees. Most are suspend functions for coroutine callers, while search and searcByBillType
 * return RxJava Observables.
 */
package com.brarato.modules.house.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.SearchHouseResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * searchHouse and search call the same houses/search query with the same parameters, one for
 * coroutines and one for Rx chains. The action bodies are sent as the caller builds them.
 * getPostEmployees always asks for user 0 in its path and gets the posts back as a list of
 * employee lists.
 */
interface HouseService {
    /**
     * 创建合租房源
     */
    @POST("houses/shared")
    suspend fun create(@Body map: Map<String, @JvmSuppressWildcards Any?>): CreateHouseResponse

    /**
     * 创建楼栋
     */
    @POST("buildings")
    suspend fun createBuilding(@Body map: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    /**
     * 修改单间状态(锁定、维修等)
     */
    @PUT("rooms/{roomId}/action")
    suspend fun actionChangeRoom(
        @Path("roomId") roomId: Int,
        @Body map: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBody

    /**
     * 修改整租房源状态(锁定、维修等)
     */
    @PUT("houses/{houseId}/action")
    suspend fun actionChangeHouse(
        @Path("houseId") houseId: Int,
        @Body map: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBody

    /**
     * 搜索房源
     */
    @GET("houses/search")
    suspend fun searchHouse(
        @Query("searchType") searchType: Int,
        @Query("searchKey") searchKey: String
    ): CommonResponse<SearchHouseResponse>

    /**
     * 搜索房源
     */
    @GET("houses/search")
    fun search(
        @Query("searchType") searchType: Int,
        @Query("searchKey") searchKey: String
    ): Observable<CommonResponse<SearchHouseResponse>>

    /**
     * 按账单类型搜索相关租客(1)或业主(5)
     */
    @GET("contracts/search")
    fun searcByBillType(
        @Query("billType") billType: Int,
        @Query("searchKey") searchKey: String
    ): Observable<CommonResponse<SearchHouseResponse>>

    /**
     * 获取岗位及员工列表
     */
    @GET("users/0/post-employees")
    suspend fun getPostEmployees(): List<List<PostEmployeeResponse>>
}
