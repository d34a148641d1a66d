package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A row of dots, one child view a page; the dot of the current page is selected. */
class PageIndicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun select(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
