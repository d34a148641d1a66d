/*
 * Validation rule for a fee item: it passes when a price is set, and otherwise returns a prompt
 * built from the item type's description.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

class ConventDepositRule : Rule<FeeItem>() {
    override fun isValid(deposit: FeeItem): String? {
        return if (deposit.price == null)
            "请填写" + deposit.type.description
        else null
    }
}
