/*
 * Validates the form; if it gets any messages, shows the first (showError in an Activity, else a
 * short Toast) and returns true.
 */
package com.brarato.form.ext

import android.app.Activity
import android.widget.Toast
import com.brarato.base.utils.ext.showError
import com.brarato.form.helper.Form

fun Form.extIsNotValid(): Boolean {
    val list = isValidForm()

    if (list.isNotEmpty()) {
        if (context is Activity) {
            list[0].showError()
        } else {
            Toast.makeText(context, list[0], Toast.LENGTH_SHORT).show()
        }
        return true
    }
    return false
}
