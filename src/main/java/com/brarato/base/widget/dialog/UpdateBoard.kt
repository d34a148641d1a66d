/*
 * Shows an update notice with the given message over the context from LifeCycle.stackTop(); the
 * private constructor leaves the companion show as the only way to create one.
 */
package com.brarato.base.widget.dialog

import android.os.Bundle
import android.widget.TextView
import com.brarato.base.R
import com.brarato.base.context.LifeCycle

/**
 * Description：App更新版本弹窗
 */
class UpdateBoard private constructor(private val msg: String) : BaseDialog(LifeCycle.stackTop()) {
    companion object {
        fun show(msg: String) {
            UpdateBoard(msg).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_board)
        // Neither the back key nor a tap outside closes it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<TextView>(R.id.titleTxt).run { paint.isFakeBoldText = true }
        findViewById<TextView>(R.id.infoTxt).run { text = msg }
    }

}
