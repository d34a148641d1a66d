/*
 * Gets local file paths of images or videos, either picked from the gallery with Matisse or
 * captured by the camera, and hands them to a callback. getImage dispatches on the source code.
 * Each path first asks for permissions, then launches an activity for result. The camera paths
 * pre-create a MediaStore entry as the output target and remove it if capture is cancelled.
 */
package com.brarato.utils

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.fillArgs
import com.brarato.ext.getFilePath
import com.brarato.ext.require
import com.brarato.ext.startForResult
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import java.util.EnumSet

object MediaUtil {
    const val PICK_IMAGE = 0
    const val TAKE_PHOTO = 1
    const val PICK_VIDEO = 2
    const val TAKE_VIDEO = 3

    fun getImage(context: FragmentActivity, maxSelectable: Int, from: Int, callback: ((List<String>) -> Unit)) {
        // The branches use literals equal to PICK_IMAGE through TAKE_VIDEO; any other value does
        // nothing, and the callback never fires.
        when (from) {
            0 -> context.pickMedia(maxSelectable, false, callback)
            1 -> context.takePhoto(callback)
            2 -> context.pickMedia(maxSelectable, true, callback)
            3 -> context.takeVideo(callback)
        }
    }

    private fun FragmentActivity.pickMedia(count: Int, isVideo: Boolean, method: (List<String>) -> Unit) {
        require(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), "请授予APP存储权限，以选取照片") {
            // The builder's result is not kept; the picker is started below through startForResult
            // with an explicit MatisseActivity intent.
            Matisse.from(this)
                .choose(if (isVideo) EnumSet.of(MimeType.MP4) else MimeType.ofImage())
                .countable(true)
                .maxSelectable(count)
                .thumbnailScale(.85f)
                .imageEngine(Glide4Engine())
            startForResult(Intent(this, MatisseActivity::class.java).fillArgs(arrayOf())) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reached only on RESULT_OK with non-null data, so a cancelled picker invokes
                    // nothing.
                    val paths = Matisse.obtainPathResult(data)
                    method(paths)
                }
            }
        }
    }

    private fun FragmentActivity.takeVideo(method: (List<String>) -> Unit) {
        requireCamera {
            val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues())
            startCamera(Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                // Caps recording at 10 * 1024 * 1024 = 10,485,760 bytes.
                putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10L * 1024 * 1024)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }) {
                method(listOf(it))
            }
        }
    }

    private fun FragmentActivity.takePhoto(method: (List<String>) -> Unit) {
        requireCamera {
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
            startCamera(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }) {
                method(listOf(it))
            }
        }
    }


    private fun FragmentActivity.startCamera(intent: Intent, method: (String) -> Unit) {
        // The output Uri is read back from the intent, so it must be put there before this call. A
        // null insert result means no path is reported and nothing is deleted.
        val uri = intent.getParcelableExtra<Uri?>(MediaStore.EXTRA_OUTPUT)
        startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                uri?.getFilePath()?.let {
                    method(it)
                }
            } else {
                // A cancelled or failed capture deletes the pre-created, empty MediaStore row.
                uri?.let { contentResolver.delete(it, null, null) }
            }
        }
    }

    private fun FragmentActivity.requireCamera(block: () -> Unit) {
        require(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), "请授予APP相机和存储权限，以使用相机拍照", block)
    }

}
