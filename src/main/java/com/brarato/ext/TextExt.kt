package com.brarato.ext

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache

/** The parts one after another, each keeping its own spans. */
fun RichText(vararg parts: CharSequence): CharSequence =
    SpannableStringBuilder().apply { parts.forEach { append(it) } }

/** This text as a link in [color] (a colour value), underlined or not, that runs [onClick]. */
fun String.click(color: Int, underline: Boolean, onClick: () -> Unit): CharSequence =
    SpannableString(this).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/** This text as an underlined link in the colour resource [color], made clickable in [textView]. */
fun String.click(textView: TextView, @ColorRes color: Int, onClick: () -> Unit): CharSequence {
    textView.movementMethod = LinkMovementMethod.getInstance()
    return click(ContextCompat.getColor(textView.context, color), true, onClick)
}

/** The distribution channel the build was made for. */
fun getFlavorName(context: Context): String = "Hangzhu"

/** This text followed by [parts]. */
fun CharSequence.RichText(vararg parts: CharSequence): CharSequence =
    SpannableStringBuilder(this).apply { parts.forEach { append(it) } }

/** This text in the theme's primary colour. */
val CharSequence.primary: CharSequence
    get() = SpannableString(this).apply {
        setSpan(ForegroundColorSpan(ThemeCache.primary), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/** This text in [color] (a colour value). */
fun CharSequence.colour(color: Int): CharSequence =
    SpannableString(this).apply {
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/** This text in the alert colour, for warnings in tips. */
val CharSequence.alert: CharSequence
    get() = colour(findColor(R.color.alert))

/** This text in the dark font colour. */
val CharSequence.dark: CharSequence
    get() = colour(findColor(R.color.fontDark))

/** This text in the light font colour. */
val CharSequence.light: CharSequence
    get() = colour(findColor(R.color.fontLight))

/** [text] in the alert colour, as a part of a [RichText]. */
fun getAlert(text: String): CharSequence = text.alert
