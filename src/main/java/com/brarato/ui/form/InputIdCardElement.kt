/*
 * Binds one title-and-text-field row of a form and keeps the element's string value in step with
 * the field. In ID-card mode the system keyboard is suppressed, and a reused
 * KeyboardIdCardPopupWindow is shown on click or focus and dismissed when focus leaves. The
 * builder setters must run before convert binds the row, because convert reads their fields.
 * Typing only reports trimmed text to the listener; the stored value is written on paste, on focus
 * loss, or through setValue.
 */
package com.brarato.ui.form

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.removeAfterTextChanged
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.popupwindow.KeyboardIdCardPopupWindow
import com.brarato.ui.widget.XEditText
import com.brarato.utils.SymbolFilter

/**
 * 输入框
 */
class InputIdCardElement constructor(
    tag: String = "", private var isIdCard: Boolean) : Element<String>(tag) {

    /**
     * Receives trimmed text on every edit and on each non-null setValue, so it can fire more often
     * than the stored value changes.
     */
    private var onValueChange: ((String?) -> Unit)? = null
    private var hintText = "请输入"
    private var valueTxt: EditText? = null
    /**
     * One-shot flag: focus() sets it and the next convert consumes it.
     */
    private var requestFocus = false
    private var tip: String? = null
    private var excludeEnable = false

    init {
        setLayoutId(R.layout.element_input)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val valueTxt = helper.itemView.findViewById<XEditText>(R.id.valueTxt)
        // Kept so that enableShowSoftInput and clearFocus can reach the field bound most recently.
        this.valueTxt = valueTxt
        valueTxt.setCursorThemeColor()
        // Reapplied on each bind so that a recycled field gets this element's keyboard mode.
        if (isIdCard) {
            enableShowSoftInput(false)
            valueTxt.setOnClickListener {
                showIcCardKeyboard(valueTxt)
            }
        } else {
            enableShowSoftInput(true)
        }
        // 属性设置
        valueTxt.apply {
            hint = hintText
            inputType = InputType.TYPE_CLASS_TEXT
            isEnabled = !isDisabled
            // Runs before setText, so restoring the stored value on a recycled view is not
            // reported through a listener left from an earlier bind.
            removeAfterTextChanged()
            setText(value)
            setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
            onPaste {
                val text = valueTxt.text?.toString()?.trim()
                onValueChange?.invoke(text)
                setValue(text)
            }
            afterTextChanged {
                onValueChange?.invoke(it?.toString()?.trim())
            }
            // On blur, the trimmed text becomes the stored value and any open ID-card popup
            // closes. On focus in ID-card mode, the system keyboard is closed first so that only
            // the popup shows.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    //失去焦点后保存值
                    setValue(valueTxt.text?.toString()?.trim())
                    idCardPopupWindow?.let {
                        if (it.isShowing){
                            it.dismiss()
                        }
                    }
                } else if (isIdCard) {
                    KeyBoardUtils.closeKeyboard(this@InputIdCardElement.context, valueTxt)
                    // 显示身份证输入框
                    showIcCardKeyboard(valueTxt)
                }
            }
        }
        // 错误提示设置
        val showTip = !tip.isNullOrEmpty()
        val tipIcon = helper.itemView.findViewById<ImageView>(R.id.tipIcon)
        // The icon appears only for a disabled row that has a non-empty tip. The field's right
        // padding drops to 0 while the icon is visible and is 16 otherwise.
        tipIcon.setVisible(showTip && isDisabled)
        val paddingRight = if (tipIcon.visibility == View.VISIBLE) 0 else 16
        valueTxt.setPaddingRight(paddingRight)

        tipIcon.setOnClickListener {
            val tipDialog = TipDialog(context)
            tipDialog.showTip("提示", tip!!)
        }

        if (excludeEnable) {

            valueTxt.filters = arrayOf(SymbolFilter())
        }

        // Cleared after use, so later rebinds, such as scrolling back to the row, do not pull
        // focus again.
        if (this.requestFocus) {
            valueTxt.requestFocus()
            this.requestFocus = false
        }
    }

    /**
     * Created lazily on first use and then reused for the element's lifetime.
     */
    private var idCardPopupWindow: KeyboardIdCardPopupWindow? = null
    private fun showIcCardKeyboard(valueTxt: EditText) {
        valueTxt.isFocusable = true
        valueTxt.isFocusableInTouchMode = true
        valueTxt.requestFocus()
        enableShowSoftInput(false)
        if (idCardPopupWindow == null) {
            idCardPopupWindow = KeyboardIdCardPopupWindow(context)
        }
        idCardPopupWindow?.apply {
            // Skips showing again when the popup is already open, for example on a repeated click.
            if (!this.isShowing) {
                this.setEditText(valueTxt).show()
            }
        }
    }

    /**
     * 是否显示系统键盘
     * @param show 获取焦点时是否弹出系统键盘
     */
    fun enableShowSoftInput(show: Boolean) {
        // Calling this with true also turns off ID-card mode for later binds, since convert reads
        // isIdCard.
        isIdCard = !show
        valueTxt?.showSoftInputOnFocus = show
    }

    /**
     * 设置hint
     */
    fun setHint(hintText: String): InputIdCardElement {
        this.hintText = hintText
        return this
    }

    /**
     * 错误提示
     *
     * @param tip: 提示文案
     */
    fun showTip(tip: String): InputIdCardElement {
        this.tip = tip
        return this
    }

    fun setExcludeEnable(enable: Boolean): InputIdCardElement {
        this.excludeEnable = enable
        return this
    }

    /**
     * 监听值变化事件
     */
    fun onValueChange(onValueChange: (String?) -> Unit): InputIdCardElement {
        this.onValueChange = onValueChange
        return this
    }

    fun focus() {
        this.requestFocus = true
        reload()
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

    override fun setValue(value: String?): Element<String> {
        value?.let { onValueChange?.invoke(it) }
        return super.setValue(value)
    }
}
