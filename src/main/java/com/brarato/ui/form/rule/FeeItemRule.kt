package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

/** A fee whose price is above [min]: [message] when it is not, [emptyMessage] when there is none. */
class FeeItemRule(private val min: Float, private val message: String, private val emptyMessage: String) : Rule<FeeItem?>() {

    override fun isValid(data: FeeItem?): String? {
        val price = data?.price ?: return emptyMessage
        return if (price <= min) message else null
    }
}
