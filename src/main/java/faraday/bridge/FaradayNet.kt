/*
 * Carries out HTTP requests issued from Flutter, using a Retrofit interface on the shared JSON
 * Retrofit instance. request picks the verb and runs the blocking call on the IO dispatcher inside
 * a main-scope coroutine. It then reports through onComplete either a success map with the body as
 * a JSON string, or a failure map with code 500 carrying the error's code and message.
 */
package faraday.bridge

import com.google.gson.JsonElement
import com.brarato.base.net.FaradayErrorHandler
import com.brarato.base.net.Net
import com.brarato.base.net.onFaradayError
import com.brarato.flutter.g_faraday.channels.NetHandler
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FaradayNet : NetHandler {
    override fun request(
            method: String,
            url: String,
            params: HashMap<String, Any>?,
            headers: HashMap<String, String>?,
            onComplete: (data: Any?) -> Unit
    ) {
        val requestParams = params ?: HashMap()
        // Upper-casing lets "get" match. An unknown verb throws before any coroutine starts, so
        // onComplete is never called. GET and DELETE send params as a query, while POST and PUT
        // send them as the body.
        val netCall = when (method.toUpperCase(Locale.getDefault())) {
            "GET" -> api.get(url, requestParams)
            "POST" -> api.post(url, requestParams)
            "PUT" -> api.put(url, requestParams)
            "DELETE" -> api.delete(url, requestParams)
            else -> throw RuntimeException("Unsupported method $method")
        }

        val job = MainScope().launch(FaradayErrorHandler) {
            val response = netCall.call()
            val code = response.code()
            // A status outside 200..299 is thrown rather than passed to succeed(), so it is
            // reported as a failure like network errors.
            if (code !in 200..299) throw HttpException(response)

            val map = succeed(response.body())
            onComplete(map)
        }
        // Errors caught by FaradayErrorHandler arrive here as a code and a message, and are turned
        // into the failure map.
        job.onFaradayError { code, message ->
            onComplete(failed(code, message))
        }
    }

    /**
     * Created once per FaradayNet instance, when it is constructed.
     */
    private val api: FaradayFutureApi = Net.jsonRetrofit.create(FaradayFutureApi::class.java)

    interface FaradayFutureApi {
        @GET
        operator fun get(
                @Url url: String, @QueryMap params: HashMap<String, Any>
        ): Call<JsonElement>

        @PUT
        fun put(@Url url: String, @Body body: HashMap<String, Any>): Call<JsonElement>

        @POST
        fun post(@Url url: String, @Body body: HashMap<String, Any>): Call<JsonElement>

        @DELETE
        fun delete(
                @Url url: String, @QueryMap map: HashMap<String, Any>
        ): Call<JsonElement>
    }

    /**
     * Wraps the blocking execute as a suspend call. It runs on IO in GlobalScope and resumes with
     * the response or the thrown error, and it is not cancelled together with the caller's job.
     */
    private suspend fun <T> Call<T>.call(): Response<T> =
            suspendCoroutine { continuation ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        continuation.resume(execute())
                    } catch (t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                };
            }


    /**
     * For example, a body {"a":1} becomes {"code":200, "data":"{\"a\":1}", "fromAndroid":true}. A
     * null body gives null data.
     */
    private fun succeed(json: JsonElement?) = mapOf(
            "code" to 200,
            "data" to json?.toString(),  // the JSON body is passed on as a string
            "fromAndroid" to true
    )

    /**
     * The top-level code is always 500. The original code string is nested inside "data".
     */
    private fun failed(code: String, message: String) = mapOf(
            "code" to 500,
            "data" to mapOf(
                    "code" to code,
                    "message" to message
            )
    )
}
