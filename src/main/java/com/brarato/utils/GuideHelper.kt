/*
 * Shows full-screen guide overlays. Each public method inflates the guide layout, wraps it in a
 * match-parent PopupWindow, sets an image and one or two text buttons, and wires the buttons to
 * the listener classes below. Activity variants anchor to the decor view and show after a 500 ms
 * delay. Fragment variants anchor to the fragment's view and show at once, but only if that view
 * is attached to a window. Every listener dismisses its popup.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.setVisible
import kotlinx.android.synthetic.main.popupwindow_guide.view.*

class GuideHelper {

    // This is the only variant that returns the window, so the caller can dismiss it. Display is
    // deferred, so the window is not showing yet when this returns. The left button is hidden, and
    // rightClickListener runs after dismissal.
    fun showSingle(activity: Activity, @DrawableRes resId: Int, btnText: String = "我知道了", paddingTop: Int = 0, rightClickListener: (() -> Unit)? = null): PopupWindow {
        val popupView = getView(activity)
        val view = activity.window.decorView
        val popupWindow = showPopupWindow(popupView, view, false)
        popupView.img.setPadding(0, paddingTop, 0, 0)
        popupView.img.setImageResource(resId)
        popupView.leftTxt.setVisible(false)
        popupView.rightTxt.text = btnText
        popupView.rightTxt.setOnClickListener(SingleRightClickListener(popupWindow, rightClickListener))
        return popupWindow
    }

    fun showSingle(fragment: Fragment, @DrawableRes resId: Int, btnText: String = "我知道了", paddingTop: Int = 0) {
        // Returns silently when the fragment is detached; the view!! below throws if the fragment
        // has no view yet.
        val activity = fragment.activity?:return
        val popupView = getView(activity)
        val view = fragment.view!!
        val popupWindow = showPopupWindow(popupView, view, true)
        popupView.img.setPadding(0, paddingTop, 0, 0)
        popupView.img.setImageResource(resId)
        popupView.leftTxt.setVisible(false)
        popupView.rightTxt.text = btnText
        popupView.rightTxt.setOnClickListener(FragmentSingleRightClickListener(popupWindow))
    }

    fun show(activity: Activity, @DrawableRes resId: Int, leftText: String, rightText: String, method: (() -> Unit)? = null) {
        val popupView = getView(activity)
        val view = activity.window.decorView
        val popupWindow = showPopupWindow(popupView, view, false)
        popupView.img.setImageResource(resId)
        popupView.leftTxt.text = leftText
        popupView.rightTxt.text = rightText
        popupView.leftTxt.setOnClickListener(ShowLeftClickListener(popupWindow))
        // method runs before dismissal, while the left button only dismisses.
        popupView.rightTxt.setOnClickListener(ShowRightClickListener(method, popupWindow))
    }

    fun show(fragment: Fragment, @DrawableRes resId: Int, leftText: String, rightText: String, method: (() -> Unit)? = null) {
        val activity = fragment.activity?:return
        val popupView = getView(activity)
        val view = fragment.view!!
        val popupWindow = showPopupWindow(popupView, view, true)
        popupView.img.setImageResource(resId)
        popupView.leftTxt.text = leftText
        popupView.rightTxt.text = rightText
        popupView.leftTxt.setOnClickListener(FragmentShowLeftClickListener(popupWindow))
        // The listener gets every argument so that a click can call show again with the same
        // values.
        popupView.rightTxt.setOnClickListener(FragmentShowRightClickListener(popupWindow, this, fragment, resId, leftText, rightText, method))
    }

    private fun getView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guide, null)
        // Button text color comes from ThemeCache.primary, which is read again at each inflation.
        view.findViewById<TextView>(com.brarato.hangzhu1.R.id.rightTxt).setTextColor(ThemeCache.primary)
        return view
    }

    private fun showPopupWindow(popupView: View, view: View, immediately: Boolean): PopupWindow =
        PopupWindow(popupView, matchParent(), matchParent(), true).apply {
            animationStyle = 0
            if (immediately) {
                // If the view has no window token, the popup is created but never shown.
                if (view.windowToken != null) {
                    showAtLocation(view, Gravity.START, 0, 0)
                }
            } else {
                // Handler() uses the calling thread's Looper, so this must be called on a thread
                // that has one, normally the main thread.
                Handler().postDelayed(ShowPopupWindowRunnable(view, this), 500)
            }
        }


}


private class ShowPopupWindowRunnable(private val view: View, private val popupWindow: PopupWindow) : Runnable {
    override fun run() {
        // The token is checked again when the post fires, 500 ms later, so an activity that has no
        // window by then gets no popup.
        if (view.windowToken != null) {
            popupWindow.showAtLocation(view, Gravity.START, 0, 0)
        }
    }

}

private class ShowLeftClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        popupWindow.dismiss()
    }

}

private class ShowRightClickListener(private val method: (() -> Unit)?, private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        method?.invoke()
        popupWindow.dismiss()
    }

}

private class SingleRightClickListener(private val popupWindow: PopupWindow, private val method: (() -> Unit)? = null) : View.OnClickListener {
    override fun onClick(v: View) {
        // Dismisses before running the callback, which is the reverse of ShowRightClickListener.
        popupWindow.dismiss()
        method?.invoke()
    }

}

private class FragmentShowLeftClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        popupWindow.dismiss()
    }

}

private class FragmentShowRightClickListener(private val popupWindow: PopupWindow, private val instance: GuideHelper, private val fragment: Fragment, private val resId: Int, private val leftText: String, private val rightText: String, private val method: (() -> Unit)?) : View.OnClickListener {

    override fun onClick(v: View) {
        // Opens a new popup with the same image and texts at once; method is only passed along and
        // never invoked here.
        popupWindow.dismiss()
        instance.show(fragment, resId, leftText, rightText, method)
    }

}

private class FragmentSingleRightClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        popupWindow.dismiss()
    }

}
