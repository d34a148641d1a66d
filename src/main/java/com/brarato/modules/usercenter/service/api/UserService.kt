/*
 * Declares suspending Retrofit calls for the user info and the company info. GET reads each one
 * and PUT on the same path writes it. The update bodies are maps whose values may be null.
 * @JvmSuppressWildcards keeps the value type as Any? for Retrofit.
 */
package com.brarato.modules.usercenter.service.api

import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.service.entity.response.User
import com.brarato.service.entity.response.UserInfoResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserService {
    /**
     * 个人信息
     */
    @GET("users/info")
    suspend fun userInfo(): UserInfoResponse

    /**
     * 修改个人信息
     */
    @PUT("users/info")
    suspend fun reviseUseInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): User

    /**
     * 公司(公寓)信息
     */
    @GET("users/company")
    suspend fun companyInfo(): CompanyInfoResponse

    /**
     * 修改公司(公寓)信息
     */
    @PUT("users/company")
    suspend fun reviseCompanyInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): ResponseBody
}
