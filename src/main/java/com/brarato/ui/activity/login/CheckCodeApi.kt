/*
 * Retrofit call that checks an SMS code: it posts the mobile and code as form fields and returns
 * the raw response body.
 */
package com.brarato.ui.activity.login

import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CheckCodeApi {
    /** 校验短信验证码；错误的验证码返回错误状态 */
    @FormUrlEncoded
    @POST("sys/check_sms_code")
    suspend fun checkMessageCode(@Field("mobile") mobile: String, @Field("code") code: String): ResponseBody
}
