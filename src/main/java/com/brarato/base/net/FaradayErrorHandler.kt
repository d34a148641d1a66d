/*
 * Handles uncaught coroutine exceptions from HTTP calls by parsing the error body as JSON and
 * storing its errorCode and message in shared fields. Callbacks attached with onFaradayError read
 * those fields afterwards. An UPDATE code also shows the update board.
 */
package com.brarato.base.net

import com.google.gson.Gson
import com.brarato.base.widget.dialog.UpdateBoard

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import retrofit2.HttpException

object FaradayErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * Shared across all coroutines, so these hold the last parsed error; when the exception is not
     * an HttpException they keep their previous values.
     */
    var code: String = ""
    var msg: String = ""

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        if (exception !is HttpException) return
        try {
            val body = exception.response()?.errorBody()?.string()
            // An empty or non-JSON body throws here or on the map access below, and the catch
            // swallows it.
            val errMap = Gson().fromJson(body, Map::class.java)
            errMap.let {
                // Non-string values, such as a numeric errorCode, become an empty string.
                code = it["errorCode"] as? String ?: ""
                msg = it["message"] as? String ?: ""
            }
            if (code == "UPDATE") {
                UpdateBoard.show(msg)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
