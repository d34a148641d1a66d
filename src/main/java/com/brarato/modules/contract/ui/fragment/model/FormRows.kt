package com.brarato.modules.contract.ui.fragment.model

import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.reflect.KClass

/** Sets the values of the form's elements by their tags; tags the form lacks are passed over. */
@Suppress("UNCHECKED_CAST")
fun Form.setValue(values: Map<String, Any?>) {
    values.forEach { (tag, value) -> (getElementByTag(tag) as? Element<Any?>)?.value = value }
}

/**
 * The row of [kind] kept for [key] (say a deposit type id), made and put before the row its kind
 * belongs to when there is none yet, and then set up by [init].
 */
fun <T : SavedRow<*>> Form.getOrCreate(key: Int, kind: KClass<T>, init: T.() -> Unit): T {
    val tag = "${kind.java.simpleName}_$key"
    @Suppress("UNCHECKED_CAST")
    (getElementByTag(tag) as? T)?.let { return it.apply(init) }
    val row = kind.java.getConstructor(String::class.java).newInstance(tag)
    row.init()
    val position = elementPosition(row.anchor)
    insertElement(if (position < 0) itemCount else position, row)
    return row
}

/**
 * A deposit or fee saved with a contract, shown with its name and an amount to edit, and sent in
 * the list of the add row tagged [anchor], right after it.
 */
abstract class SavedRow<V>(tag: String, val anchor: String) : Element<V>(tag), AddElement.Child {

    /** The row's value, as the saved contract gives it. */
    var form_value: V?
        get() = value
        set(value) {
            setValue(value)
        }

    init {
        layoutId = R.layout.element_input
    }

    protected abstract fun label(value: V?): String?
    protected abstract fun price(value: V?): Float?
    protected abstract fun setPrice(value: V, price: Float?)

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = label(value)
        val edit = helper.itemView.findViewById<EditText>(R.id.valueTxt)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edit.setText(price(value)?.toString() ?: "")
        edit.isEnabled = !isDisabled
        val watcher = edit.doAfterTextChanged { text -> value?.let { setPrice(it, text?.toString()?.toFloatOrNull()) } }
        edit.setTag(R.id.form_element_watcher, watcher)
    }

    override fun getServerValue(): Map<out String?, Any?>? = null
}

/** A deposit of the kind [id] and its [price]. */
data class EditDeposit(var id: Int, var price: Float?)

/**
 * An extra fee of the kind [feeType], charged every [feeCycle] at [fee]; [editable] when it may be
 * changed.
 */
data class EditFee(val isOwner: Boolean, var feeType: Int, var feeCycle: Int, val editable: Boolean, var fee: Fee) {
    data class Fee(var cycle: Int, var price: Float?)
}

/** A saved deposit other than the regular one, its kind among [selectOptions]. */
class AddDeposit(tag: String) : SavedRow<EditDeposit>(tag, "depositCon") {
    var selectOptions: List<IdentifiableModel>? = null

    override fun label(value: EditDeposit?) = selectOptions?.firstOrNull { it.id == value?.id }?.description
    override fun price(value: EditDeposit?) = value?.price
    override fun setPrice(value: EditDeposit, price: Float?) {
        value.price = price
    }

    override fun toServerItem(): Any? = value?.let { FeeItem.Server(type = it.id, price = it.price) }
}

/** A saved extra fee, its kind among [addFeeOptions] and its cycle among [feeOnCycleOptions]. */
class AddFee(tag: String) : SavedRow<EditFee>(tag, "feeCon") {
    var addFeeOptions: List<IdentifiableModel>? = null
    var feeOnCycleOptions: List<IdentifiableModel>? = null
    /** What the row is, shown when its kind is not among the options. */
    var description: String? = null

    override fun label(value: EditFee?): String? {
        val type = addFeeOptions?.firstOrNull { it.id == value?.feeType }?.description ?: description
        val cycle = feeOnCycleOptions?.firstOrNull { it.id == value?.fee?.cycle }?.description
        return if (cycle == null) type else "$type($cycle)"
    }

    override fun price(value: EditFee?) = value?.fee?.price
    override fun setPrice(value: EditFee, price: Float?) {
        value.fee.price = price
    }

    override fun toServerItem(): Any? = value?.let { FeeCon.Server(it.feeType, it.fee.cycle, it.fee.price) }
}
