package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.view.View
import com.brarato.R

/** Lets the screen's main button (saveBtn) be pressed or greys it out. */
internal fun Activity.setMainBtnEnable(enable: Boolean) {
    findViewById<View>(R.id.saveBtn)?.isEnabled = enable
}
