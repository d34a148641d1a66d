/*
 * A form element for an 11-character phone number. When the input reaches 11 characters, it asks
 * the contract API for flatmate info and passes the reply to onAuth. For any other length it calls
 * onReactivate instead. Callbacks are attached through the chaining setters, and each setter
 * returns the element. convert rebinds the view's listeners on every bind. The element's value is
 * written back only on paste, on focus loss or through setValueAndCheckBinding, not on each
 * keystroke.
 */
package com.brarato.modules.contract_tenant.element

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.afterTextChanged
import com.brarato.ext.removeAfterTextChanged
import com.brarato.ext.setTxtColor
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.ui.widget.XEditText
import com.brarato.utils.SymbolFilter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 手机号元素，校验手机号格式 11位
 */
class PhoneElement(
    requiredTitle: Boolean = true,
) : Element<String>(KEY) {
    /**
     * Receives the flatmate lookup result; it stays unused if no callback is set.
     */
    private var onAuth: ((FlatmateResponse) -> Unit)? = null

    private var onValueChange: ((String?) -> Unit)? = null
    private var onReactivate: (() -> Unit)? = null

    fun onValueChange(onValueChange: (String?) -> Unit): PhoneElement {
        this.onValueChange = onValueChange
        return this
    }

    fun onAuth(onAuth: (FlatmateResponse) -> Unit): PhoneElement {
        this.onAuth = onAuth
        return this
    }

    fun onReactivate(onReactivate: () -> Unit): PhoneElement {
        this.onReactivate = onReactivate
        return this
    }

    private var valueTxt: EditText? = null

    /**
     * The phone format rule is added only when requiredTitle is true, so an optional field accepts
     * any text up to the length filter.
     */
    init {
        layoutId = R.layout.element_input
        title = "手机号"
        if (requiredTitle) {
            isRequiredTitle = true
            addRule(Rule.phone("请输入有效的手机号", false))
        }
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title
        val valueTxt = helper.itemView.findViewById<XEditText>(R.id.valueTxt)
        valueTxt.setCursorThemeColor()
        // The old text watcher is cleared before setText so that restoring the stored value on
        // rebind does not fire the lookup or the callbacks again.
        valueTxt.removeAfterTextChanged()
        valueTxt.setText(value)
        // Capping input at 11 characters means the length check below matches exactly when the
        // field is full.
        valueTxt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11), SymbolFilter())
        valueTxt.hint = "请输入"
        valueTxt.inputType = InputType.TYPE_CLASS_PHONE
        valueTxt.isEnabled = !isDisabled
        valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        valueTxt.onPaste {
            setValue(valueTxt.text?.toString())
        }
        valueTxt.afterTextChanged { editable ->
            val text = editable?.toString()
            onValueChange?.invoke(text)
            // Typing the 10th digit calls onReactivate, and the 11th digit starts getAuthInfo.
            // Deleting back to 10 calls onReactivate again.
            if (text?.length == 11) getAuthInfo(text!!) else onReactivate?.invoke()
        }
        valueTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // The value is committed only here or on paste, so reading value while the field
                // still has focus can miss the latest typing.
                value = valueTxt.text?.toString()
            }
        }
        // Kept so clearFocus can reach the view.
        this.valueTxt = valueTxt // save ref instance
    }

    fun setValueAndCheckBinding(value: String?) {
        onValueChange?.invoke(value)
        // Gives a programmatic value the same lookup-or-reactivate handling as typed input.
        if (value?.length == 11) getAuthInfo(value!!) else onReactivate?.invoke()
        setValue(value) // don't forget
    }

    private fun getAuthInfo(phone: String) {
        // Each call starts a new coroutine on the main thread. If the request throws,
        // NetErrorHandler receives the error and onAuth is not called.
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val flatmateResponse = api.flatmateInfo(phone)
            onAuth?.invoke(flatmateResponse)
        }
    }

    override fun clearFocus() {
        super.clearFocus()
        // Removing focus from the field runs its focus listener, which commits the typed text to
        // value.
        valueTxt?.clearFocus()
    }

    companion object {
        const val KEY: String = "phone"

        /**
         * Allows PhoneElement[form]; it returns null when no element has this tag or when the
         * tagged element is of another type.
         */
        operator fun get(form: Form): PhoneElement? {
            return form.getElementByTag(KEY) as? PhoneElement
        }
    }
}
