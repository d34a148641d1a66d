/*
 * A form row for choosing a start date and an end date. Each date can be set through its own
 * picker dialog, or by tapping a duration chip in a horizontal month list, which derives the other
 * date from the one already set. convert binds the titles and texts and wires both input paths.
 * Each path ends in setStartValue or setEndValue, which assign a fresh DoubleDate to value and
 * call reload. Blocked periods reach the picker as a JSON string held by RangeLimiter, which
 * parses it each time a day is checked.
 */
package com.brarato.modules.contract_tenant.element

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.brarato.form.utils.TextViewUtil
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date

/**
 * months is shared with every DatePickerAdapter built in convert, and chip selection lives in each
 * MonthItem's isSelected flag, so the selection outlasts a rebind.
 */
class RangeElement(tag: String, val months: List<MonthItem>) : Element<DoubleDate>(tag) {

    private var startDisable = false//开始日期是否可用
    private var endDisable = false// 结束日期是否可用

    private var startTitle: String = "开始时间"
    private var endTitle: String = "结束时间"
    private var dateFormatter: String = "yyyy-MM-dd"

    //开始时间的最小值
    private var miniDate: Date? = null

    //结束时间的最大值
    private var maxDate: Date? = null

    /**
     * Days passed to the picker's setDisabledDays; used only when non-null.
     */
    private var disableCalendars: Array<Calendar>? = null

    //禁用时间段
    var disableRanges: List<ShieldDatesResponse>? = null

    /**
     * Replaced on every convert; the chip click handler and the picker callback use whichever
     * instance is current.
     */
    private var adapter: DatePickerAdapter? = null

