package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog

/** Tells that the house is not published on 闲鱼 yet, so that channel cannot be chosen. */
class XianYuNoPublishDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_xianyu_no_publish)
        findViewById<TextView>(R.id.positiveBtn).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener { dismiss() }
        }
    }
}
