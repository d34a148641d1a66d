/*
 * Shows a list of BottomSheetBean options in a dialog pinned to the bottom of the screen, with an
 * optional title and a cancel row. Each row shows the bean's description in its own colour, or in
 * the theme colour when it has none. Tapping a row passes the bean and its position to the
 * caller's lambda and then dismisses the dialog. Cancel only dismisses.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.BaseViewHolder
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.service.entity.bean.BottomSheetBean

class BottomSheetDialog(context: Context,
                        private val mList: List<BottomSheetBean>,
                        private val title: String?,
                        val onItemClickerListener: (bean: BottomSheetBean, position: Int) -> Unit) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_dialog_sheet)

        // The `!!` makes a missing view id in bottom_dialog_sheet fail here at creation rather
        // than later.
        val titleView = findViewById<TextView>(R.id.tv_title)!!
        val cancel = findViewById<TextView>(R.id.tv_cancel)!!
        val body = findViewById<LinearLayout>(R.id.body)!!

        body.setCorner(10f)

        // A null title hides the title view; any non-null string, even an empty one, is shown.
        if (title == null) {
            titleView.setVisible(false)
        } else {
            titleView.text = title
        }

        cancel.onClick { dismiss() }
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        val adapter = adapter(R.layout.item_bottom_sheet) { helper: BaseViewHolder, item: BottomSheetBean ->
            val textView = helper.itemView.findViewById<TextView>(R.id.textView)
            textView.text = item.description
            // A non-null color on the bean is resolved through findColor; otherwise the text falls
            // back to ThemeCache.primary.
            textView.setTextColor(if (item.color != null) findColor(item.color!!) else ThemeCache.primary)
            textView.setOnClickListener {
                // The position is read when the row is tapped, and the callback runs before
                // dismiss.
                onItemClickerListener(item, helper.adapterPosition)
                dismiss()
            }
        }
        adapter.addAll(mList)
        recyclerView.adapter = adapter

    }

    /**
     * These overrides give BaseDialog the slide-from-bottom style and bottom gravity.
     */
    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

}
