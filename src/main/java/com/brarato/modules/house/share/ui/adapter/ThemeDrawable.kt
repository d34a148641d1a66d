package com.brarato.modules.house.share.ui.adapter

import android.graphics.drawable.GradientDrawable
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp

/** The frame of a picked image: a border in the theme colour. */
internal fun themeDrawableInit(): GradientDrawable = GradientDrawable().apply {
    setStroke(getDp(2), ThemeCache.primary)
    cornerRadius = getDp(2f)
}
