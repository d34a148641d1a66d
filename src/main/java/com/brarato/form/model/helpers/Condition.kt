package com.brarato.form.model.helpers

import com.brarato.form.helper.Form

/** Whether an element is hidden, worked out from the rest of the [Form]. */
fun interface Condition {
    fun execute(form: Form): Boolean
}
