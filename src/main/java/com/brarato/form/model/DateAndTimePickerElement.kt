/*
 * Lets the user pick a moment in two steps: a tap opens a day calendar, and choosing a day opens a
 * 24-hour time dialog. Only confirming the time stores the value through setValue. One Calendar,
 * set from the current value or from now, is shared by both dialogs, so the chosen day carries
 * into the time step. setMinDate limits the days offered, and the value is formatted one way for
 * display and another for sending.
 */
package com.brarato.form.model

import androidx.fragment.app.FragmentActivity
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date

/**
 * Picks a day, then a time of day; shown as yyyy-MM-dd HH:mm and sent as yyyy-MM-dd HH:mm:ss.
 */
class DateAndTimePickerElement private constructor(tag: String?) : BasePickerElement<Date>(tag, 1478454394) {

    private var minDate: Date? = null

    init {
        onClick(Consumer { showDatePicker() })
    }

    fun setMinDate(minDate: Date?): DateAndTimePickerElement {
        this.minDate = minDate
        return this
    }

    override fun defaultDisplay(value: Date): CharSequence = value.format("yyyy-MM-dd HH:mm")

    override fun toServerValue(value: Date): Any = value.format("yyyy-MM-dd HH:mm:ss")

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = value ?: Date()
        // The context must be a FragmentActivity, because both dialogs are shown through its
        // fragment manager.
        val manager = (context as FragmentActivity).supportFragmentManager
        val dateDialog = DatePickerDialog.newInstance(
            { _, year, month, day ->
                calendar.set(year, month, day)
                val timeDialog = TimePickerDialog.newInstance(
                    { _, hour, minute, second ->
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, second)
                        setValue(calendar.time)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true
                )
                timeDialog.accentColor = ThemeCache.primary
                // This tag differs from the date dialog's tag, which keeps the two fragments
                // apart.
                timeDialog.show(manager, "$tag time")
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Only the day is limited, so on the minimum day an earlier time of day can still be
        // picked.
        minDate?.let { dateDialog.minDate = DatePickerElement.calendarOf(it) }
        dateDialog.accentColor = ThemeCache.primary
        dateDialog.show(manager, tag)
    }

    companion object {
        @JvmStatic
        fun newInstance(tag: String?) = DateAndTimePickerElement(tag)

        @JvmStatic
        fun createInstance(tag: String?) = DateAndTimePickerElement(tag)
    }
}
