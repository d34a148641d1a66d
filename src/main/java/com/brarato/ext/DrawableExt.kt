/*
 * Helpers that set compound drawables on a TextView, apply tints that default to
 * ThemeCache.primary, and load drawables through the app context from AppProvider.
 */
package com.brarato.ext

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.context.AppProvider

/**
 * Only the start slot gets the drawable and the other three are cleared, because 0 means no
 * drawable on that side; the other setDrawable helpers work the same way for their own side.
 */
fun TextView.setDrawableStart(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
}

fun TextView.setDrawableTop(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0)
}

fun TextView.setDrawableEnd(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0)
}

fun TextView.setDrawableBottom(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, id)
}

fun TextView.setDrawableNull() {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}


fun ImageView.setTintColor() {

    imageTintList = ColorStateList.valueOf(ThemeCache.primary)
}


/**
 * The id argument goes straight to ColorStateList.valueOf, so it is a color value and not a
 * resource id.
 */
fun View.setTintColor(id: Int = ThemeCache.primary) {

    backgroundTintList = ColorStateList.valueOf(id)
}


/**
 * 设置Drawable的Tint属性
 */
fun Drawable.setTintDrawable(
    id: Int = ThemeCache.primary,
): Drawable {
    // Callers must use the returned wrapper, because the tint is applied to it.
    val wrap = DrawableCompat.wrap(this)
    DrawableCompat.setTintList(wrap, ColorStateList.valueOf(id))
    return wrap
}

/**
 * 根据id找到drawable
 */
fun findDrawable(id: Int): Drawable? {
    return ContextCompat.getDrawable(
        AppProvider.context,
        id
    )
}
