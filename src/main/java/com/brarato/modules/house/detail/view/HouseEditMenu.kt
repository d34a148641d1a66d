/*
 * Builds a popup menu of house actions anchored just below the action bar at the top-right of the
 * activity window. Which entries are visible depends on the business type passed in, and each
 * entry calls one listener method and then closes the popup. While the menu is open the window is
 * dimmed to half alpha, and the dismiss listener restores full alpha.
 */
package com.brarato.modules.house.detail.view

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.setVisible
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

class HouseEditMenu(val context: Context, val type: Int) : PopupWindow(context) {
    interface OnMenuItemClickListener {
        fun onAddRoom()
        fun onDeleteRoom()
        fun onDeleteSuit()
        fun onPreview()
    }

    private var listener: OnMenuItemClickListener? = null

    init {
        // 144 dp converted with the system display metrics, e.g. 432 px at density 3.
        width = dp2px(144F).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = onCreate()
        animationStyle = R.style.popwin_anim_style
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        setOnDismissListener { setBackgroundAlpha(1.0f) }
    }

    private fun onCreate(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_house_detail, null, false)

        // addRoom is hidden for every type; HOUSE also hides delRoom and BUILDING hides delSuit,
        // so only preview is offered in every case.
        view.findViewById<TextView>(R.id.addRoom).setVisible(false)

        if (type == HouseBizTypeEnum.HOUSE.typeId) {
            view.findViewById<TextView>(R.id.addRoom).setVisible(false)
            view.findViewById<TextView>(R.id.delRoom).setVisible(false)
        }
        if (type == HouseBizTypeEnum.BUILDING.typeId) {
            view.findViewById<TextView>(R.id.delSuit).setVisible(false)
        }

        view.findViewById<TextView>(R.id.preview).setOnClickListener {
            listener?.onPreview()
            dismiss()
        }
        view.findViewById<TextView>(R.id.addRoom).setOnClickListener {
            listener?.onAddRoom()
            dismiss()
        }
        view.findViewById<TextView>(R.id.delRoom).setOnClickListener {
            listener?.onDeleteRoom()
            dismiss()
        }
        view.findViewById<TextView>(R.id.delSuit).setOnClickListener {
            listener?.onDeleteSuit()
            dismiss()
        }
        return view
    }

    /**
     * When the context is not an Activity, nothing is shown and nothing dims; the listener is
     * stored either way.
     */
    fun show(listener: OnMenuItemClickListener) {
        setBackgroundAlpha(0.5f)
        this.listener = listener
        if (context is Activity) {
            // The y offset equals the action bar height, so the menu opens just below the bar.
            showAtLocation(context.window.decorView, Gravity.TOP or Gravity.END, 0, getActionBarHeight().toInt())
        }
    }

    private fun getActionBarHeight(): Float {
        // Resolves actionBarSize from the context's theme, giving 0 when the attribute is absent;
        // the TypedArray is recycled after it is read.
        val tv = context.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarHeight = tv.getDimension(0, 0f)
        tv.recycle()
        return actionBarHeight
    }

    private fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

    /**
     * Sets the alpha of the whole activity window, which dims everything behind the popup.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        if (context is Activity) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            context.window.attributes = lp
        }
    }
}
