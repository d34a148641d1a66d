/*
 * Factory functions build the picker elements of a customer form, each chaining setters on a new
 * element and returning it, so no state is shared between calls. The employee, bank and
 * payment-type pickers override what goes to the server, mapping the element's tag to a single id
 * or key instead of the whole selected object. The employee picker also reads UserManager for its
 * default value and for whether it is disabled.
 */
package com.brarato.ui.form.customElement

import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.Employee

class CustomerPickerElement {

    companion object {

        private const val ELEMENT_RECE_TYPE = "receType"
        private const val ELEMENT_RENT_CONTYPE = "rentConType"
        private const val ELEMENT_EMPLOYEE = "applyUserId"
        private const val ELEMENT_BANKID = "bankId"
        private const val ELEMENT_DECORATE_FLAG = "decorateFlag"

        /**
         * Options are raw integer codes shown as their own digits; no labels are mapped here.
         */
        fun createRentConType(): Element<Int> {
            return PickerElement.createInstance<Int>(ELEMENT_RENT_CONTYPE)
                .setOptions(listOf(1, 5, 10, 17, 20))
                .setOptionToString { it.toString() }
                .setTitle("退租原因")
        }

        fun createDecorateFlag(): Element<Int> {
            return PickerElement.createInstance<Int>(ELEMENT_DECORATE_FLAG)
                .setOptions(listOf(1, 2, 3))
                .setOptionToString { it.toString() }
                .setTitle("退租后状态")
        }

        /**
         * isIncome picks which preference lock flag applies; a missing preference or comm section
         * makes the comparison false, so disable receives false.
         */
        fun createApplyUserId(isIncome: Boolean): Element<Employee?> {
            return EmployeeElement(ELEMENT_EMPLOYEE)
                .setValue(UserManager.getDefaultEmployee())
                .setNoValueDisplayText("请选择")
                .setValueToServer { hashMapOf(it.tag to it.value?.employeeId) }
                .setTitle("经办人").disable(
                    // locked when the preference for income / outcome is set
                    if (isIncome) {
                        (UserManager.getPreference()?.comm?.incomePerLock == 1)
                    } else {
                        (UserManager.getPreference()?.comm?.outcomePerLock == 1)
                    }
                )
        }

        /**
         * Options are loaded once, when the element is built; with no selection, the server map
         * carries null under the tag.
         */
        fun createBankId(): Element<BankData> {
            return PickerElement.createInstance<BankData>(ELEMENT_BANKID)
                .setOptions(BankData.findAllSort())
                .setOptionToString { it.name }
                .setValue(null)
                .setValueToServer { hashMapOf(it.tag to it.value?.key) }
                .setNoValueDisplayText("请选择")
                .setTitle("开户行")
        }

        /**
         * receTypeList must not be empty: the first entry is preselected, and an empty list throws
         * IndexOutOfBoundsException.
         */
        fun createReceType(receTypeList: List<IdentifiableModel>): Element<IdentifiableModel> {
            return PickerElement.createInstance<IdentifiableModel>(ELEMENT_RECE_TYPE)
                .setOptions(receTypeList)
                .setOptionToString { it.toString() }
                .setValue(receTypeList[0])
                .setTitle("支付方式")
                .setValueToServer { hashMapOf(it.tag to it.value?.id) }
        }

    }

}
