package com.brarato.base.net.interceptor

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.brarato.base.cache.UserCache
import com.brarato.base.context.AppProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A 401 means the token is no longer valid: it is cleared and the sign-in screen opens as a new
 * task. The response still goes on to the caller, whose error handler sees the 401.
 */
class Handle401Interceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401 && UserCache.getToken().isNotEmpty()) {
            UserCache.clearToken()
            Handler(Looper.getMainLooper()).post {
                val context = AppProvider.context
                val intent = Intent().setClassName(context, "com.brarato.ui.activity.login.PrimaryLoginActivity")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }
        return response
    }
}
