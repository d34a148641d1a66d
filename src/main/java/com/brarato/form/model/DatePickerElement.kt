/*
 * Shows a single calendar dialog on tap and stores the chosen day with setValue, which tells the
 * listener and the form and redraws the row. The dialog opens on the current value, or on today
 * when there is none, and offers only days between the optional limits.
 */
package com.brarato.form.model

import androidx.fragment.app.FragmentActivity
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date

/** Picks a day from a calendar between [miniDate] and [maxDate]; shown and sent as yyyy-MM-dd. */
class DatePickerElement private constructor(tag: String?) : BasePickerElement<Date>(tag, 1478454394) {

    /**
     * The renamed setters keep these property setters from clashing on the JVM with the chained
     * setMiniDate and setMaxDate builders.
     */
    @set:JvmName("miniDateValue")
    var miniDate: Date? = null

    @set:JvmName("maxDateValue")
    var maxDate: Date? = null

    init {
        onClick(Consumer { showDatePicker() })
    }

    fun setMiniDate(miniDate: Date?): DatePickerElement {
        this.miniDate = miniDate
        return this
    }

    fun setMinDate(minDate: Date?) = setMiniDate(minDate)

    fun setMaxDate(maxDate: Date?): DatePickerElement {
        this.maxDate = maxDate
        return this
    }

    override fun defaultDisplay(value: Date): CharSequence = value.format()

    override fun toServerValue(value: Date): Any = value.format()

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = value ?: Date()
        val dialog = DatePickerDialog.newInstance(
            { _, year, month, day ->
                calendar.set(year, month, day)
                setValue(calendar.time)
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        miniDate?.let { dialog.minDate = calendarOf(it) }
        maxDate?.let { dialog.maxDate = calendarOf(it) }
        dialog.accentColor = ThemeCache.primary
        dialog.show((context as FragmentActivity).supportFragmentManager, tag)
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = DatePickerElement(tag)

        /**
         * The date-and-time and double date pickers also use this to turn a limit into the
         * Calendar the dialog takes.
         */
        fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply { time = date }
    }
}
