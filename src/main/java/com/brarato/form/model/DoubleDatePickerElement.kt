/*
 * Holds a start date and an end date as one DoubleDate and binds each half to its own text view,
 * and tapping either one opens its own calendar. Choosing a day replaces the whole value with a
 * new DoubleDate that keeps the other half, so setValue runs each time one side is picked. Each
 * dialog is limited by the other half, which keeps the start no later than the end once both are
 * set. The titles, the date pattern and the disabled state affect only the display and the taps.
 */
package com.brarato.form.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.brarato.form.R
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.utils.TextViewUtil
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * A start date and an end date side by side, each picked from a calendar. The start cannot be
 * after the end, nor the end before the start.
 */
class DoubleDatePickerElement private constructor(tag: String?) : Element<DoubleDate>(tag) {

    private var startTitle = "开始时间"
    private var endTitle = "结束时间"
    private var dateFormatter = "yyyy-MM-dd"

    init {
        layoutId = R.layout.form_double_date_element
    }

    fun setStartTitle(startTitle: String): DoubleDatePickerElement {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): DoubleDatePickerElement {
        this.endTitle = endTitle
        return this
    }

    fun setDateFormatter(dateFormatter: String): DoubleDatePickerElement {
        this.dateFormatter = dateFormatter
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.start_title, startTitle).setText(R.id.end_title, endTitle)
        // Any rule, not only a required title, puts the star on both half titles.
        if (rules.isNotEmpty() || requiredTitle) {
            val alert = ContextCompat.getColor(context, R.color.alert)
            TextViewUtil.addStarOnText(helper.getView(R.id.start_title), alert)
            TextViewUtil.addStarOnText(helper.getView(R.id.end_title), alert)
        }
        val color = ContextCompat.getColor(context, if (isDisabled()) R.color.fontLight else R.color.fontDark)
        helper.getView<TextView>(R.id.start_value).apply {
            // An empty half shows its own prompt rather than noValueDisplayText.
            text = value?.startDate?.format(dateFormatter) ?: "请选择"
            setTextColor(color)
            setOnClickListener { if (!isDisabled()) showPicker(true) }
        }
        helper.getView<TextView>(R.id.end_value).apply {
            text = value?.endDate?.format(dateFormatter) ?: "请选择"
            setTextColor(color)
            setOnClickListener { if (!isDisabled()) showPicker(false) }
        }
    }

    /**
     * A missing half becomes empty text, so with only a start set the result is the start's text
     * followed by " ~ ".
     */
    override fun defaultDisplay(value: DoubleDate): CharSequence =
        "${value.startDate?.format(dateFormatter) ?: ""} ~ ${value.endDate?.format(dateFormatter) ?: ""}"

    private fun showPicker(isStart: Boolean) {
        // This is the value as it was when the dialog opened, and its other half is reused when
        // the choice is stored.
        val old = value ?: DoubleDate()
        val calendar = Calendar.getInstance()
        calendar.time = (if (isStart) old.startDate else old.endDate) ?: Date()
        val dialog = DatePickerDialog.newInstance(
            { _, year, month, day ->
                calendar.set(year, month, day)
                setValue(if (isStart) DoubleDate(calendar.time, old.endDate) else DoubleDate(old.startDate, calendar.time))
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Picking the start caps it at the end date, and picking the end keeps it at or after the
        // start date; if the other half is missing, that side has no limit.
        if (isStart) old.endDate?.let { dialog.maxDate = DatePickerElement.calendarOf(it) }
        else old.startDate?.let { dialog.minDate = DatePickerElement.calendarOf(it) }
        dialog.accentColor = ThemeCache.primary
        dialog.show((context as FragmentActivity).supportFragmentManager, tag)
    }

    companion object {
        @JvmStatic
        fun newInstance(tag: String?) = DoubleDatePickerElement(tag)
    }
}
