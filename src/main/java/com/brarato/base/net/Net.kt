/*
 * Builds the app's Retrofit instances and performs raw OkHttp uploads and GETs. Both Retrofit
 * instances share one client with header and 401 interceptors. The upload and GET helpers instead
 * use a plain OkHttpClient without those interceptors. Retrofit service interfaces come from
 * create for coroutine or plain calls and from createRx for RxJava 2 return types.
 */
package com.brarato.base.net

import com.brarato.base.net.converter.NullOnEmptyConverterFactory
import com.brarato.base.net.converter.QueryMapConverterFactory
import com.brarato.base.net.interceptor.Handle401Interceptor
import com.brarato.base.net.interceptor.HeaderInterceptor

import java.io.File

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Net {

    /**
     * The system property brarato.backend, when set (e.g. "http://127.0.0.1:8080/"), points every
     * host below at that server instead.
     */
    private val backend: String? = System.getProperty("brarato.backend")

    val BASE_URL = (backend ?: "https://www.app-host.example/") + "api/v1/"
    val IMAGE_HOST = backend ?: "https://static.app-host.example/"

    private val client = OkHttpClient.Builder()
        .addInterceptor(HeaderInterceptor())
        .addInterceptor(Handle401Interceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Retrofit asks converter factories in the order added, so the null-on-empty and query-map
     * converters get first chance before Gson.
     */
    val jsonRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(QueryMapConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * Exposed as a static field for Java callers.
     */
    @JvmStatic
    val rxRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(QueryMapConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * The reified type lets callers write Net.create<Api>() without passing a class.
     */
    inline fun <reified T> create(): T = jsonRetrofit.create(T::class.java)

    inline fun <reified T> createRx(): T = rxRetrofit.create(T::class.java)

    /**
     * Blocks the calling thread. Returns 200 for any successful status, the HTTP code otherwise,
     * and 0 if building or sending the request throws.
     */
    fun upload(url: String, file: File, params: Map<String, String>? = null): Int {

        val builder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            params?.forEach {
                addFormDataPart(it.key, it.value)
            }
            // The file part goes after the form fields and is always labelled image/png, whatever
            // the file's extension.
            addFormDataPart(
                "file",
                file.name,
                file.asRequestBody("image/png".toMediaType())
            )
        }

        return try {
            val request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()

            val response = OkHttpClient().newCall(request).execute()
            // use closes the response so its connection is released.
            response.use { if (it.isSuccessful) 200 else it.code }
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }

    }

    /**
     * The request runs synchronously on the calling thread inside the suspend block; the caller
     * gets the body and must close it.
     */
    suspend fun requestGet(
        url: String
    ): ResponseBody = suspendCancellableCoroutine { cot ->
        return@suspendCancellableCoroutine try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = OkHttpClient().newCall(request).execute()
            // A missing body throws, which the catch below reports like any other failure.
            val body = response.body ?: throw Exception("response body is null")
            if (response.isSuccessful) {
                cot.resume(body)
                return@suspendCancellableCoroutine
            }
            // A non-success status becomes an HttpException carrying the code and body, so
            // handlers can read the error body.
            throw HttpException(
                retrofit2.Response.error<Any>(response.code, body)
            )
        } catch (e: Throwable) {
            // failures go to the global handler and are also passed on to the caller
            MainScope().launch {
                // The handler runs on the main dispatcher, while the caller is resumed with the
                // same exception right away.
                NetErrorHandler.handleError(e)
            }
            cot.resumeWithException(e)
            return@suspendCancellableCoroutine
        }
    }

}
