/*
 * Retrofit HTTP endpoints for the user center: login, logout, registration, password reset, token
 * refresh, employee lookup, approval submission and permission lookup. Form-encoded calls send
 * each map entry as a form field. submitApproveInfo instead serializes its map as the request body
 * and puts the id into the path. The employee lookup exists in two forms for the same
 * users/0/auto_employee URL: one for RxJava callers and one for coroutine callers.
 */
package com.brarato.modules.usercenter.service.api

import com.brarato.modules.usercenter.service.entity.response.CommitAptInfoResponse
import com.brarato.modules.usercenter.service.entity.response.TokenResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.PermissionResponse
import com.brarato.service.entity.response.User
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Observable methods need an RxJava call adapter.
 * Suspend methods run when called and throw on HTTP errors, because they return bodies rather than
 * Response.
 */
interface LoginService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("sys/login")
    fun login(@FieldMap param: Map<String, @JvmSuppressWildcards Any>): Observable<User>

    /**
     * 登出
     */
    @POST("sys/logout")
    suspend fun logout(): ResponseBody

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("sys/regist")
    fun register(@FieldMap map: MutableMap<String, @JvmSuppressWildcards Any>): Observable<User>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("sys/reset_password")
    fun modifyPsw(@FieldMap map: MutableMap<String, Any>): Observable<User>

    /**
     * 刷新token
     */
    @POST("sys/refresh_token")
    fun refreshToken(): Observable<TokenResponse>

    /**
     * 获取员工信息
     */
    @GET("users/0/auto_employee")
    fun autoEmployee(@Query("searchKey") searchKey: String): Observable<CommonResponse<Employee>>

    /**
     * 获取员工信息
     */
    @GET("users/0/auto_employee")
    suspend fun getEmployee(@Query("searchKey") searchKey: String): CommonResponse<Employee>

    /**
     * 提交审核信息
     */
    @PUT("users/{id}/applyfd")
    fun submitApproveInfo(
        @Path("id") id: Long,
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<CommitAptInfoResponse>

    /**
     * 获取权限
     */
    @GET("users/pmsion-info")
    suspend fun permissionCode(): PermissionResponse
}
