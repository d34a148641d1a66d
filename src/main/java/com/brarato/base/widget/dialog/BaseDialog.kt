package com.brarato.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.StyleRes

/**
 * A dialog without a title whose layout draws its own background. Subclasses place it with
 * [gravity] (a bottom dialog spans the screen's width) and animate it with the style [anim].
 */
open class BaseDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(gravity())
            if (anim() != 0) setWindowAnimations(anim())
        }
    }

    override fun onStart() {
        super.onStart()
        if (gravity() == Gravity.BOTTOM) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    open fun gravity(): Int = Gravity.CENTER

    /** A style with window enter and exit animations; 0 keeps the default. */
    @StyleRes
    open fun anim(): Int = 0
}
