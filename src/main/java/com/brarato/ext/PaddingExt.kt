/*
 * Each setter passes its dp argument through getDp for one side and keeps the other three paddings
 * at their current pixel values.
 */
package com.brarato.ext

import android.view.View
import com.brarato.base.utils.ext.getDp

fun View.setPaddingLeft(dp: Int) = setPadding(getDp(dp), paddingTop, paddingRight, paddingBottom)

fun View.setPaddingRight(dp: Int) =
    setPadding(paddingLeft, paddingTop, getDp(dp), paddingBottom)

fun View.setPaddingTop(dp: Int) = setPadding(paddingLeft, getDp(dp), paddingRight, paddingBottom)

fun View.setPaddingBottom(dp: Int) = setPadding(paddingLeft, paddingTop, paddingRight, getDp(dp))
