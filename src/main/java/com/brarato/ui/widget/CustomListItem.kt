package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import org.jetbrains.anko.dip

/** A detail row: a label on the left and its value on the right ("-" when there is none). */
class CustomListItem(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    val txtTitle: TextView
    val txtValue: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_list_item, this, true)
        txtTitle = view.findViewById(R.id.txt_title)
        txtValue = view.findViewById(R.id.txt_value)
    }

    companion object {
        fun createCustomListItem(context: Context, title: String, value: String?): CustomListItem {
            val result = CustomListItem(context, null)
            result.txtTitle.text = title
            result.txtValue.text = if (value.isNullOrEmpty()) "-" else value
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
