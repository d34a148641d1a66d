package com.brarato.form.model.helpers

import com.brarato.form.model.Header
import com.chad.library.adapter.base.BaseViewHolder

/** Fills the views of a [Header]'s own layout each time it is bound. */
fun interface HeaderConfig {
    fun operate(holder: BaseViewHolder, header: Header<Any>)
}
