package com.brarato.modules.house.share.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.TitleBar
import com.brarato.ext.findColor

/**
 * Tabs for the middle of a title bar, one per title of [textSize] sp. The first is selected; the
 * selected one is bold in the theme colour. Tapping another selects it and calls [onSelect] with
 * its index.
 */
fun setCustomCenterTitle(context: Context, titles: List<String>, onSelect: (Int) -> Unit, textSize: Float): View {
    val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
    val tabs = titles.map { title ->
        TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setPadding(10.dp, 0, 10.dp, 0)
        }
    }
    fun select(index: Int) = tabs.forEachIndexed { i, tab ->
        tab.isSelected = i == index
        tab.setTextColor(if (i == index) ThemeCache.primary else findColor(R.color.fontDark))
        tab.typeface = if (i == index) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
    tabs.forEachIndexed { i, tab ->
        row.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        tab.setOnClickListener {
            if (!tab.isSelected) {
                select(i)
                onSelect(i)
            }
        }
    }
    select(0)
    return row
}

/** Shows [view] in the middle of the title bar in place of the title. */
fun TitleBar.setCustomCenterTitle(view: View) {
    setCustomTitle(view)
}
