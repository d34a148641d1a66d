package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeCon

/** An extra fee must have its amount: "请填写" and the fee's name when it has none. */
class FeeConRule : Rule<FeeCon?>() {

    override fun isValid(data: FeeCon?): String? {
        if (data == null) return "请选择费用类型"
        return if (data.fee == null) "请填写" + data.feeType.description else null
    }
}
