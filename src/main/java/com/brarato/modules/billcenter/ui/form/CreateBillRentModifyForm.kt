/*
 * Builds the rent bill edit form inside a Form: a bill-type picker, start and end date pickers
 * capped at actRentEnd, an amount input and, when editing, a read-only remark. The bean's
 * canModify, canAmountModify and isDeposit flags decide which fields are disabled or hidden, and a
 * null bean means a new, fully editable entry. Typing an amount calls onAmountChange, which looks
 * up the remark element by its tag and rewrites its text with a deposit refund breakdown.
 */
package com.brarato.modules.billcenter.ui.form

import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import java.util.Date

class CreateBillRentModifyForm {

    companion object {
        const val ELEMENT_TAG_TYPE = "elementTagType"
        const val ELEMENT_TAG_START = "startTimeElement"
        const val ELEMENT_TAG_END = "endTimeElement"
        const val ELEMENT_TAG_MONEY = "moneyElement"
        const val ELEMENT_TAG_DOC = "docElement"
    }


    /**
     * prListBean is null when adding; isAdd controls the amount decoration and whether the remark
     * element exists; actRentEnd must parse as yyyy-MM-dd since it caps both date pickers.
     */
    fun create(form : Form,prListBean: RentResponse.PrListBean?,isAdd: Boolean,actRentEnd : String){
        form.create {
            // With no bean the form stays fully editable and is treated as a non-deposit bill.
            val canModify = prListBean?.canModify() ?: true
            val deposit = prListBean?.isDeposit() ?: false
            add(DividerElement.gap())
            this.add(PickerElement.createInstance<IdentifiableModel>(ELEMENT_TAG_TYPE)
                    .apply {
                        //拼装一个数据
                        val list = UserManager.billList()
                        // Keeps the first list entry whose iD equals the bean's typeId; the index
                        // == -1 check stops later duplicates from replacing it.
                        var index = -1
                        list.forEachIndexed { i, billListBean ->
                            if (index == -1 && prListBean != null && billListBean.iD == prListBean.typeId) {
                                index = i
                            }
                        }
                        // If the saved type is missing from the list, a bean is built from typeId
                        // and typeName so the saved type still shows; with no bean the first entry
                        // is used, so billList must be non-empty when adding.
                        val type = if (index != -1) {
                            list[index]
                        } else if (prListBean != null) {
                            PreferencesResponse.BillListBean().apply { id = prListBean.typeId; name = prListBean.typeName }
                        } else {
                            list.first()
                        }

                        options = list
                        optionToString = { option -> option.name }
                        value = type
                        title = "费用类型"
                        // Sends the element tag mapped to the chosen option's iD.
                        valueToServer = {
                            hashMapOf(it.tag to it.value?.iD)
                        }
                        addRule(Rule.required("请选择费用类型"))
                        disable = !canModify
                    })

            val element = DatePickerElement.createInstance(ELEMENT_TAG_START)
            val startDate = prListBean?.rentStart?.toDate("yyyy-MM-dd")

            element.apply {
                maxDate = actRentEnd.toDate("yyyy-MM-dd")
                // An editable field with no saved date starts at today; otherwise the saved date
                // is used, which may be null when locked.
                value = if(canModify && startDate == null){
                    Date()
                }else{
                    startDate
                }
                title = "开始时间"
                // Hidden for deposit bills, and when locked with no saved date, since there is
                // nothing to show or enter.
                hidden = deposit || (!canModify && startDate == null)
                disable = !canModify
            }
            this.add(element)

            val endDate = DatePickerElement.createInstance(ELEMENT_TAG_END)

            val endtDate = prListBean?.rentEnd?.toDate("yyyy-MM-dd")

            endDate.apply {
                maxDate = actRentEnd.toDate("yyyy-MM-dd")
                // Same default and hiding rules as the start date, applied to rentEnd.
                value = if (canModify && endtDate == null) {
                    Date()
                }else{
                    prListBean?.rentEnd?.toDate("yyyy-MM-dd")
                }

                hidden = deposit || (!canModify && endtDate == null)
                title = "结束时间"
                disable = !canModify
            }
            this.add(endDate)
            // Amount editing has its own flag, so the amount can stay locked or open independently
            // of the other fields.
            val canAmountModify = prListBean?.canAmountModify() ?: true
            this.add(InputElement.float(ELEMENT_TAG_MONEY).apply {
                setHint("必填")
                setMaxSizeEnable(true, 7, 2)
                // A cleared field reports null, which is passed on as 0.
                onValueChange {
                    onAmountChange(form,prListBean,it ?: 0F)
                }
                title = "金额"
                // Stays null when adding, so the required rule forces an entry.
                value = prListBean?.let {
                    when {
                        it.amount == 0.0 -> 0F
                        else -> it.amount.toFloat()
                    }
                }
                addRule(Rule.required("请填写金额"))
                decoration = !isAdd

                disable = !canAmountModify
            })
            // The remark exists only when editing and is the only target onAmountChange writes to,
            // so in add mode that update finds nothing.
            if (!isAdd) {
                val text = TextAreaElement.createInstance(ELEMENT_TAG_DOC).apply {
                    title = "注释"
                    value = prListBean?.remark
                    decoration = false
                    disable = true
                }
                add(text)
            }
        }
    }


    /**
     * Acts only when payType is 3; real is preAmount minus the typed amount, e.g. preAmount 1000
     * and value 800 give real 200 and the deduction message, while value 1000 gives 0 and the
     * full-refund message. The safe cast makes a missing remark element a no-op.
     */
    private fun onAmountChange(form:Form,prListBean: RentResponse.PrListBean?,value : Float){
        if(prListBean == null || prListBean.payType != 3) return
        //差额
        val real = prListBean.preAmount - value
        (form.getElementByTag(ELEMENT_TAG_DOC) as? TextAreaElement)?.apply {
            this.value = if(real > 0){
                "实退${value}元,(押金${prListBean.preAmount}元-需扣除违约金${real}元)"
            }else{
               "全款退押金${prListBean.preAmount}元·无违约金"
            }
        }
    }



}