    init {
        layoutId = R.layout.form_double_date_element_2
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val ctx = context
        // A new adapter is built on each bind over the same months list.
        adapter = DatePickerAdapter(ctx, months)

        helper.setText(R.id.start_title, startTitle)
            .setText(R.id.end_title, endTitle)

        val startTextView = helper.getView<TextView>(R.id.start_value)
        val endTextView = helper.getView<TextView>(R.id.end_value)

        startTextView.setTextColor(ContextCompat.getColor(ctx, if (startDisable) R.color.fontLight else R.color.fontDark))
        endTextView.setTextColor(ContextCompat.getColor(ctx, if (endDisable) R.color.fontLight else R.color.fontDark))


        // The start title always gets the alert-coloured star; the end title gets it only when
        // rules is non-empty.
        TextViewUtil.addStarOnText(helper.getView(R.id.start_title), ContextCompat.getColor(ctx, R.color.alert))
        if (rules.isNotEmpty()) {
            TextViewUtil.addStarOnText(helper.getView(R.id.end_title), ContextCompat.getColor(ctx, R.color.alert))
        }

        // A null value or a null side shows the 请选择 placeholder instead of a formatted date.
        val start = value?.startDate?.format(dateFormatter)
        startTextView.text = start ?: "请选择"
        val end = value?.endDate?.format(dateFormatter)
        endTextView.text = end ?: "请选择"

        startTextView.setOnClickListener {
            if (startDisable) return@setOnClickListener
            // The start picker is bounded below by miniDate and above by the current end date, so
            // the start cannot be picked after the end; the end picker mirrors this with the start
            // date and maxDate.
            showDatePickerDialog(true, miniDate, value?.endDate)
        }

        endTextView.setOnClickListener {
            if (endDisable) return@setOnClickListener
            showDatePickerDialog(false, value?.startDate, maxDate)
        }

        //时间长度选择器
        val recyclerView: RecyclerView = helper.getView(com.brarato.hangzhu1.R.id.recyclerView)
        val layoutManager = LinearLayoutManager(ctx)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Only a selected chip at index 4 or later is scrolled to. If several are selected, the
        // last one scrolled to decides the position.
        months.forEachIndexed { index, item ->
            if (item.isSelected && index >= 4) {
                recyclerView.scrollToPosition(index)
            }
        }

        // Single selection: only the tapped item stays selected. The first element of its month
        // pair is then used as the interval.
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            months.forEachIndexed { index, item ->
                item.isSelected = (index == position)
            }
            adapter?.notifyDataSetChanged()
            val month = months[position].month.first
            getIntervalTime(month)
        }
    }

    /**
     * Three cases. With no value, start becomes now and end comes from DateUtils with now and
     * interval. With only an end date, start comes from that end and the negated interval.
     * Otherwise the end is derived from the start and overwrites any existing end.
     */
    private fun getIntervalTime(interval: Int) {

        if (value == null) {
            //如果起始日期为空, 默认起始日期为当前日期
            setStartValue(Date())
            val dateStrLastMonthDate = DateUtils.getDateStrLastMonthDate(Date(), interval)
            setEndValue(dateStrLastMonthDate)
        } else if (value!!.startDate == null && value!!.endDate != null) {
            //如果只选了结束时间
            val dateStrLastMonthDate = DateUtils.getDateStrLastMonthDate(value!!.endDate, -interval)
            setStartValue(dateStrLastMonthDate)
        } else {
            val dateStrLastMonthDate = DateUtils.getDateStrLastMonthDate(value!!.startDate, interval)
            setEndValue(dateStrLastMonthDate)
        }
    }

    /**
     * Updates the start field, then assigns a new DoubleDate built from both fields and calls
     * reload.
     */
    private fun setStartValue(date: Date) {
        val doubleDate = value ?: DoubleDate()
        doubleDate.startDate = date
        value = DoubleDate(doubleDate.startDate, doubleDate.endDate)
        reload()
    }

    /**
     * Mirror of setStartValue for the end field.
     */
    private fun setEndValue(date: Date) {
        val doubleDate = value ?: DoubleDate()
        doubleDate.endDate = date
        value = DoubleDate(doubleDate.startDate, doubleDate.endDate)
        reload()
    }

    /**
     * The picker opens on the date being edited, or on today if that side or the whole value is
     * null.
     */
    private fun showDatePickerDialog(isStart: Boolean, minPickerDate: Date?, maxPickerDate: Date?) {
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


        // The callback writes the chosen year, month and day into the seed calendar, so the time
        // of day from the seed is kept.
        val datePickerDialog = DatePickerDialog
                .newInstance({ _, year, month, dayOfMonth ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    if (isStart) {
                        setStartValue(calendar.time)
                    } else {
                        setEndValue(calendar.time)
                    }
                    // A hand-picked date no longer matches a duration chip, so every chip is
                    // deselected.
                    months.forEach { it.isSelected = false }
                    adapter?.notifyDataSetChanged()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        // Each bound is applied only when present; with both null the picker is limited only by
        // the range limiter.
        if (minPickerDate != null) {
            val startCalendar = Calendar.getInstance()
            startCalendar.time = minPickerDate
            datePickerDialog.setMinDate(startCalendar)
        }
        if (maxPickerDate != null) {
            val endCalendar = Calendar.getInstance()
            endCalendar.time = maxPickerDate
            datePickerDialog.setMaxDate(endCalendar)
        }
        if (disableCalendars != null) {
            datePickerDialog.setDisabledDays(disableCalendars)
        }
        // The ranges are handed over as JSON because RangeLimiter holds only a string, which it
        // also writes to and reads from a Parcel.
        if (disableRanges != null) {
            val json = Gson().toJson(disableRanges!!)
            datePickerDialog.setDateRangeLimiter(RangeLimiter(json))
        }
        datePickerDialog.accentColor = ThemeCache.primary
        datePickerDialog.setOkColor(ThemeCache.primary)
        datePickerDialog.setCancelColor(ThemeCache.primary)
        // Precondition: context must be a FragmentActivity, or the cast throws ClassCastException.
        datePickerDialog.show((context as FragmentActivity).supportFragmentManager, "contract_time")
    }



    /**
     * The setters return this for chaining. Their fields are read when convert runs or a date is
     * clicked, so they must be set before then.
     */
    fun setDateFormatter(dateFormatter: String): RangeElement {
        this.dateFormatter = dateFormatter
        return this
    }

    fun setStartTitle(startTitle: String): RangeElement {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): RangeElement {
        this.endTitle = endTitle
        return this
    }

    fun setMiniDate(miniDate: Date): RangeElement {
        this.miniDate = miniDate
        return this
    }

    fun setMaxDate(maxDate: Date): RangeElement {
        this.maxDate = maxDate
        return this
    }

    fun setDisableCalendars(disableCalendars: Array<Calendar>): RangeElement {
        this.disableCalendars = disableCalendars
        return this
    }

    fun setStartDisable(startDisable: Boolean): RangeElement {
        this.startDisable = startDisable
        return this
    }

    fun setEndDisable(endDisable: Boolean): RangeElement {
        this.endDisable = endDisable
        return this
    }

    fun setDisableRange(disableRanges: List<ShieldDatesResponse>?): RangeElement {
        this.disableRanges = disableRanges
        return this
    }

    /**
     * The year span runs from 100 years before to 100 years after the current year, so only
     * isOutOfRange actually blocks days.
     */
    class RangeLimiter(val json: String?) : DateRangeLimiter {

        constructor(parcelIn: Parcel) : this(parcelIn.readString())

        override fun getMaxYear(): Int {
            val calendar = Calendar.getInstance()
            return calendar[Calendar.YEAR] + 100
        }

        /**
         * No snapping: the requested day is returned unchanged.
         */
        override fun setToNearestDate(day: Calendar): Calendar {
            return day
        }

        override fun getStartDate(): Calendar {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            calendar.set(Calendar.YEAR, year - 100) //无限制
            return calendar
        }

        override fun getEndDate(): Calendar {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            calendar.set(Calendar.YEAR, year + 100) //无限制
            return calendar
        }

        override fun getMinYear(): Int {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.YEAR) - 100
        }


        /**
         * A null JSON blocks nothing. An empty string gives an empty list, which also blocks
         * nothing.
         */
        override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
            if (json == null) {
                return false
            }

            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = day


            var flag = false
            val diseases: ArrayList<ShieldDatesResponse> = if (json.isEmpty()) {
                ArrayList()
            } else {
                // The JSON is parsed again on every call.
                Gson().fromJson(json, GsonType(ArrayList::class.java, arrayOf<Type>(ShieldDatesResponse::class.java)))
            }

            // The loop does not stop early; the result is true if any range contains the day.
            for (item in diseases) {
                val flag1 = compare(calendar, item)
                if (flag1) {
                    flag = true
                }
            }
            return flag
        }

        /**
         * The end is pushed forward one day so that the end date itself counts as blocked.
         * Example: for a range from day 10 to day 12, the end becomes day 13, and a day-12
         * calendar is after the start and before day 13, so it is blocked.
         */
        private fun compare(current: Calendar, range: ShieldDatesResponse): Boolean {
            val startCalendar = range.startDate?.toCalendar()
            val endCalendar = range.endDate?.toCalendar()
            endCalendar?.let { it.add(Calendar.DAY_OF_MONTH, 1) }

            return if (startCalendar != null && endCalendar != null) {
                !(current <= startCalendar || current >= endCalendar)
            } else {
                // With only an end, days before end+1 are blocked. With only a start, days after
                // the start are blocked. With neither, nothing is blocked.
                !((startCalendar == null || current <= startCalendar) && (endCalendar == null || current >= endCalendar))
            }
        }

        /**
         * If toDate gives null, the calendar is left at the current moment.
         */
        private fun String.toCalendar(): Calendar {

            val calendar = Calendar.getInstance()
            val date = this.toDate("yyyy-MM-dd")
            if (date != null) {
                calendar.time = date
            }

            return calendar
        }

        /**
         * Rebuilds the limiter through the Parcel constructor, which reads the single string that
         * writeToParcel writes; the two must stay in the same order.
         */
        companion object CREATOR : Parcelable.Creator<RangeLimiter> {
            override fun createFromParcel(parcel: Parcel): RangeLimiter {
                return RangeLimiter(parcel)
            }

            override fun newArray(size: Int): Array<RangeLimiter?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(json)
        }

    }

    /**
     * Equivalent to calling the constructor directly.
     */
    companion object {
        fun newInstance(tag: String, months: List<MonthItem>): RangeElement {
            return RangeElement(tag, months)
        }
    }
}
