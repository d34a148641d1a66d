/*
 * Small extensions for nullable string checks, color lookup through the app-wide context, app
 * label lookup and pinyin initials.
 */
package com.brarato.ext

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.promeg.pinyinhelper.Pinyin
import com.brarato.base.context.AppProvider

/**
 * Both null and unparseable text give null.
 */
fun String?.toFloat(): Float? {
    return this?.toFloatOrNull()
}

fun findColor(color: Int) = ContextCompat.getColor(AppProvider.context, color)

/**
 * JvmName stops this from clashing with the top-level findColor(Int) on the JVM.
 */
@JvmName("findColorOf")
fun Int.findColor() = ContextCompat.getColor(AppProvider.context, this)

/**
 * Null counts as empty, but whitespace-only text does not.
 */
fun String?.nullOrEmpty(): Boolean {
    return this?.isEmpty() ?: true
}


fun TextView.isNotEmpty(): Boolean {
    return !TextUtils.isEmpty(text)
}

/**
 * 获取应用名称
 */
val Context.flavorName: CharSequence
    get() {
        val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
        return applicationInfo.loadLabel(packageManager)
    }

/**
 * 获取中文首字母
 * TODO 多音字
 */
fun String?.firstLetter(): Char {
    // Only the first character is converted, and any result outside A–Z, such as a digit or
    // symbol, becomes '#'.
    if (this.isNullOrEmpty()) return '#'
    val toPinyin = Pinyin.toPinyin(this[0])
    val c: Char = Character.toUpperCase(toPinyin[0])
    return if (c in 'A'..'Z') c else '#'
}
