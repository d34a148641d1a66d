/*
 * Builds a confirm/cancel alert from values stored in fields. The chainable setters and the show
 * overloads only write those fields. onCreate, which Android runs on the first show(), copies them
 * into the layout once, so later field changes don't reach the views of a dialog that is already
 * shown. Each button click runs its stored callback and then dismisses the dialog. An empty title
 * or negative text hides that view.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache

/**
 * Description：提示对话框
 */
class TipDialog(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var msg: CharSequence? = null
    private var gravity = Gravity.CENTER
    private var lineSpace = 0f
    /**
     * Null or empty hides the cancel button; showTip sets it to an empty string to get a
     * single-button dialog.
     */
    private var negativeTxt: String? = "取消"
    private var positiveTxt = "确定"
    private var positiveAction: (() -> Unit)? = null    //确定回调事件
    private var negativeAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert)
        // This runs after any cancelable() call made before the first show, so it overrides that
        // call; only cancelable() calls made after showing take effect.
        setCancelable(false)

        //标题栏
        findViewById<TextView>(R.id.titleTxt).run {
            text = title
            paint.isFakeBoldText = true
            if (TextUtils.isEmpty(title)) visibility = View.GONE
        }

        //内容
        findViewById<TextView>(R.id.msgTxt).run {
            text = msg
            //无标题时修改文字大小
            if (TextUtils.isEmpty(title)) {
                textSize = 16f
                paint.isFakeBoldText = true
            }

            // Qualified because inside run the bare name would resolve to the TextView's own
            // gravity.
            gravity = this@TipDialog.gravity
            // Adds lineSpace as extra spacing with a multiplier of 1, so the default 0 keeps
            // normal spacing.
            setLineSpacing(lineSpace, 1f)
        }

        //取消按钮
        findViewById<TextView>(R.id.negativeBtn).run {
            text = negativeTxt
            if (TextUtils.isEmpty(negativeTxt)) visibility = View.GONE
        }

        //确定按钮
        findViewById<TextView>(R.id.positiveBtn).run {
            text = positiveTxt
            setTextColor(ThemeCache.primary)
            // Runs the callback first, then closes; with a null callback it only closes.
            setOnClickListener {
                positiveAction?.invoke()
                dismiss()
            }
        }

        // This listener is set even when the button is hidden, in which case it can't be clicked.
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }

    }

    fun cancelable(cancelable: Boolean): TipDialog {
        setCancelable(cancelable)
        return this
    }

    fun title(title: String?): TipDialog {
        this.title = title
        return this
    }

    fun message(msg: CharSequence): TipDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDialog {
        this.lineSpace = space
        return this
    }

    fun negativeTxt(text: String?): TipDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDialog {
        this.positiveTxt = text
        return this
    }

    fun onPositive(positiveAction: () -> Unit): TipDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDialog {
        this.negativeAction = negativeAction
        return this
    }


    /**
     * Every show overload overwrites positiveAction, so its default null drops any callback set
     * earlier with onPositive. Fields it doesn't take, such as negativeTxt here, keep their
     * previous values.
     */
    fun show(title: String, msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }

    /**
     * The title is left as it was; if it is still null, the title row is hidden and the message is
     * enlarged.
     */
    fun show(msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }

    /**
     * 提示单个"我知道了"按钮
     */
    fun showTip(title: String, msg: CharSequence, positiveTxt: String = "我知道了", positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        this.negativeTxt = ""
        this.positiveTxt = positiveTxt
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, negativeTxt: String, positiveTxt: String, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveTxt = positiveTxt
        this.negativeTxt = negativeTxt
        this.positiveAction = positiveAction
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, gravity: Int, lineSpace: Float, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.gravity = gravity
        this.lineSpace = lineSpace
        this.positiveAction = positiveAction
        show()
        return this
    }

}
