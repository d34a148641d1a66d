/*
 * Binds one fee line, a FeeItem of type and price, inside an add group as an AddElement.Child. The
 * type is chosen from the options in a SinglePicker. The price is typed in, and each edit writes
 * into the same FeeItem, reports it through changeValue and then calls the price listener.
 * Deleting removes the row from its form before onDelete runs. For the server, toServerItem gives
 * the FeeItem's server form, and getServerValue gives the result of valueToServer, or null when
 * none is set.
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
import com.brarato.ui.form.model.FeeItem
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import io.reactivex.functions.Consumer

/**
 * A fee row: its kind, picked from the options, and its price, typed in. Swiped left it shows a
 * delete button. It belongs to the add row after it, which sends the fees as a list.
 */
class FeeItemElement private constructor(tag: String?) : Element<FeeItem>(tag), AddElement.Child {

    private var options: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    private var canDelete = true
    private var onDelete: Consumer<Element<FeeItem>>? = null
    private var onPriceChange: Consumer<Element<FeeItem>>? = null
    private var priceEdit: EditText? = null
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (binding) return
            // A price edit needs an existing FeeItem. Without a value the typed text is not stored
            // until a type is picked, and the picker then reads it from the input.
            val item = value ?: return
            // Commas are dropped, so "1,000" gives 1000f. Empty or unreadable text sets the price
            // to null.
            item.price = s?.toString()?.replace(",", "")?.toFloatOrNull()
            changeValue(item, false)
            onPriceChange?.accept(this@FeeItemElement)
        }
    }

    init {
        layoutId = R.layout.element_fee_item
    }

    fun setOptions(options: List<IdentifiableModel>?): FeeItemElement {
        this.options = options ?: emptyList()
        return this
    }

    fun setHint(hint: String?): FeeItemElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeItemElement {
        this.canDelete = canDelete
        return this
    }

    /** Called after the row is deleted. */
    fun onDelete(onDelete: Consumer<Element<FeeItem>>): FeeItemElement {
        this.onDelete = onDelete
        return this
    }

    /** Called on each edit of the price. */
    fun onPriceChange(onPriceChange: Consumer<Element<FeeItem>>): FeeItemElement {
        this.onPriceChange = onPriceChange
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // Swiping to delete works only while deletion is allowed and the row is enabled.
        helper.getView<EasySwipeMenuLayout>(R.id.easymenu).setCanLeftSwipe(canDelete && !isDisabled)
        helper.getView<View>(R.id.cycleTxt).visibility = View.GONE
        helper.getView<TextView>(R.id.typeTxt).apply {
            text = value?.type?.description
            setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
            setOnClickListener { if (!isDisabled) pickType() }
        }
        val edit = helper.getView<EditText>(R.id.priceEdit)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        // Raised so that the setText below is not taken as an edit. The old watcher was removed
        // first because this EditText may be recycled from another row.
        binding = true
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edit.setText(value?.price?.formatAllNum())
        edit.hint = hint
        edit.isEnabled = !isDisabled
        binding = false
        edit.addTextChangedListener(watcher)
        edit.setTag(R.id.form_element_watcher, watcher)
        priceEdit = edit
        helper.getView<View>(R.id.delete).setOnClickListener {
            // With no form attached, only the onDelete callback runs.
            form?.deleteFormElement(this)
            onDelete?.accept(this)
        }
    }

    private fun pickType() {
        if (options.isEmpty()) return
        SinglePicker(context, options.map { it.description })
            .setSelection(options.indexOfFirst { it.id == value?.type?.id }.coerceAtLeast(0))
            .show { index, _ ->
                val item = value
                // Without a value, a new FeeItem with id 0 is built from the picked option and the
                // price already in the input.
                if (item == null) setValue(FeeItem(0, options[index], priceEdit?.text?.toString()?.replace(",", "")?.toFloatOrNull()))
                else {
                    // The existing FeeItem is changed in place, and setValue then reports it as
                    // the new value.
                    item.type = options[index]
                    setValue(item)
                }
            }
    }

    override fun toServerItem(): Any? = value?.server()

    /** The fee goes to the server in the add row's list, not on its own. */
    override fun getServerValue(): Map<out String?, Any?>? = valueToServer?.invoke(this)

    override fun clearFocus() {
        priceEdit?.clearFocus()
    }

    companion object {
        @JvmStatic
        fun createElement(tag: String?) = FeeItemElement(tag)
    }
}
