package com.brarato.base.utils

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

object ViewUtils {
    /** Styled text from simple HTML (font colours, bold, line breaks). */
    @JvmStatic
    fun fromHtml(html: String?): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION") Html.fromHtml(html ?: "")

    /** [hint] drawn at [sizeDp] dp, for hints that would be too large in the field's text size. */
    @JvmStatic
    fun smallHint(sizeDp: Int, hint: String): SpannableString = SpannableString(hint).apply {
        setSpan(AbsoluteSizeSpan(sizeDp, true), 0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
