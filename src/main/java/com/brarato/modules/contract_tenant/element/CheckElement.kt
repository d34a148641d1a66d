/*
 * Boolean toggle row: binding sets the title and a checked or unchecked image, tinting only the
 * checked one, and a tap flips the value unless the row is disabled.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setTintColor
import com.brarato.form.model.Element

class CheckElement(tag: String) : Element<Boolean>(tag) {

    init {
        setLayoutId(R.layout.element_check)
    }

    override fun convert(helper: BaseViewHolder) {

        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val img = helper.itemView.findViewById<ImageView>(R.id.img)
        if (value == true) {
            img.setImageResource(R.drawable.ic_check_true)
            img.setTintColor()
        } else {
            img.setImageResource(R.drawable.ic_check_false)
        }
        img.setOnClickListener {
            if (!isDisabled) {
                // The value must be non-null here; a null value throws on the first tap.
                value = !value!!
            }
        }
        super.convert(helper)
    }

}
