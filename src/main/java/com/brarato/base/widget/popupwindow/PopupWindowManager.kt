package com.brarato.base.widget.popupwindow

import android.view.View
import android.widget.PopupWindow

/** Shows one popup at a time: showing another closes the one before. */
class PopupWindowManager private constructor() {

    companion object {
        private val instance = PopupWindowManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private var current: PopupWindow? = null

    /**
     * Shows [pop] in a window of [width] by [height] below [anchor], moved by [x] and [y] and
     * aligned to the anchor by the horizontal part of [gravity].
     */
    fun showPop(pop: BasePop, width: Int, height: Int, anchor: View, gravity: Int, x: Int, y: Int): PopupWindow {
        dismiss()
        val popupWindow = pop.create(width, height)
        popupWindow.showAsDropDown(anchor, x, y, gravity)
        current = popupWindow
        anchor.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                if (current === popupWindow) current = null
            }
        })
        return popupWindow
    }

    fun dismiss() {
        current?.takeIf { it.isShowing }?.dismiss()
        current = null
    }
}
