/*
 * Uploads FaradayMedia lists to Qiniu storage in the background and rewrites form values to
 * describe them. uploadFormImage and uploadAsync copy each item with a prefix and hand the copies
 * to uploadMedias. They then return or store the copies' extras or names at once, before any
 * upload has finished. uploadMedias fetches one upload token per call on the IO dispatcher and
 * passes each local item to uploadMedia, which picks a storage key and starts a put on the shared
 * UploadManager. Results only reach onUploadResult, which prints them.
 */
package com.brarato.service.image

import com.google.gson.Gson
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.brarato.base.context.AppProvider
import com.brarato.base.net.Net
import com.brarato.modules.house.detail.api.ImageApi
import faraday.utils.FaradayMedia
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.Luban

object ImageManager {
    /**
     * Every upload started by this object shares this manager; resumable uploads run with up to
     * three concurrent tasks.
     */
    private val uploadManager = UploadManager(
        Configuration.Builder()
            .useConcurrentResumeUpload(true)
            .concurrentTaskCount(3)
            .build()
    )

    /**
     * Compresses the file with Luban; returns the original file if compression fails.
     */
    private fun File.shrink(): File {
        return try {
            Luban.with(AppProvider.context).load(this).get(path)
        } catch (e: Throwable) {
            this
        }
    }

    /**
     * 上传 key=[tag] 的图片。  form 的特殊处理
     * @param encodeType =1 : map[tag] = list of extras
     *        encodeType =2:  map[tag] = json of extras list
     *        encodeType =3:  map[tag] = name of the first image
     *        encodeType =4:  map[tag] = json of names list
     */
    @Suppress("UNCHECKED_CAST")
    fun uploadFormImage(
        tag: String,
        prefix: String,
        values: MutableMap<String, Any>,
        encodeType: Int = 1
    ) {
        // Leaves values untouched when the entry is missing, is not a list, or holds any element
        // that is not a FaradayMedia. An empty list passes the check, so encodeType 3 then stores
        // an empty string.
        val imageList: List<FaradayMedia> = when (val media = values[tag]) {
            is List<*> -> {
                if (media.all { it is FaradayMedia }) {
                    media as List<FaradayMedia>
                } else {
                    return
                }
            }
            else -> {
                return
            }
        }

        val copy = imageList.map { it.copyPrefix(prefix) }
        uploadMedias(copy)
        // This runs right after the uploads are only scheduled, so values describes the prefixed
        // copies whether or not their uploads later succeed. For example, with two images,
        // encodeType 4 stores a JSON array of their two name entries.
        when (encodeType) {
            2 -> values[tag] = Gson().toJson(copy.map { it.extras })
            3 -> values[tag] = copy.firstOrNull()?.get("name") ?: ""
            4 -> values[tag] = Gson().toJson(copy.map { it["name"] })
            else -> values[tag] = copy.map { it.extras }
        }
    }


    fun uploadAsync(prefix: String, images: List<FaradayMedia>): List<Map<String, Any?>> {
        val copy = images.map { it.copyPrefix(prefix) }
        uploadMedias(copy)
        return copy.map { it.extras }
    }

    fun uploadMedias(media: List<FaradayMedia>?) {
        // If the token request or the start of any upload throws, the handler prints the stack
        // trace and the remaining items of this call are skipped.
        GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {

            val token = Net.jsonRetrofit.create(ImageApi::class.java)
                .getToken()

            media?.forEach {
                // Non-local items are not uploaded but still appear in the extras or names that
                // callers store.
                if (it.isLocal) {
                    uploadMedia(token.uptoken, it)
                }
            }
        }
    }

    internal fun uploadMedia(token: String, media: FaradayMedia) {
        // The url entry wins over name; requireNotNull throws IllegalArgumentException when
        // neither is a String.
        val key = media["url"] as? String ?: media["name"] as? String
        requireNotNull(key) { "Media key is null! Please check Media#ext,both url and name are null" }

        if (media.isObject) {
            uploadManager.put(
                media.obj, key, token,
                UpCompletionHandler { key1: String, info: ResponseInfo, response: JSONObject ->
                    onUploadResult(
                        key1,
                        info,
                        response
                    )
                },
                null
            )
        } else {
            uploadManager.put(
                media.path, key, token, { key1: String, info: ResponseInfo, response: JSONObject ->
                    onUploadResult(
                        key1,
                        info,
                        response
                    )
                },
                null
            )
        }
    }

    private fun onUploadResult(key: String, info: ResponseInfo, response: JSONObject) {
        println(
            """
            上传结果：isOK=${info.isOK}
                     key=$key
                     info=$info
                     response =$response"
            """
        )
    }
}
