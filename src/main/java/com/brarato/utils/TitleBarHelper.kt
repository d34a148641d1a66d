package com.brarato.utils

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

/**
 * Fills a title bar with a back button, one tab per listing type and a search box.
 */
class TitleBarHelper {

    /**
     * [titles] are the type names ("合租", "整租", "独栋"); the first is selected. Tapping another
     * one selects it and calls [titleChangeListener] with its type; the search key entered in the
     * box goes to [onSearch].
     */
    fun setTitle(
        activity: Activity,
        titleBar: ViewGroup,
        titles: List<String>,
        titleChangeListener: (HouseBizTypeEnum) -> Unit,
        searchHint: String? = null,
        onSearch: (String) -> Unit
    ) {
        titleBar.removeAllViews()
        val row = LinearLayout(activity)
        row.gravity = Gravity.CENTER_VERTICAL
        titleBar.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val back = ImageView(activity)
        back.setImageResource(R.drawable.ic_back)
        back.setPadding(12.dp, 0, 12.dp, 0)
        back.setOnClickListener { activity.finish() }
        row.addView(back, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val tabs = titles.map { title ->
            TextView(activity).also {
                it.text = title
                it.textSize = 16f
                it.gravity = Gravity.CENTER
                it.setPadding(8.dp, 0, 8.dp, 0)
                row.addView(it, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            }
        }
        fun select(selected: TextView) = tabs.forEach {
            it.setTextColor(if (it == selected) ThemeCache.primary else findColor(R.color.fontDark))
            it.typeface = if (it == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        tabs.firstOrNull()?.let(::select)
        tabs.forEach { tab ->
            tab.setOnClickListener {
                select(tab)
                titleChangeListener(bizType(tab.text.toString()))
            }
        }

        val search = EditText(activity)
        search.hint = searchHint ?: "搜索"
        search.textSize = 14f
        search.setSingleLine()
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.setOnEditorActionListener { view, actionId, event ->
            val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) onSearch(view.text.toString().trim())
            true
        }
        row.addView(search, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = 8.dp
            marginEnd = 12.dp
        })
    }

    private fun bizType(title: String): HouseBizTypeEnum =
        HouseBizTypeEnum.values().firstOrNull { it.typeName == title } ?: HouseBizTypeEnum.ROOM
}
