/*
 * Lets an activity pick images or videos from the gallery, or capture a photo or video with the
 * camera, and hands the resulting file paths to a callback. FragmentActivity hosts go to
 * MediaUtil, while FaradayActivity hosts go to a dispatcher keyed by the from code. Each Faraday
 * path first gets permissions through requireFaraday, then launches an activity with Faraday.push
 * and turns its result into paths. The callback runs only on success, so a denied permission, no
 * current activity or an unresolvable file leaves it uncalled.
 */
package faraday.utils

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.getFilePath
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.utils.Glide4Engine
import com.brarato.utils.MediaUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import faraday.activity.FlutterContainerActivity
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 选取相机或者媒体文件
 *
 * @param maxCount 选取最大数量
 * 调用此函数时，宿主可支持FragmentActivity或者FaradayActivity
 * */
fun Activity.pickMedia(maxCount: Int, from: Int, callback: (List<String>) -> Unit) {
    // Any other host type throws IllegalArgumentException here, before anything is launched.
    require(this is FragmentActivity || this is FaradayActivity) {
        "Context must be FragmentActivity or FaradayActivity"
    }
    // An activity that is both a FragmentActivity and a FaradayActivity takes this branch, so the
    // Faraday flow never runs for it.
    if (this is FragmentActivity) {
        MediaUtil.getImage(this, maxCount, from, callback)
        return
    }

    if (this is FaradayActivity) {
        pickMedia(this, maxCount, from, callback)
    }
}

private fun pickMedia(
    activity: FaradayActivity,
    maxCount: Int,
    from: Int,
    callback: (List<String>) -> Unit
) {
    // For example, from = 2 calls pickFromGallery with video = true, which limits the choice to
    // MP4. A code outside 0 to 3 matches no branch, so the callback is never called.
    when (from) {
        0 -> {
            pickFromGallery(activity, maxCount, false, callback)
        }

        1 -> {
            takePhoto(activity, callback)
        }

        2 -> {
            pickFromGallery(activity, maxCount, true, callback)
        }

        3 -> {
            takeVideo(activity, callback)
        }
    }
}

private fun pickFromGallery(
    activity: FaradayActivity,
    maxCount: Int,
    video: Boolean,
    callback: (List<String>) -> Unit
) {
    requireFaraday(
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
        "请授予APP存储权限，以选取照片"
    ) {
        val type = if (video) {
            EnumSet.of(MimeType.MP4)
        } else {
            MimeType.ofImage()
        }

        // Configures the picker, so it must run before MatisseActivity is pushed below.
        Matisse.from(activity)
            .choose(type)
            .maxSelectable(maxCount)
            .countable(true)
            .thumbnailScale(0.85f) //缩放
            .imageEngine(Glide4Engine())

        // The intent is built on the current Faraday activity, not the passed one. If there is
        // none, the picker does not open.
        Faraday.currentActivity?.let { currentActivity ->
            Faraday.push(
                Intent(currentActivity, MatisseActivity::class.java)
            ) {
                val loading = Loading.show(activity)
                // Paths are resolved on the IO dispatcher while the loading dialog shows. The code
                // then switches to the main thread to dismiss the dialog and deliver the list.
                GlobalScope.launch(Dispatchers.IO) {
                    val pathList: List<String> = Matisse.obtainPathResult(it)
                    withContext(Dispatchers.Main) {
                        loading.dismiss()
                        callback(pathList)
                    }
                }
            }
        }
    }
}

private fun takeVideo(activity: FaradayActivity, callback: (List<String>) -> Unit) {
    requireCamera {
        // An empty MediaStore row is inserted so the camera app writes into it through
        // EXTRA_OUTPUT. If the insert returns null, the capture still launches but no path is
        // delivered.
        var uri = activity.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues()
        )
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10485760L)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        Faraday.push(intent) {
            uri?.let {
                // The result intent is ignored, and the path comes from the URI created before
                // launch.
                val filePath = it.getFilePath() ?: return@push
                callback(listOf(filePath))
            }
        }
    }
}

private fun takePhoto(activity: FaradayActivity, callback: (List<String>) -> Unit) {
    requireCamera {
        val imageUri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()
        )

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)

        Faraday.push(cameraIntent) {
            imageUri?.let {
                val filePath = it.getFilePath() ?: return@let
                callback(listOf(filePath))
            }
        }
    }
}

/**
 * 确保相机权限
 * */
private fun requireCamera(callback: () -> Unit) {
    requireFaraday(
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        "请授予APP相机和存储权限，以使用相机拍照",
        callback
    )
}

/**
 * Requests permissions through the current FlutterContainerActivity and runs the callback only
 * when they are granted; otherwise it toasts the message. With no current activity, nothing
 * happens at all.
 */
fun requireFaraday(permissions: Array<String>, errorMessage: String, callback: () -> Unit) {
    Faraday.currentActivity?.let {
        if (it !is FlutterContainerActivity) {
            toast(errorMessage)
            return
        }
        it.requestPermission(*permissions) { updated ->
            if (updated) {
                callback.invoke()
            } else {
                toast(errorMessage)
            }
        }
    }
}
