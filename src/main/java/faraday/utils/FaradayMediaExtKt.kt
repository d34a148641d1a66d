/*
 * Converts ServerImage records to FaradayMedia and back, and saves media to the device.
 * saveWithPermission asks for storage permission in a way that depends on the context type. Once
 * permission is granted, save dispatches on the media type to a saver that downloads remote items
 * or stores local data, reporting the outcome through the callback.
 */
package faraday.utils

import android.content.Context
import android.graphics.BitmapFactory

import androidx.fragment.app.FragmentActivity

import com.brarato.base.utils.toast
import com.brarato.ext.requestPermission
import com.brarato.ext.save
import com.brarato.service.image.ServerImage
import com.brarato.utils.SystemDownloader

import faraday.activity.FlutterContainerActivity

import kotlin.text.endsWith

/**
 * 将ServerImage 转换为通用多媒体类型
 */
fun ServerImage.toMedia(): FaradayMedia {
    // The name doubles as the remote address, so a missing one throws.
    val url =
        name ?: throw IllegalArgumentException("ServerImage name is null")
    // The kind is chosen by case-insensitive suffix: "a.PDF" becomes a PDF, "clip.mp4" a video,
    // and anything else, such as "photo.jpg", an image.
    val media = when {
        url.endsWith("pdf", true) -> FaradayMedia.PDF.remote(url)
        url.endsWith("mp4", true) -> FaradayMedia.Video.remote(url)
        else -> FaradayMedia.Image.remote(url)
    }
    return media.put(
        "name" to url,
        "url" to url,
        "fileName" to fileName.orEmpty(),
        "extName" to extName.orEmpty()
    )
}

@Suppress("UNCHECKED_CAST")
fun Map<String, Any>.convertToServerImage(): ServerImage {
    // Reverses toMedia's extras; a missing key gives null, while a non-String value makes the cast
    // throw.
    return ServerImage(
        extName = this["extName"] as String?,
        fileName = this["fileName"] as String?,
        name = this["name"] as String?
    )
}

fun FaradayMedia.saveWithPermission(context: Context, callback: (saved: Boolean) -> Unit) {
    // Only these two context kinds are handled; for any other, nothing happens and the callback is
    // never invoked.
    when (context) {
        is FlutterContainerActivity -> {
            requireFaraday(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "请授予APP存储权限，以保存图片") {
                save(callback)
            }
        }
        is FragmentActivity -> {
            context.requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // On denial a toast is shown and the callback is not called.
                if (!it) {
                    toast("请授予APP存储权限，以保存图片")
                    return@requestPermission
                }
                save(callback)
            }
        }
        else -> {
        }
    }
}

fun FaradayMedia.save(callback: (saved: Boolean) -> Unit) {
    when (type) {
        FaradayMediaType.IMAGE -> saveImage(callback)
        FaradayMediaType.VIDEO -> saveVideo(callback)
        FaradayMediaType.PDF -> savePDF(callback)
    }
}

private fun FaradayMedia.saveImage(callback: (saved: Boolean) -> Unit) {
    when {
        // Remote images go to the system downloader; byte arrays and file paths are decoded into a
        // bitmap and saved locally.
        isRemote -> {
            SystemDownloader.simpleDownload(url!!, callback)
        }
        isObject -> {
            obj!!.run {
                BitmapFactory.decodeByteArray(this, 0, this.size)
            }.let { callback(it.save()) }
        }
        else -> {
            BitmapFactory.decodeFile(path!!).run {
                callback(save())
            }
        }
    }
}

private fun FaradayMedia.savePDF(callback: (saved: Boolean) -> Unit) {
    // Local PDFs count as saved without any copying.
    if (isLocal) return callback(true)
    SystemDownloader.simpleDownload(url!!, callback)
}

private fun FaradayMedia.saveVideo(callback: (saved: Boolean) -> Unit) {
    // Local videos likewise report success at once.
    if (isLocal) return callback(true)
    SystemDownloader.simpleDownload(url!!, callback)
}
