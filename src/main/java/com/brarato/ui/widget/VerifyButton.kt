package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "获取验证码" button: requestSendVerifyNumber disables it and counts down 60 seconds on its
 * text, then it can be tapped again. Call removeRunable when its screen goes away.
 */
class VerifyButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var secondsLeft = 0

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            if (secondsLeft > 0) {
                text = "${secondsLeft}s后重新获取"
                postDelayed(this, 1000)
            } else {
                text = "重新获取"
                isEnabled = true
            }
        }
    }

    init {
        gravity = Gravity.CENTER
        if (text.isNullOrEmpty()) text = "获取验证码"
    }

    fun requestSendVerifyNumber() {
        removeCallbacks(tick)
        secondsLeft = COUNT_DOWN
        isEnabled = false
        text = "${secondsLeft}s后重新获取"
        postDelayed(tick, 1000)
    }

    fun removeRunable() {
        removeCallbacks(tick)
    }

    private companion object {
        const val COUNT_DOWN = 60
    }
}
