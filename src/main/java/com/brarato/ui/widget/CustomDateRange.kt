/*
 * Shows a start-date and an end-date text field that open a material date picker when tapped.
 * Initial values come as strings from XML attributes or from setStartDate and setEndDate, which
 * parse them into Date fields. Each picker opens on the current value, or on today, and is limited
 * by the other field so the start cannot pass the end. A picked date replaces the stored Date and
 * is shown through format.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.toDate
import java.util.Calendar
import java.util.Date

class CustomDateRange(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var txtStartDate: TextView
    private var startDate: Date? = null

    private var txtEndDate: TextView
    private var endDate: Date? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_date_range, this, true)
        txtStartDate = view.findViewById(R.id.txt_start_date)
        txtEndDate = view.findViewById(R.id.txt_end_date)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomDateRange)
        // Index 0 is read as the end date and index 1 as the start date.
        val strEndDate = ta.getString(0)
        val strStartDate = ta.getString(1)

        // Runs before the listeners are attached; a missing attribute leaves the date null and
        // shows the placeholder in the light colour.
        setStartDate(strStartDate)
        setEndDate(strEndDate)

        txtStartDate.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                showDatePickerDialog(true)
            }
        })

        txtEndDate.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                showDatePickerDialog(false)
            }
        })
        ta.recycle()
    }

    private fun showDatePickerDialog(isStart: Boolean) {
        // This Calendar is seeded from the current value and then changed in the listener, but
        // only year, month and day are set. The time of day is kept from the seed, e.g. picking
        // with no prior date at 14:30 stores the chosen day at 14:30.
        val c = Calendar.getInstance()
        if (isStart) {
            c.time = if (startDate != null) startDate else Date()
        } else {
            c.time = if (endDate != null) endDate else Date()
        }

        val now = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                c[Calendar.YEAR] = year
                c[Calendar.MONTH] = monthOfYear
                c[Calendar.DAY_OF_MONTH] = dayOfMonth

                if (isStart) {
                    startDate = c.time
                    // startDate was just assigned from c.time, so this branch always formats.
                    txtStartDate.text = if (startDate != null) startDate!!.format() else null
                    txtStartDate.setTextColor(ContextCompat.getColor(getContext(), R.color.fontDark))
                } else {
                    endDate = c.time
                    txtEndDate.text = if (endDate != null) endDate!!.format() else null
                    txtEndDate.setTextColor(ContextCompat.getColor(getContext(), R.color.fontDark))
                }
            }
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])

        // Keep the start date no later than the end date and vice versa
        if (isStart) {
            // The start picker caps its range at the end date, and the end picker floors its range
            // at the start date; with no other date set, no limit is applied.
            if (endDate != null) {
                val maxMinDate = Calendar.getInstance()
                maxMinDate.time = endDate!!

                now.setMaxDate(maxMinDate)
            }
        } else {
            if (startDate != null) {
                val maxMinDate = Calendar.getInstance()
                maxMinDate.time = startDate!!
                now.setMinDate(maxMinDate)
            }
        }

        // The cast requires the view to sit in a FragmentActivity; any other context makes it
        // throw.
        now.show((getContext() as FragmentActivity).supportFragmentManager, "date_range")
    }

    /**
     * A null string clears startDate and shows the placeholder in fontLight. A non-empty string is
     * parsed by toDate but shown exactly as given, in fontDark.
     */
    fun setStartDate(strStartDate: String?) {
        startDate = strStartDate?.toDate()
        txtStartDate.text = strStartDate ?: "开始时间"
        txtStartDate.setTextColor(findColor(if (EmptyUtils.isNotEmpty(strStartDate)) R.color.fontDark else R.color.fontLight))
    }

    fun setEndDate(strEndDate: String?) {
        endDate = strEndDate?.toDate()
        txtEndDate.text = strEndDate ?: "结束时间"
        txtEndDate.setTextColor(findColor(if (EmptyUtils.isNotEmpty(strEndDate)) R.color.fontDark else R.color.fontLight))
    }

    /**
     * These return the parsed or picked Date, or null while the field is unset.
     */
    fun getStartDate() = startDate
    fun getEndDate() = endDate

}
