package com.brarato.base.net

import com.brarato.base.cache.UserCache
import com.brarato.base.utils.ext.showError
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.HttpException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The default error handler of the network coroutines: keeps the last error's code and message
 * from the backend's error body and tells the user.
 */
object NetErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    var code: String = ""
    var msg: String = ""

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handleError(exception)
    }

    fun handleError(exception: Throwable) {
        exception.printStackTrace()
        if (exception is HttpException) {
            code = exception.code().toString()
            msg = exception.message()
            try {
                val body = exception.response()?.errorBody()?.string()
                val errMap = Gson().fromJson(body, Map::class.java)
                code = errMap["errorCode"] as? String ?: code
                msg = errMap["message"] as? String ?: msg
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // A 401 has already been handled by Handle401Interceptor.
            if (exception.code() != 401 && msg.isNotEmpty()) showError(msg)
        } else {
            code = ""
            msg = "网络连接失败"
            showError(msg)
        }
    }
}
