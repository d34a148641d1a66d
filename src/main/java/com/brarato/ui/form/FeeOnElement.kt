/*
 * A contract's extra-fee row in a form list, with a fee kind, a charging cycle and an amount.
 * convert binds the kind and cycle texts, the amount box and the swipe-to-delete menu, and every
 * user change flows back into the FeeCon value. Tapping a kind or cycle goes through pick, which
 * opens a single-choice dialog and edits the fee, or first builds one if there is none. Typing
 * goes through the shared watcher. The binding flag and the watcher kept in the view's tag stop a
 * rebind from writing its own text back into the value.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTxtColor
import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeCon
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout

/**
 * An extra fee row of a contract: its kind (left options), how often it is charged (right
 * options) and its amount. Swiped left it shows a delete button. It belongs to the add row after
 * it, which sends the fees as a list.
 */
class FeeOnElement private constructor(tag: String?, private val isOwner: Boolean) : Element<FeeCon>(tag), AddElement.Child {

    /**
     * Fee kinds for the left text; a null list becomes empty, and then pick opens no dialog.
     */
    private var leftOptions: List<IdentifiableModel> = emptyList()
    /**
     * Charging cycles for the right text, with the same null and empty handling as the kinds.
     */
    private var rightOptions: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    /**
     * Left swipe, which reveals the delete button, is allowed only while this is true and the row
     * is not disabled.
     */
    private var canDelete = true
    /**
     * The last bound amount box; pick reads a typed amount from it when it builds a new fee, and
     * clearFocus uses it.
     */
    private var feeEdit: EditText? = null
    /**
     * True only while convert writes the amount box, so the watcher ignores that text change.
     */
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (binding) return
            // With no fee yet, typing is not stored here; pick later reads it from feeEdit.
            val fee = value ?: return
            // Separators are stripped before parsing, e.g. "1,234.5" becomes 1234.5; text that is
            // not a number sets the amount to null.
            fee.fee = s?.toString()?.replace(",", "")?.toFloatOrNull()
            changeValue(fee, false)
        }
    }

    init {
        layoutId = R.layout.element_fee_item
    }

    fun setLeftOption(leftOptions: List<IdentifiableModel>?): FeeOnElement {
        this.leftOptions = leftOptions ?: emptyList()
        return this
    }

    fun setRightOption(rightOptions: List<IdentifiableModel>?): FeeOnElement {
        this.rightOptions = rightOptions ?: emptyList()
        return this
    }

    fun setHint(hint: String?): FeeOnElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeOnElement {
        this.canDelete = canDelete
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // Swiping is blocked both for rows marked not deletable and for disabled rows.
        helper.getView<EasySwipeMenuLayout>(R.id.easymenu).setCanLeftSwipe(canDelete && !isDisabled)
        val color = if (isDisabled) R.color.fontLight else R.color.fontDark
        helper.getView<TextView>(R.id.typeTxt).apply {
            text = value?.feeType?.description
            setTxtColor(color)
            setOnClickListener { if (!isDisabled) pick(leftOptions, value?.feeType) { fee, type -> fee.feeType = type } }
        }
        helper.getView<TextView>(R.id.cycleTxt).apply {
            visibility = View.VISIBLE
            text = value?.feeCycle?.description
            setTxtColor(color)
            setOnClickListener { if (!isDisabled) pick(rightOptions, value?.feeCycle) { fee, cycle -> fee.feeCycle = cycle } }
        }
        val edit = helper.getView<EditText>(R.id.priceEdit)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        binding = true
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edit.setText(value?.fee?.formatAllNum())
        edit.hint = hint
        edit.isEnabled = !isDisabled
        binding = false
        edit.addTextChangedListener(watcher)
        edit.setTag(R.id.form_element_watcher, watcher)
        feeEdit = edit
        // Delete asks the form to remove this element; nothing happens while the element has no
        // form.
        helper.getView<View>(R.id.delete).setOnClickListener { form?.deleteFormElement(this) }
    }

    /** Picks one of [options]; a fee is made with the first kind and cycle when there is none yet. */
    private fun pick(options: List<IdentifiableModel>, current: IdentifiableModel?, apply: (FeeCon, IdentifiableModel) -> Unit) {
        // With no options there is nothing to pick, so no dialog opens and no fee is created.
        if (options.isEmpty()) return
        // The current choice is preselected by id; when it is absent, indexOfFirst gives -1, which
        // is raised to 0, the first option.
        SinglePicker(context, options.map { it.description })
            .setSelection(options.indexOfFirst { it.id == current?.id }.coerceAtLeast(0))
            .show { index, _ ->
                val fee = value ?: FeeCon(leftOptions.firstOrNull() ?: options[index], FeeCon.WITH_RENT,
                    feeEdit?.text?.toString()?.replace(",", "")?.toFloatOrNull(), isOwner)
                // A new fee starts with the first kind and cycle 13 (paid with rent); picking a
                // cycle first, for example, keeps that first kind and replaces the cycle.
                apply(fee, options[index])
                // setValue runs even for an existing fee, so the edited fee is stored again and
                // the row redraws.
                setValue(fee)
            }
    }

    /**
     * The fee in server form, with kind and cycle as ids, or null without a fee.
     */
    override fun toServerItem(): Any? = value?.server()

    /** The fee goes to the server in the add row's list, not on its own. */
    override fun getServerValue(): Map<out String?, Any?>? = valueToServer?.invoke(this)

    override fun clearFocus() {
        feeEdit?.clearFocus()
    }

    companion object {
        @JvmStatic
        fun createElement(tag: String?, isOwner: Boolean) = FeeOnElement(tag, isOwner)
    }
}
