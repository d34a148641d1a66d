/*
 * A form element holding a DoubleDate start/end range. Binding fills two value fields that open a
 * date-picker dialog, plus a horizontal strip of MonthItem chips. Tapping a chip makes it the only
 * selected one and derives one end of the range from the other using that item's month.first.
 * Picking a date in the dialog clears every chip. Each change assigns a new DoubleDate to value
 * and calls reload(). The builder-style setters only change fields that convert and the dialog
 * read later, so they take effect on the next bind.
 */
package com.brarato.form.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.form.R
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.brarato.form.utils.TextViewUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DoubleDatePickerElement2(tag: String, val months: List<MonthItem>) : Element<DoubleDate>(
    tag
) {
    private var adapter: DatePickerAdapter? = null
    private var startTitle: String = "开始时间"
    private var endTitle: String = "结束时间"
    private var dateFormatter: String = "yyyy-MM-dd"
    private var disableCalendars: Array<Calendar>? = null
    private var miniDate: Date? = null
    private var maxDate: Date? = null
    private var startDisable: Boolean = false
    private var endDisable: Boolean = false

    init {
        layoutId = R.layout.form_double_date_element_2
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        // A new adapter is made on each bind, but over the same months list, so isSelected flags
        // set on the MonthItems carry across rebinds.
        adapter = DatePickerAdapter(context, months)

        helper.setText(R.id.start_title, startTitle)
            .setText(R.id.end_title, endTitle)

        val startValue: TextView = helper.getView(R.id.start_value)
        val endValue: TextView = helper.getView(R.id.end_value)


        startValue.setTextColor(ContextCompat.getColor(context, if (startDisable) R.color.fontLight else R.color.fontDark))
        endValue.setTextColor(ContextCompat.getColor(context, if (endDisable) R.color.fontLight else R.color.fontDark))

        // The start title always gets the star. The end title gets one below only when the element
        // has rules.
        TextViewUtil.addStarOnText(helper.getView(R.id.start_title), ContextCompat.getColor(context, R.color.alert))

        val doubleDate = value
        // A missing start or end date shows the placeholder text instead.
        val startDate = doubleDate?.startDate?.let {
            it.format(dateFormatter)
        } ?: "请选择"
        startValue.text = startDate

        val endDate = doubleDate?.endDate?.format(dateFormatter) ?: "请选择"
        endValue.text = endDate

        startValue.setOnClickListener {
            if (startDisable)
                return@setOnClickListener

            // The start picker is bounded below by miniDate and above by the current end date. The
            // end picker, below, is bounded by the current start date and maxDate. Each side
            // therefore cannot be picked past the other.
            showDatePickerDialog(true, miniDate, value?.endDate)
        }
        endValue.setOnClickListener {
            if (endDisable)
                return@setOnClickListener
            showDatePickerDialog(false, value?.startDate, maxDate)
        }

        // 设置必填
        if (rules.isNotEmpty()) {
            TextViewUtil.addStarOnText(helper.getView(R.id.end_title), ContextCompat.getColor(context, R.color.alert))
        }

        val recyclerView: RecyclerView = helper.getView(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
        //默认滚动到当前对应月份
        months.forEachIndexed { index, monthItem ->
            if (monthItem.isSelected && index >= 4) {
                // Given the cell widths in DatePickerAdapter, indices 0–3 already fit on screen,
                // so the strip scrolls only for a selected item at index 4 or later.
                recyclerView.scrollToPosition(index)
            }
        }

        // Single selection: the tapped position becomes the only selected item, every cell is
        // redrawn, and month.first is used as the interval.
        adapter?.setOnItemClickListener { _, _, position ->
            months.forEachIndexed { i, item ->
                item.isSelected = i == position
            }
            this.adapter?.notifyDataSetChanged()
            getIntervalTime(months[position].month.first)
        }
    }

    private fun getIntervalTime(interval: Int) {

        // There are three cases. With no value, the start is set to now and the end is derived
        // from now with the interval, which reloads twice. With only an end date, the start is
        // derived from it with the negated interval. Otherwise the end is derived from the start.
        if (value == null) {
            setStartValue(Date())
            setEndValue(DateUtils.getDateStrLastMonthDate(Date(), interval))
        } else {
            if (value!!.startDate == null && value!!.endDate != null) {
                setStartValue(DateUtils.getDateStrLastMonthDate(value!!.endDate, -interval))
            } else {
                setEndValue(DateUtils.getDateStrLastMonthDate(value!!.startDate, interval))
            }
        }
    }

    private fun setStartValue(startDate: Date) {
        // The previous DoubleDate is changed in place and then copied into a fresh instance, so
        // value is always reassigned to a new object.
        val old = value ?: DoubleDate()
        old.startDate = startDate
        value = DoubleDate(old.startDate, old.endDate)
        reload()
    }

    private fun setEndValue(endDate: Date) {
        val old = value ?: DoubleDate()
        old.endDate = endDate
        value = DoubleDate(old.startDate, old.endDate)
        reload()
    }

    private fun showDatePickerDialog(isStart: Boolean, minPickerDate: Date?, maxPickerDate: Date?) {
        // The calendar starts from the side being edited, or from today. onDateSet later
        // overwrites only year, month and day, so the time of day is kept from that starting date.
        val calendar = Calendar.getInstance()
        if (value != null) {
            val startDate = value?.startDate
            val endDate = value?.endDate

            if (isStart) {
                calendar.time = startDate ?: Date()
            } else {
                calendar.time = endDate ?: Date()
            }
        } else {
            calendar.time = Date()
        }

        val datePickerDialog = DatePickerDialog.newInstance(
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePickerDialog?,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {

                    calendar.set(Calendar.YEAR, year)
                    // The dialog was opened with calendar.get(Calendar.MONTH), so the month comes
                    // back in the same zero-based form and needs no offset.
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    if (isStart) {
                        setStartValue(calendar.time)
                    } else {
                        setEndValue(calendar.time)
                    }
                    // After a manual pick, no chip stays highlighted.
                    months.forEach { it.isSelected = false }
                    adapter?.notifyDataSetChanged()
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // A null bound leaves that side of the dialog open.
        minPickerDate?.let {
            val minCalendar = Calendar.getInstance()
            minCalendar.time = it
            datePickerDialog.minDate = minCalendar
        }

        maxPickerDate?.let {
            val maxCalendar = Calendar.getInstance()
            maxCalendar.time = it
            datePickerDialog.maxDate = maxCalendar
        }

        disableCalendars?.let {
            datePickerDialog.disabledDays = disableCalendars
        }
        // Requires the element's context to be a FragmentActivity. Otherwise the cast throws.
        datePickerDialog.show((context as FragmentActivity).supportFragmentManager, "contract_time")
    }

    /**
     * Sets the pattern used for both value fields on the next bind.
     */
    fun setDateFormatter(dateFormatter: String): DoubleDatePickerElement2 {
        this.dateFormatter = dateFormatter
        return this
    }

    fun setStartTitle(startTitle: String): DoubleDatePickerElement2 {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): DoubleDatePickerElement2 {
        this.endTitle = endTitle
        return this
    }

    /**
     * Sets the lower bound used only by the start picker.
     */
    fun setMiniDate(miniDate: Date): DoubleDatePickerElement2 {
        this.miniDate = miniDate
        return this
    }

    /**
     * Sets the upper bound used only by the end picker.
     */
    fun setMaxDate(maxDate: Date): DoubleDatePickerElement2 {
        this.maxDate = maxDate
        return this
    }

    fun setDisableCalendars(disableCalendars: Array<Calendar>): DoubleDatePickerElement2 {
        this.disableCalendars = disableCalendars
        return this
    }

    /**
     * A disabled side is drawn in the light font colour and ignores taps.
     */
    fun setStartDisable(startDisable: Boolean): DoubleDatePickerElement2 {
        this.startDisable = startDisable
        return this
    }

    fun setEndDisable(endDisable: Boolean): DoubleDatePickerElement2 {
        this.endDisable = endDisable
        return this
    }

    private fun Date.format(format: String = "yyyy-MM-dd"): String {
        // A new SimpleDateFormat is built on each call using the default locale.
        val pattern = SimpleDateFormat(format, Locale.getDefault())
        return pattern.format(this)
    }

    companion object {
        fun newInstance(tag: String, months: List<MonthItem>): DoubleDatePickerElement2 {
            return DoubleDatePickerElement2(tag, months)
        }
    }
}
