/*
 * A configurable tip dialog with an optional icon above its title. Each setter stores a value and
 * returns the dialog, so calls can be chained; the values are applied to the views in onCreate. An
 * empty title hides the title view and makes the message 16sp and bold. An empty negative label
 * hides that button, so by default the dialog has a single positive button. Either button runs its
 * optional action and then dismisses.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.annotation.DrawableRes
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp
import com.brarato.base.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_drawable.*

class TipDrawableDialog(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var resId: Int? = null
    private var colorInt: Int? = null
    private var msg: CharSequence? = null
    // Alignment of the message text, centered unless setGravity is called.
    private var gravity = Gravity.CENTER
    // Extra line spacing added on top of the 1.2 multiplier used in onCreate.
    private var lineSpace = 0F
    // Empty by default, which hides the negative button unless negativeTxt supplies a label.
    private var negativeTxt = ""
    private var positiveTxt = "确定"

    private var positiveAction: (() -> Unit)? = null
    private var negativeAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_drawable)
        titleTxt.text = title
        titleTxt.paint.isFakeBoldText = true
        if (TextUtils.isEmpty(title)) {
            titleTxt.visibility = View.GONE
        }
        // The drawable goes in the top slot, so it sits above the title with 10dp of padding. The
        // color is applied only when a drawable is set, and it tints both the text and the
        // background.
        resId?.let {
            titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, it, 0, 0)
            titleTxt.compoundDrawablePadding = 10.getDp()
            colorInt?.let { color ->
                titleTxt.setTextColor(color)
                titleTxt.backgroundTintList = ColorStateList.valueOf(color)
            }
        }
        msgTxt.text = msg

        // With no title, the message takes the heading role: for example, a message-only dialog
        // renders it at 16sp bold.
        if (TextUtils.isEmpty(title)) {
            msgTxt.textSize = 16F
            msgTxt.paint.isFakeBoldText = true
        }

        msgTxt.gravity = gravity
        // With the default lineSpace of 0, each line is 1.2 times its normal height;
        // setLineSpace(4f) adds 4px more to each line.
        msgTxt.setLineSpacing(lineSpace, 1.2F)

        negativeBtn.text = negativeTxt
        if (TextUtils.isEmpty(negativeTxt)) {
            negativeBtn.visibility = View.GONE
        }
        positiveBtn.text = positiveTxt
        positiveBtn.setTextColor(ThemeCache.primary)
        positiveBtn.setOnClickListener {
            positiveAction?.invoke()
            dismiss()
        }
        negativeBtn.setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }
    }

    // Controls whether back-key and outside cancellation close the dialog.
    fun cancelable(cancelable: Boolean): TipDrawableDialog {
        setCancelable(cancelable)
        return this
    }

    // Sets the title, icon and color together; a null or empty title still hides the title view,
    // and the icon with it.
    fun titleDrawable(title: String?, @DrawableRes resId: Int, colorInt: Int): TipDrawableDialog {
        this.title = title
        this.resId = resId
        this.colorInt = colorInt
        return this
    }

    fun title(title: String?): TipDrawableDialog {
        this.title = title
        return this
    }

    // Takes a CharSequence, so styled spans in the message are kept.
    fun message(msg: CharSequence): TipDrawableDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDrawableDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDrawableDialog {
        this.lineSpace = space
        return this
    }

    fun negativeTxt(text: String): TipDrawableDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDrawableDialog {
        this.positiveTxt = text
        return this
    }

    // The action runs before the dialog dismisses itself.
    fun onPositive(positiveAction: () -> Unit): TipDrawableDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDrawableDialog {
        this.negativeAction = negativeAction
        return this
    }
}
