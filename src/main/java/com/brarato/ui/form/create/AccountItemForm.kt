/*
 * Fills a form with the entry rows for an account item: a rent date range, a gap, an account type
 * picker, an optional unit fee and a required amount. create builds the rows in display order and
 * replaces everything the form held.
 */
package com.brarato.ui.form.create

import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DoubleDatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.rule.RequiredRule
import com.brarato.ui.form.DividerElement
import java.util.Date

class AccountItemForm {
    companion object {
        fun create(form: Form) {
            val list = mutableListOf<Element<*>>()


            list.add(DoubleDatePickerElement.newInstance("RENT")
                    .setStartTitle("开始时间")
                    .setEndTitle("结束时间")
                    .setValueToServer(object : Convert<Element<DoubleDate>, HashMap<String, Any?>> {
                        override fun apply(t: Element<DoubleDate>): HashMap<String, Any?> {
                            return object : HashMap<String, Any?>() {
                                init {

                                    if (t.value != null) {
                                        this.put("rentStart", t.value!!.startDate?.format())
                                        if (!EmptyUtils.isEmpty(t.value!!.endDate))
                                            this.put("rentEnd", t.value!!.endDate?.format())
                                    }
                                }
                            }
                        }

                    })
                    .setValue(DoubleDate(Date(), null)))

            list.add(DividerElement.gap())

            // At least one account is needed: with an empty list, accountList[0] throws and the
            // form is never filled.
            val accountList = UserManager.accounts()
            list.add(PickerElement.createInstance("typeId")
                    .setOptions(accountList)
                    .setOptionToString { it.toString() }
                    .setTitle("类别")
                    .setValue(accountList[0]))

            list.add(EditElement.eFloat("unitFee")
                    .setHint("选填")
                    .setTitle("单价"))

            list.add(EditElement.eFloat("amount")
                    .setHint("必填")
                    .addRule(RequiredRule.required("请填写金额"))
                    .setTitle("金额"))
            // Swaps out every element the form held before, so calling create again resets all
            // entered values to these defaults.
            form.replaceElements(list)
        }

    }

}
