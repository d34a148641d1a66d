/*
 * Inflates custom_item_switch into this RelativeLayout, keeps its title and toggle, and sets the
 * title from the cis_title XML attribute. setToggleOn sets only the toggle's checked state.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.brarato.R

/** A setting row: a title on the left and an on/off switch ([toggleBtn]) on the right. */
class CustomItemSwitch(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    val txtTitle: TextView
    val toggleBtn: ToggleButton

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_item_switch, this, true)
        txtTitle = view.findViewById(R.id.txt_title)
        toggleBtn = view.findViewById(R.id.toggle_btn)
        // The TypedArray is recycled once the title has been read. When cis_title is missing, the
        // title is left null.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomItemSwitch)
        txtTitle.text = ta.getString(R.styleable.CustomItemSwitch_cis_title)
        ta.recycle()
    }

    fun setToggleOn(on: Boolean) {
        toggleBtn.isChecked = on
    }
}
