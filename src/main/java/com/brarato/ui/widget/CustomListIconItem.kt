package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import org.jetbrains.anko.dip

/**
 * A row of an item list: a dot, the title with a subtitle under it, and on the right the value
 * with an optional tip under it; a line under the row unless it is the last one.
 */
class CustomListIconItem(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    val txtTitle: TextView
    val txtSubTitle: TextView
    val txtValue: TextView
    val txtTip: TextView
    private val line: View

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_list_icon_item, this, true)
        txtTitle = view.findViewById(R.id.txt_title)
        txtSubTitle = view.findViewById(R.id.txt_sub_title)
        txtValue = view.findViewById(R.id.txt_value)
        txtTip = view.findViewById(R.id.txt_tip)
        line = view.findViewById(R.id.v_border_bottom)
        view.findViewById<View>(R.id.img_icon).setTintColor(ThemeCache.primary)
    }

    companion object {
        fun createCustomIconListItem(
            context: Context, title: String?, subTitle: String?, value: String?, tip: String?, showLine: Boolean
        ): CustomListIconItem {
            val result = CustomListIconItem(context, null)
            result.txtTitle.text = title
            result.txtSubTitle.text = subTitle
            result.txtSubTitle.setVisible(!subTitle.isNullOrEmpty())
            result.txtValue.text = value
            result.txtTip.text = tip
            result.txtTip.setVisible(!tip.isNullOrEmpty())
            result.line.setVisible(showLine)
            return result
        }

        /** Full width with 20dp margins on the left and right, for a LinearLayout parent. */
        fun withLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            lp.setMargins(context.dip(20), 0, context.dip(20), 0)
            return lp
        }
    }
}
