/*
 * Image helpers built on Glide and Bitmap. The ImageView extensions load URLs, URIs or bytes
 * through Glide and fall back to the shared failure drawable. The Bitmap extensions resize, encode
 * to PNG, save to a file or to the media store, and wrap a bitmap as a drawable. The `size`
 * property is the byte length of a full PNG encode through getBytes, and reSize checks it
 * repeatedly, so each check re-compresses the bitmap.
 */
package com.brarato.ext

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.brarato.R
import com.brarato.base.context.AppProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun ImageView.loadUrl(url: String?) {
    Glide.with(this.context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun ImageView.loadRoundImage(url: String) {
    Glide.with(this.context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(object : ImageViewTarget<Bitmap>(this) {
            // Glide passes null when the target is cleared, so the drawable is cleared too;
            // otherwise the bitmap is shown cropped to a circle.
            override fun setResource(resource: Bitmap?) {
                setDrawable(resource?.roundDrawable())
            }
        })
}

/**
 * Blocks on Glide's future on the IO dispatcher, and any exception becomes null. A null result
 * recurses with retry minus one, so the default of 3 allows four attempts before returning null.
 */
suspend fun Context.loadBitmap(url: String, retry: Int = 3): Bitmap? {
    val bitmap = withContext(Dispatchers.IO) {
        runCatching {
            Glide.with(this@loadBitmap)
                .asBitmap()
                .load(url)
                .submit()
                .get()
        }.getOrNull()
    }
    return if (bitmap == null && retry > 0) {
        loadBitmap(url, retry - 1)
    } else {
        bitmap
    }

}

fun ImageView.loadByte(bytes: ByteArray?, thumbnail: Float = 0.5f) {
    Glide.with(this.context)
        .load(bytes)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun ImageView.loadUri(uri: String?, thumbnail: Float = 0.5f) {
    Glide.with(this.context)
        .load(uri)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

/**
 * The size limit is in kilobytes and is compared with the PNG byte length. For example, size 100
 * gives 102400 bytes; a 409600-byte PNG gives a percent of 0.25, which scales each side and so
 * shrinks the area far more than a quarter.
 */
suspend fun Bitmap.reSize(size: Long): Bitmap {
    val bKb = size * 1024
    var s = this.size
    if (s <= bKb) return this
    val percent = bKb * 1.0f / s
    var temp: Bitmap = Bitmap.createScaledBitmap(
        this,
        (this.width * percent).toInt(),
        (this.height * percent).toInt(),
        true
    )
    if (temp.size <= bKb) return temp
    // Each pass scales the sides to 90% and re-encodes to test the size, so this loop runs on IO.
    return withContext(Dispatchers.IO) {
        while (temp.size > bKb) {
            temp = Bitmap.createScaledBitmap(
                temp,
                (temp.width * 0.9f).toInt(),
                (temp.height * 0.9f).toInt(),
                true
            )
        }
        temp
    }
}

fun Bitmap.getBytes(): ByteArray {
    val baos = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, baos)
    val bytes = baos.toByteArray()
    baos.reset()
    baos.close()
    return bytes
}

/**
 * Returns true only when compress reports success and the flush completes. Any exception,
 * including the failed check, is printed and yields false.
 */
fun Bitmap.save(file: File): Boolean {
    return runCatching {
        val fos = FileOutputStream(file)
        fos.use {
            val ok = this.compress(Bitmap.CompressFormat.PNG, 100, fos)
            //将出去流中的数据刷入本地磁盘，保证以上所有字节都被写入
            fos.flush()
            check(ok) { "PNG encode failed" }
        }
    }.onFailure {
        it.printStackTrace()
    }.onSuccess {
        return true
    }.isSuccess
}

/**
 * Inserts an empty row into external images and returns false if the insert gives null. The bitmap
 * is recycled afterwards, so callers must not use it again.
 */
@SuppressLint("Recycle")
fun Bitmap.save(): Boolean {
    val insertUri = AppProvider.context.contentResolver
        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
    insertUri ?: return false
    val outputStream: OutputStream? = AppProvider.context.contentResolver.openOutputStream(insertUri)
    return this.compress(Bitmap.CompressFormat.PNG, 100, outputStream).also {
        outputStream?.use { it.flush() }
        recycle()
    }
}

fun Bitmap.drawable(): Drawable {
    return BitmapDrawable(AppProvider.context.resources, this)
}

fun Bitmap.roundDrawable(): Drawable {
    val drawable = RoundedBitmapDrawableFactory.create(AppProvider.context.resources, this)
    drawable.isCircular = true
    return drawable
}

/**
 * Draws the drawable at its intrinsic size into a new bitmap. A negative size makes createBitmap
 * throw, and that exception is swallowed into null.
 */
fun ImageView.getBitmap(): Bitmap? {
    try {
        if(this.drawable == null){
            return null
        }
        val width = this.drawable.intrinsicWidth
        val height = this.drawable.intrinsicHeight

        if (width != 0 && height != 0) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            this.drawable.draw(Canvas(bitmap))
            return bitmap
        }
    } catch (e: Throwable) {
    }
    return null
}

/**
 * The view must already be laid out, because a zero width or height makes createBitmap throw.
 */
fun View.capture(): Bitmap {
    // 定义一个Bitmap
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.TRANSPARENT)//填充颜色

    // 使用bitmap新建画布
    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}

val Bitmap.size: Int
    get() = getBytes().size
