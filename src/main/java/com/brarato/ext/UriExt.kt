/*
 * Converts between Files, Uris and filesystem paths, and opens, writes, deletes and keeps
 * permission on documents through the content resolver of AppProvider.context. getFilePath picks a
 * branch by the Uri's authority, then by its scheme, and either reads the path out of the document
 * id or looks up the "_data" column through the private query helper. createFile opens the system
 * create-document picker. On success it keeps read/write permission on the returned Uri and then
 * writes the bytes to it.
 */
package com.brarato.ext

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * On API 24+ returns a FileProvider content Uri with authority packageName + ".fileProvider", and
 * below that a plain file Uri; if it throws, it toasts the path and returns null.
 */
fun File.createUri(): Uri? {
    val context = AppProvider.context
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context, "${context.packageName}.fileProvider", this
            )
        } else {
            Uri.fromFile(this)
        }
    } catch (e: Exception) {
        "无法访问该目录:$path".toast()
        null
    }
}

fun Uri.getFilePath(): String? {
    return if (authority == "com.android.providers.media.documents") {
        val docId = DocumentsContract.getDocumentId(this)
        parseMedia(docId)
    } else if ("com.android.providers.downloads.documents" == authority) {
        val id = DocumentsContract.getDocumentId(this)
        if (id.startsWith("raw:")) {
            id.removePrefix("raw:")
        } else {
            id.toLongOrNull()?.let {
                val contentUri =
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it)
                contentUri.query()
            }
        }
    } else if ("com.android.externalstorage.documents" == authority) {
        val docId = DocumentsContract.getDocumentId(this)
        // An id like "primary:DCIM/a.jpg" becomes the external storage directory + "/DCIM/a.jpg";
        // volumes other than primary give null.
        val split = docId.split(":")
        val type = split[0]
        if (type.equals("primary", ignoreCase = true)) {
            Environment.getExternalStorageDirectory().toString() + "/" + split[1]
        } else {
            null
        }
    } else if ("content" == scheme) {
        query()
    } else if ("file" == scheme) {
        path
    } else {
        null
    }
}

/**
 * Media ids are "type:id", so "image:17" queries Images with selection "_id=17"; types other than
 * image, video and audio give null.
 */
private fun parseMedia(docId: String): String? {
    val split = docId.split(":")
    val type = split[0]
    val selection = "_id=${split[1]}"
    return when (type) {
        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.query(selection)
        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI.query(selection)
        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.query(selection)
        else -> null
    }
}

/**
 * Returns the "_data" value of the first row, or null when the cursor is null or empty or lacks
 * that column.
 */
private fun Uri.query(selection: String? = null): String? {
    val cursor =
        AppProvider.context.contentResolver.query(this, null, selection, null, null)
    var result: String? = null
    if (cursor != null && cursor.moveToFirst()) {
        val index = cursor.getColumnIndex("_data")
        if (index >= 0) result = cursor.getString(index)
    }
    cursor?.close()
    return result
}

fun Uri.file(): File? = getFilePath()?.let { File(it) }

fun FragmentActivity.createFile(fileName: String, byteArray: ByteArray) {
    // Holds the text after the last dot, so "report.pdf" gives "pdf", which MimeTypeMap turns into
    // the document's type.
    val mimeType = fileName.substringAfterLast(".")
    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType)
        putExtra(Intent.EXTRA_TITLE, fileName)
    }

    // Permission is kept and bytes written only when the user confirms and a Uri comes back.
    startForResult(intent) { resultCode, result ->
        if (resultCode == Activity.RESULT_OK) {
            result?.data?.run {
                keepPermission()
                write(byteArray)
            }
        }
    }
}

fun Uri.open(): InputStream? =
    AppProvider.context.contentResolver.openInputStream(this)

fun Uri.write(byteArray: ByteArray) {
    // Mode "w" opens for writing; use closes the descriptor, and a null descriptor writes nothing.
    AppProvider.context.contentResolver.openFileDescriptor(this, "w")
        ?.use { descriptor ->
            val fileDescriptor = descriptor.fileDescriptor
            // 写入到文件中
            FileOutputStream(fileDescriptor).write(byteArray)
        }
}

/**
 * Keeps both grants after the app restarts.
 */
fun Uri.keepPermission() {
    val modeFlags =
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    AppProvider.context.contentResolver.takePersistableUriPermission(
        this,
        modeFlags
    )
}

fun Uri.delete() {
    DocumentsContract.deleteDocument(AppProvider.context.contentResolver, this)
}
