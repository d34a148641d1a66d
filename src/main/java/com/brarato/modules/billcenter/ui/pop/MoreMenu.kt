/*
 * Shows a full-width popup of bill actions that slides up from the bottom. Rows are built once at
 * construction from the canEdit, canSplit and canVoid flags plus a permission check, in this
 * order: edit, split, change due date (always present), void, and cancel. Each action row calls
 * the listener passed to show and then dismisses. show dims the host window to half opacity, and
 * the dismiss listener restores it, so the two always pair up while the context is an Activity.
 */
package com.brarato.modules.billcenter.ui.pop

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.common.UserManager
import com.brarato.ext.findColor

class MoreMenu(val context: Context,private val canVoid: Boolean,private val canEdit: Boolean,private val canSplit : Boolean) : PopupWindow(context) {
    /**
     * Set only in show; clicks before then reach no listener.
     */
    private var listener: OnMenuClickListener? = null
    init {
        width = matchParent()
        height = wrapContent()
        contentView = onCreate()
        animationStyle = R.style.AnimFromBottom
        // Rows are white with 0.5dp top margins, so this background shows through the gaps as thin
        // separator lines.
        setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
        this.isOutsideTouchable=true
        this.isFocusable=true
        this.isTouchable=true
        // Restores full window opacity however the popup closes, including outside touches and
        // back presses.
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
    }

    private fun onCreate(): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        if (canEdit) {
            val editTxt = getTextView("编辑账单", margin = 0.5F.dp.toInt())
            editTxt.setOnClickListener{
                listener?.editBill()
                dismiss()
            }
            linearLayout.addView(editTxt)
        }
        // Split needs both the constructor flag and the BILLFM_CF permission.
        if (canSplit && UserManager.hasPermission("BILLFM_CF")) {
            val splitTxt = getTextView("拆分账单", margin = 0.5F.dp.toInt())
            splitTxt.setOnClickListener {
                listener?.splitBill()
                dismiss()
            }

            linearLayout.addView(splitTxt)
        }

        val changeDate = getTextView("修改应支付日", margin = 0.5F.dp.toInt())
        changeDate.setOnClickListener {
            listener?.changeDate()
            dismiss()
        }

        linearLayout.addView(changeDate)

        if (canVoid) {
            val voidTxt = getTextView("账单作废", margin = 0.5F.dp.toInt())
            voidTxt.setOnClickListener{
                listener?.voidBill()
                dismiss()
            }
            linearLayout.addView(voidTxt)
        }
        // A 10dp gap and a dark color set Cancel apart from the action rows; it only dismisses.
        val cancelTxt = getTextView("取消", margin = 10.dp, color = findColor(R.color.fontDark))
        cancelTxt.setOnClickListener{ dismiss() }
        linearLayout.addView(cancelTxt)
        return linearLayout
    }

    /**
     * Rows default to the theme primary color and no margin, use 16dp vertical padding and
     * centered text.
     */
    private fun getTextView(txt: String, margin: Int = 0, color: Int = ThemeCache.getPrimary()): TextView {
        val textView = TextView(context)
        val lParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
        lParams.setMargins(0, margin, 0, 0)
        textView.layoutParams = lParams
        textView.textSize = 16F
        textView.setTextColor(color)
        textView.text = txt
        textView.gravity = Gravity.CENTER
        textView.setBackgroundColor(Color.WHITE)
        textView.setPadding(0, 16.dp, 0, 16.dp)
        return textView
    }

    /**
     * The window is dimmed before the check, but the popup is shown only when the context is an
     * Activity, since its decor view is the anchor.
     */
    fun show(listener: OnMenuClickListener) {
        setBackgroundAlpha(0.5f)
        this.listener = listener
        if (context is Activity) {
            val window: Window = context.window
            showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }


    /*设置添加屏幕的背景透明度*/
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // The attributes are assigned back to the window, because changing the alpha on the copy
        // alone does not apply it.
        if (context is Activity) {
            val window: Window = context.window
            val lp = window.attributes
            lp.alpha = bgAlpha
            context.window.attributes = lp
        }
    }

    /**
     * Receives the chosen action; the popup dismisses itself after each call.
     */
    interface OnMenuClickListener{
        fun editBill()
        fun splitBill()
        fun voidBill()
        fun changeDate()
    }

}
