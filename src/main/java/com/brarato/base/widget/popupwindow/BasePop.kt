package com.brarato.base.widget.popupwindow

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity

/**
 * The content of a popup window: [create] inflates [layoutId] into a focusable window of the
 * given size that closes on an outside tap, and hands both to [initPop] to fill in.
 */
abstract class BasePop(val activity: FragmentActivity, @LayoutRes private val layoutId: Int) {

    abstract fun initPop(popupView: View, popupWindow: PopupWindow)

    fun create(width: Int, height: Int): PopupWindow {
        val view = LayoutInflater.from(activity).inflate(layoutId, null)
        val popupWindow = PopupWindow(view, width, height, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        initPop(view, popupWindow)
        return popupWindow
    }
}
