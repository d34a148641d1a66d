package com.brarato.form.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object TextViewUtil {

    /** Puts a star in [color] before the text, the mark of a field that must be filled in; once only. */
    @JvmStatic
    fun addStarOnText(textView: TextView, color: Int) {
        val text = textView.text ?: ""
        if (text.startsWith("*")) return
        val builder = SpannableStringBuilder("*").append(text)
        builder.setSpan(ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
    }
}
