package com.brarato.modules.contract.ui.activity

import android.content.Intent
import com.brarato.form.helper.Form

/** An element that opened a screen through the activity and waits for its result. */
fun interface ActivityResultElement {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/** Hands a result the screen received to the form's elements that wait for one. */
fun Form.onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    forEach { (it as? ActivityResultElement)?.onActivityResult(requestCode, resultCode, data) }
}
