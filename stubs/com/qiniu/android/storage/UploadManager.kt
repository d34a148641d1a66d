// Stand-in for the Qiniu upload SDK: POSTs the file as multipart (token, key, file) to the URL in system property qiniu.upload.url.
package com.qiniu.android.storage

import com.qiniu.android.http.ResponseInfo
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Without qiniu.upload.url the handler is called at once with a failed ResponseInfo and no request is made;
 * otherwise it is called on OkHttp's callback thread when the request ends.
 */
class UploadManager(val configuration: Configuration) {
    private val client = OkHttpClient()

    /**
     * The options argument is ignored here, unlike the Qiniu SDK, where UploadOptions carries
     * custom params, a MIME type, a progress handler and a cancellation signal.
     */
    fun put(data: ByteArray?, key: String, token: String, handler: UpCompletionHandler, options: Any?) =
        upload(data?.toRequestBody(OCTET), key, token, handler)

    fun put(filePath: String?, key: String, token: String, handler: UpCompletionHandler, options: Any?) =
        upload(filePath?.let(::File)?.takeIf { it.isFile }?.asRequestBody(OCTET), key, token, handler)

    private fun upload(body: RequestBody?, key: String, token: String, handler: UpCompletionHandler) {
        // The Qiniu SDK chooses its upload host from the bucket's region, but this stub's only
        // target is this property.
        val url = System.getProperty("qiniu.upload.url")
        if (url.isNullOrEmpty() || body == null) {
            val error = if (body == null) "no data to upload" else "qiniu.upload.url is not set"
            handler.complete(key, ResponseInfo(ResponseInfo.InvalidArgument, error), JSONObject())
            return
        }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token)
            .addFormDataPart("key", key)
            .addFormDataPart("file", key, body)
            .build()
        val request = try {
            Request.Builder().url(url).post(form).build()
        } catch (e: IllegalArgumentException) {
            handler.complete(key, ResponseInfo(ResponseInfo.InvalidArgument, e.toString()), JSONObject())
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                handler.complete(key, ResponseInfo(ResponseInfo.NetworkError, e.toString()), JSONObject())

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string().orEmpty() }
                val json = try { JSONObject(text) } catch (e: Exception) { JSONObject() }
                val error = if (response.isSuccessful) null else json.optString("error", response.message)
                handler.complete(key, ResponseInfo(response.code, error), json)
            }
        })
    }

    private companion object {
        val OCTET = "application/octet-stream".toMediaType()
    }
}
