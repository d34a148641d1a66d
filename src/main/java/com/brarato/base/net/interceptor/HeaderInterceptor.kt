package com.brarato.base.net.interceptor

import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's token and the app's user agent to each request, and keeps the token
 * that a sign-in response hands back in its Authorization header.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val token = UserCache.getToken()
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        if (Configs.userAgent.isNotEmpty()) builder.header("User-Agent", Configs.userAgent)
        val response = chain.proceed(builder.build())
        response.header("Authorization")?.removePrefix("Bearer ")?.let { UserCache.saveToken(it) }
        return response
    }
}
