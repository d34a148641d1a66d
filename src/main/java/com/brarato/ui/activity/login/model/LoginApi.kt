/*
 * Retrofit sign-in calls: login sends the LoginReq as the request body and loginAuth posts the
 * one-tap token as a form field, both yielding the User; refreshToken posts nothing and yields a
 * TokenResponse.
 */
package com.brarato.ui.activity.login.model

import com.brarato.modules.usercenter.service.entity.response.TokenResponse
import com.brarato.service.entity.response.User
import com.brarato.ui.activity.login.bean.LoginReq
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    /** 密码或验证码登录 */
    @POST("sys/login")
    suspend fun login(@Body req: LoginReq): User

    /** 本机号码一键登录 */
    @FormUrlEncoded
    @POST("sys/login_auth")
    suspend fun loginAuth(@Field("token") token: String): User

    /** 刷新token */
    @POST("sys/refresh_token")
    suspend fun refreshToken(): TokenResponse
}
