package com.brarato.base.utils.ext

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.EditText
import com.brarato.base.cache.ThemeCache

/** Draws the text cursor in the theme's primary colour (Android 10 and later). */
fun EditText.setCursorThemeColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable = GradientDrawable().apply {
            setColor(ThemeCache.primary)
            setSize(2.dp, 0)
        }
    }
}

@JvmName("setCursorThemeColorOf")
fun setCursorThemeColor(editText: EditText) = editText.setCursorThemeColor()
