/*
 * Form element that pairs a tappable date text with a numeric EditText and an optional image.
 * convert rebinds every view on each call. Tapping the date opens a DatePickerDialog, and the
 * chosen date together with the field's current text becomes the new value. Typed text goes
 * through getEditValue and valueConverter: each edit is reported to onValueChange, and losing
 * focus stores the result through setValue. valueConverter is lateinit and only newInstance sets
 * it, so elements must be built through newInstance before any edit is read.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.removeAfterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.setDrawableNull
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter
import java.util.Calendar
import java.util.Date

class DateInputImageElement(tag: String = "") : Element<DateInputBean>(tag) {
    companion object {
        fun newInstance(tag: String) =
            DateInputImageElement(tag)
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setValueConverter {
                    // A blank input or a lone "." becomes "0"; otherwise grouping commas are
                    // stripped, e.g. "1,234.5" becomes "1234.5". A null input stays null.
                    if (it.input?.isEmpty() == true || it.input == ".")
                        it.input = "0"
                    else
                        it.input = it.input?.replace(",", "")
                    return@setValueConverter it
                }
    }

    init {
        layoutId = R.layout.element_date_input_with_image
    }

    /**
     * Assigned only through setValueConverter, which only newInstance calls.
     */
    private lateinit var valueConverter: (DateInputBean) -> DateInputBean
    private var inputType = InputType.TYPE_CLASS_TEXT

    private var hintText = "请输入"
    private var hiddenImage: Boolean = true
    private var listener: (() -> Unit)? = null
    /**
     * Date used when the value has none; the picker both starts from it and overwrites it.
     */
    private var time = Date().format()
    /**
     * Kept so showDatePicker and clearFocus can reach the field bound by the latest convert.
     */
    private var valueTxt: EditText? = null
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var excludeEnable = false   //是否排除特殊字符
    private var onValueChange: ((DateInputBean) -> Unit)? = null

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        //标题
        with(helper.itemView.findViewById<TextView>(R.id.titleTxt)) {
            text = title
            setVisible(title != null)
        }

        with(helper.itemView.findViewById<TextView>(R.id.dateTxt)) {
            // Falls back to [time] while no value or date has been set.
            text = value?.date ?: time
            setTextColorRes(
                if (isDisabled()) R.color.fontLight else R.color.fontDark
            )
            if (!isDisabled()) {
                setOnClickListener { showDatePicker() }
            } else {
                setDrawableNull()
            }
        }

        with(helper.itemView.findViewById<EditText>(R.id.valueTxt)) {
            val input = value?.input
            // The old watcher is dropped first, so the setText below does not report a change
            // through onValueChange.
            removeAfterTextChanged()
            if (!input.isNullOrEmpty())
                // The stored input is parsed as a float and reformatted; text that does not parse
                // is set as null.
                setText(input.toFloatOrNull()?.formatAllNum())
            hint = hintText
            inputType = this@DateInputImageElement.inputType
            isEnabled = !isDisabled()
            filters = arrayOf(DecimalFilter(6, 2))
            setTextColorRes(
                if (!isDisabled()) R.color.fontDark else R.color.fontLight
            )
            // Each keystroke only notifies onValueChange; the value itself is stored when focus is
            // lost.
            afterTextChanged {
                onValueChange?.invoke(getEditValue(it))
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    setValue(getEditValue(text))
                }
            }
            // This replaces the whole filter array, so the DecimalFilter set above no longer
            // applies.
            if (excludeEnable) {
                filters = arrayOf(SymbolFilter())
            }
            valueTxt = this
        }

        with(helper.itemView.findViewById<ImageView>(R.id.valueImg)) {
            setVisible(!hiddenImage)
            setOnClickListener { listener?.invoke() }
        }
    }

    /**
     * The element's context must be a FragmentActivity, since the dialog is shown through its
     * supportFragmentManager.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // Starts at [time]; if it does not parse, the calendar keeps the current moment.
        calendar.time = time.toDate() ?: calendar.time
        DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                // The picker's month uses the same zero-based convention as Calendar.MONTH, the
                // same value passed in as the initial month below.
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                time = calendar.time!!.format()
                // The typed text goes in without grouping commas, and as "" when no field is bound
                // yet.
                setValue(DateInputBean(time, valueTxt?.text?.toString()?.replace(",", "") ?: ""))
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).apply {
            // If minDate is later than maxDate, maxDate is used as the minimum too; e.g. min 10
            // May and max 1 May give both bounds as 1 May.
            this@DateInputImageElement.minDate?.let { min ->
                val minD = Calendar.getInstance()
                minD.time = this@DateInputImageElement.maxDate?.let { if (min > it) it else min } ?: min
                setMinDate(minD)
            }
            this@DateInputImageElement.maxDate?.let {
                val maxD = Calendar.getInstance()
                maxD.time = it
                setMaxDate(maxD)
            }

            setAccentColor(ThemeCache.primary)
            setOkColor(ThemeCache.primary)
            setCancelColor(ThemeCache.primary)
        }
            .show((context as FragmentActivity).supportFragmentManager, "time")
    }

    fun setMinDate(minDate: Date) = apply { this.minDate = minDate }

    fun setMaxDate(maxDate: Date) = apply { this.maxDate = maxDate }

    /**
     * Private, like setValueConverter, because only newInstance configures these.
     */
    private fun setInputType(inputType: Int) = apply { this.inputType = inputType }

    fun setImageHidden(hiddenImage: Boolean) = apply { this.hiddenImage = hiddenImage }

    fun setImageClickListener(listener: () -> Unit) = apply { this.listener = listener }

    fun setHint(hintText: String) = apply { this.hintText = hintText }

    fun setExcludeEnable(enable: Boolean) = apply { excludeEnable = enable }

    fun onValueChange(onValueChange: ((DateInputBean) -> Unit)) = apply { this.onValueChange = onValueChange }

    private fun setValueConverter(
        valueConverter: (DateInputBean) -> DateInputBean
    ) = apply {
        this.valueConverter = valueConverter
    }

    /**
     * An empty field is converted as "0"; the date is the value's, or [time] when it has none.
     */
    private fun getEditValue(it: Editable?) =
        if (it.isNullOrEmpty()) valueConverter(DateInputBean(value?.date ?: time, "0"))
        else valueConverter(DateInputBean(value?.date ?: time, it.toString()))

    /**
     * Resolves a color resource id before applying it.
     */
    private fun TextView.setTextColorRes(color: Int) {
        setTextColor(findColor(color))
    }

    /**
     * Non-null values reach onValueChange before they are stored, so picker picks and focus loss
     * both notify listeners.
     */
    override fun setValue(value: DateInputBean?): Element<DateInputBean> {
        if (value != null) {
            onValueChange?.invoke(value)
        }

        return super.setValue(value)
    }

    /**
     * If the field had focus, clearing it runs its focus listener, which commits the typed text
     * through setValue.
     */
    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }
}
