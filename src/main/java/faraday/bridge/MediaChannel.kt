/*
 * Bridges a Flutter method channel to native media features: picking photos or videos, previewing
 * them, uploading them and saving them. Each incoming call is parsed from loosely typed maps or
 * lists and answered exactly once through the callback passed to its handler. Picked files are
 * turned into media records on an IO thread behind a loading spinner, and videos get a thumbnail
 * frame written to the external cache directory. The public preview helpers let native code open
 * the same previewer without going through the channel.
 */
package faraday.bridge

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import com.brarato.base.context.AppProvider
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.save
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.service.image.ImageManager
import faraday.openFlutter
import faraday.utils.FaradayMedia
import faraday.utils.MediaPreviewer
import faraday.utils.pickMedia
import faraday.utils.saveWithPermission
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaChannel : MethodChannel.MethodCallHandler {
    fun register(messenger: BinaryMessenger) {
        // The singleton object itself is the handler, so registering again on a new messenger
        // reuses the same stateless instance.
        MethodChannel(messenger, "flutter_reborn/media").setMethodCallHandler(this)
    }

    fun previewImage(
        context: Context,
        medias: List<FaradayMedia>,
        initIndex: Int,
        callback: ((Int, FaradayMedia) -> Unit)? = null
    ) {
        // initIndex must be a valid index into medias, otherwise this throws before any preview
        // opens.
        val media = medias[initIndex]
        // 视频走视频预览页
        if (media.isVideo) {
            previewVideo(context, media)
            return
        }
        if (callback == null) {
            MediaPreviewer(context, medias, initIndex).show()
            return
        }
        // The previewer returns a map keyed by media index, and the callback is invoked once per
        // entry.
        MediaPreviewer(context, medias, initIndex).show { map ->
            map.forEach { (k, v) -> callback(k, v) }
        }
    }

    fun previewVideo(context: Context, media: FaradayMedia) {
        // Prefers the remote url, then the local path, and falls back to an empty string when both
        // are null.
        context.openFlutter(FlutterRoute.VideoPreviewPage(media.url ?: media.path ?: "", ""))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "pick_media" -> pickMedia(call.arguments) { result.success(it) }
            "preview" -> preview(call.arguments) { result.success(it) }
            "upload" -> upload(call.arguments) { result.success(it) }
            "save" -> save(call.arguments) { result.success(it) }
            else -> result.notImplemented()
        }
    }

    /**
     * Replies with an empty map if there is no current activity or the arguments are malformed;
     * missing or mistyped editable and initIndex values throw instead.
     */
    private fun preview(arguments: Any, callback: (HashMap<Int, HashMap<String, Any?>>) -> Unit) {
        val context = Faraday.getCurrentActivity() ?: return callback(HashMap())
        val args = (arguments as? Map<*, *>)?.takeIf {
            it.all { (k, v) -> k is String && v is Any }
        } ?: return callback(HashMap())
        val medias = (args["medias"] as? List<*>)?.takeIf { it.all { it is Map<*, *> } } ?: return callback(HashMap())
        val editable = args["editable"] as Boolean
        val initIndex = args["initIndex"] as Int
        val mediaList = medias.map { FaradayMedia.fromFlutter(it as Map<*, *>) }
        if (editable) {
            MediaPreviewer(context, mediaList, initIndex).show { map ->
                val dartData = HashMap<Int, HashMap<String, Any?>>()
                // Each edited media is converted back to its Flutter map through value, keyed by
                // its index in the list.
                map.forEach { (k, v) -> dartData[k] = v.value }
                // 监听回调
                callback(dartData)
            }
        }
        // 无需编辑直接预览
        else {
            MediaPreviewer(context, mediaList, initIndex).show()
            // 预览
            callback(HashMap())
        }
    }

    private fun upload(arguments: Any, callback: (Boolean) -> Unit) {
        // Becomes null when the argument is not a list made only of maps.
        val medias =
            (arguments as? List<*>)?.takeIf { it.all { it is Map<*, *> } }
                ?.map { FaradayMedia.fromFlutter(it as Map<*, *>) }
        ImageManager.uploadMedias(medias)
        // Replies true right after handing the medias to the upload manager, without waiting for
        // the result.
        callback(true)
    }

    private fun save(args: Any, callback: (Boolean) -> Unit) {
        // Replies false without an activity or with malformed arguments; otherwise
        // saveWithPermission decides the reply.
        val fromActivity = Faraday.getCurrentActivity() ?: return callback(false)
        val argsMedia = (args as? Map<*, *>)?.takeIf {
            it.all { (k, v) -> k is String && v is Any }
        } ?: return callback(false)
        val media = FaradayMedia.fromFlutter(argsMedia)
        media.saveWithPermission(fromActivity, callback)
    }

    private fun pickMedia(arguments: Any, callback: (List<HashMap<String, Any?>>) -> Unit) {
        val fromActivity = Faraday.getCurrentActivity() ?: return callback(emptyList())
        val args = (arguments as? Map<*, *>)?.takeIf {
            it.all { (k, v) -> k is String && v is Any }
        } ?: return callback(emptyList())
        val onlyVideo = args["onlyVideo"] as Boolean
        val maxCount = args["maxCount"] as Int
        val allowRecordVideo = args["allowRecordVideo"] as Boolean
        val allowTakePhoto = args["allowTakePhoto"] as Boolean
        // allowTakePhoto only counts when onlyVideo is false. For example, onlyVideo true with
        // allowRecordVideo false gives 2, while onlyVideo false with allowTakePhoto false gives 0.
        val pickType = when {
            onlyVideo && allowRecordVideo -> 3
            onlyVideo && !allowRecordVideo -> 2
            !onlyVideo && allowTakePhoto -> 1
            else -> 0
        }
        fromActivity.pickMedia(maxCount, pickType) { pathList ->

            MainScope().launch {
                // 加入loading 转圈图
                val loading = Loading.show(fromActivity)
                // Thumbnail extraction and file writes run on IO while the loading spinner stays
                // up. The list keeps the order of pathList; a file that can't be read gives none.
                val dataList = runCatching {
                    withContext(Dispatchers.IO) {
                        // Because runCatching wraps the whole map, an exception on any single path
                        // makes the reply an empty list.
                        pathList.map {
                            localMedia(it).value
                        }
                    }
                }.getOrDefault(emptyList())
                loading.dismiss()
                callback(dataList)
            }

        }
    }

    private fun localMedia(path: String): FaradayMedia {
        // A path with no dot yields the whole path here, so it is treated as an image; "clip.MP4"
        // lowercases to "mp4" and becomes a video.
        val ext = path.substringAfterLast(".").lowercase(Locale.getDefault())
        return if (ext == "mp4") {
            FaradayMedia.Video.local(path).apply {
                set("thumbnail", videoThumb(path))
            }
        } else {
            FaradayMedia.Image.local(null, path).apply {
                set("fileName", path.substringAfterLast("/"))
                set("extName", "png")
            }
        }
    }

    private fun videoThumb(path: String): FaradayMedia {
        val retriever = MediaMetadataRetriever()
        val bitmap = try {
            retriever.setDataSource(path)
            //获得视频帧图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later it tries frame index 10 first and falls back to frameAtTime
                // if that throws or returns null.
                runCatching { retriever.getFrameAtIndex(10) }.getOrNull() ?: retriever.frameAtTime
            } else {
                retriever.frameAtTime
            }
        } finally {
            // Runs even when setDataSource throws, so the retriever is released on every path.
            retriever.release()
        }
        // The millisecond timestamp names the thumbnail, so two thumbnails written within the same
        // millisecond share a file name.
        val file = File(AppProvider.context.externalCacheDir, "${System.currentTimeMillis()}.png")
        // A null frame throws here; when called from pickMedia, that empties the whole reply.
        bitmap!!.save(file)
        return FaradayMedia.Image.local(null, file.path)
    }

}
