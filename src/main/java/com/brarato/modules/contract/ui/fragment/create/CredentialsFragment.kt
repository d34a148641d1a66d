/*
 * Shows a credential form (ID type, ID number, gender, attachment images) seeded from a
 * PushElement passed in the fragment arguments, and writes the edited CredentialValue back into
 * that element before popping. onViewCreated reads the argument before building the form, so
 * fields start from its value and edit state. The type picker's listener switches soft-keyboard
 * display on the "idNum" input, and clickNext checks the number against the chosen type before
 * storing it.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.View
import com.brarato.base.utils.IdCardUtils
import com.brarato.base.utils.toast
import com.brarato.base.widget.TitleBar
import com.brarato.ext.create
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputIdCardElement
import io.reactivex.functions.Consumer

class CredentialsFragment : BaseContractFragment() {
    /**上个栈传递过来的数据*/
    private var pushElement: PushElement<CredentialValue>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnPreviewBill.visibility = View.GONE
        // Must be read before createForm, which takes its initial values and editability from it.
        pushElement = arguments?.getParcelable("pushElement")
        nextButton.text = "完成"
        createForm()
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.title = "证件信息"
    }

    fun createForm() {
        form.create {
            val editAble = pushElement?.isEditAble ?: true
            val value = pushElement?.value ?: CredentialValue()

            add(DividerElement.gap())
            //证件类型选择
            add(PickerElement.createInstance<IdCardTypeData>("idNumType").apply {
                title = "证件类型"
                // With no saved type, the picker preselects the type whose key is 1.
                val idType = value.idcardTypeData ?: IdCardTypeData.findByKey(1)
                noValueDisplayText = "请选择"
                disable(!editAble)
                options = IdCardTypeData.findAllSort()
                optionToString = { it.name }
                this.value = idType
                valueChange(Consumer {
                    // A cleared selection counts as key 1, which turns the keyboard off.
                    var i = it.value?.key
                    if (i == null) {
                        i = 1
                    }
                    // 只有非身份证类型才允许弹出软键盘
                    (form?.getElementByTag("idNum") as? InputIdCardElement)?.apply {
                        enableShowSoftInput(i != 1)
                        reload()
                    }
                })
            })
            //证件号
            add(InputIdCardElement("idNum", true).apply {
                title = "证件号"
                val idNum = value.idNum
                this.value = idNum
                this.showTip("若证件信息不符，请联系客服。")
                setHint("选填")
                disable(!editAble)
                setExcludeEnable(true)
                val idType = value.idcardTypeData
                // Matches the listener: a missing type or key 1 keeps the soft keyboard off.
                enableShowSoftInput(idType != null && idType.key != 1)
            })

            add(PickerElement.createInstance<Int>("gender").apply {
                title = "性别"
                this.value = value.gender
                disable(!editAble)
                options = listOf(0, 1)
                // Stored values are 0 and 1; any value other than 0 shows the second label.
                optionToString = { if (it == 0) "男" else "女" }
            })

            add(ImageSelectorElement("certifsImages").apply {
                title = "附件"
                disable(!editAble)
                this.value = value.certifsImages
            })
        }
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        // An empty value map leaves pushElement unchanged.
        if (form.getValues(false).isEmpty()) {
            pop()
            return
        }
        val errorMessage = "请输入有效的证件号码"
        val mutableMap = form.getValues(false)
        val value: CredentialValue = CredentialValue(mutableMap)
        val idNum: String? = value.idNum
        val integer: Int? = value.idcardTypeData?.key
        // Checks run only when both number and type are present. For example, type 2 with "123" (3
        // characters) shows errorMessage and stays. A type-1 number failing validateCard blocks
        // only when editable; otherwise it is saved as is.
        if (!idNum.isNullOrEmpty() && integer != null) {
            if (integer == 1 && !IdCardUtils.validateCard(idNum)) {
                if (pushElement?.isEditAble == true) {
                    toast("您输入的身份证号有误，请核对后重新输入")
                    return
                }
            }

            if (integer != 1 && idNum.length < 4) {
                toast(errorMessage)
                return
            }
        }
        // Mutates the shared PushElement so the previous screen can read the result.
        pushElement?.value = value
        pop()
    }

    companion object {
        /**
         * The bundle should carry the element under "pushElement".
         */
        fun newInstance(bundle: Bundle?): CredentialsFragment {
            val fragment: CredentialsFragment = CredentialsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
