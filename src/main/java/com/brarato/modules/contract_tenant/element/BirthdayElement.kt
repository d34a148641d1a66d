/*
 * Form row holding a birthday as a yyyy-MM-dd string. Binding shows the date with its
 * constellation, a tap opens a date picker seeded from the current value, and the picked date is
 * written back as the value. Disabled rows get lighter text and no arrow, and they ignore taps.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.RichText
import com.brarato.ext.dark
import com.brarato.ext.light
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.ext.onClick
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setTxtColor
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.model.constellation
import java.util.Calendar
import java.util.Date

class BirthdayElement : Element<String>(KEY) {

    companion object {
        const val KEY = "birthday"

        fun get(form: Form): BirthdayElement? {
            return form.getElementByTag(KEY) as? BirthdayElement
        }
    }

    init {
        setLayoutId(R.layout.element_birthday_picker)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.valueTxt)
        val txtColor = if (isDisabled) R.color.fontLight else R.color.fontDark
        val drawableRight = if (isDisabled) 0 else R.drawable.ic_right
        valueTxt.setTxtColor(txtColor)
        valueTxt.setDrawableEnd(drawableRight)
        valueTxt.onClick {
            showPicker()
        }

        // With no value, the text set by the layout is left as it is.
        if (!value.isNullOrEmpty()) {
            valueTxt.text = getSpan(value ?: "")
        }

    }

    private fun getSpan(date: String): CharSequence {
        // Parsed with the same pattern that onPicked writes, so stored values read back the same.
        val dateObj = date.toDate("yyyy-MM-dd")
        val star = dateObj?.constellation()
        return RichText(date.dark, "($star)".light)
    }

    private fun showPicker() {
        if (isDisabled) return
        val calendar = Calendar.getInstance()
        // A missing or unparseable value falls back to today.
        calendar.time = value?.toDate() ?: Date()
        // Calendar months are zero-based and the dialog uses the same convention, so they pass
        // through unchanged.
        val dateDialog = DatePickerDialog.newInstance({ _, year, month, dayOfMonth ->
            onPicked(year, month, dayOfMonth)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        dateDialog.accentColor = ThemeCache.primary
        dateDialog.setOkColor(ThemeCache.primary)
        dateDialog.setCancelColor(ThemeCache.primary)
        // The host context must be a FragmentActivity; any other context fails the cast.
        dateDialog.show((context as FragmentActivity).supportFragmentManager, "time")
    }

    private fun onPicked(year: Int, month: Int, dayOfMonth: Int) {
        // The calendar keeps the current time of day, but only the date is formatted. For example,
        // year 1990, the dialog's month 2 and day 5 give 1990-03-05.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val date = calendar.time
        value = date.format("yyyy-MM-dd")
    }

}
