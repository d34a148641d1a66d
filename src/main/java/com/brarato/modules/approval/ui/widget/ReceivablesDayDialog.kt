/*
 * A dialog for choosing one of three billing modes, with a date picker for the custom mode.
 * setChecked keeps the three checkboxes mutually exclusive and swaps the tip text.
 * show(positiveAction) stores the caller's callback before displaying the dialog; the positive
 * button maps the checked box to a flag and passes it, together with currentDate, to that
 * callback. currentDate is written only by the date picker and stays null until the user picks a
 * date.
 */
package com.brarato.modules.approval.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.format
import com.brarato.ext.isVisible
import com.brarato.ext.setTintDrawable

import kotlinx.android.synthetic.main.dialog_receivables_day.*

import org.jetbrains.anko.textColor

import java.util.Calendar
import java.util.Date

class ReceivablesDayDialog(val activity: Context) : BaseDialog(activity) {

    private var positiveAction: ((flag: Int, date: Date?) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_receivables_day)
        setCanceledOnTouchOutside(false)
        // The label shows today's date while currentDate is still null, so confirming the custom
        // mode without picking a date passes null.
        customTimeTv.text = Date().format()
        // The tip starts on the mode-2 text without calling setChecked, so no checkbox state is
        // set here.
        tipTxt.text = getTipText(2)
        val drawableChecked = ContextCompat.getDrawable(context, R.drawable.icon_choice)!!.setTintDrawable()
        val drawableUnchecked = ContextCompat.getDrawable(context, R.drawable.icon_choice_not)!!
        nextCb.background = ResourceUtil.getSelectedDrawable(drawableChecked, drawableUnchecked)
        customCb.background = ResourceUtil.getSelectedDrawable(drawableChecked, drawableUnchecked)
        currCb.background = ResourceUtil.getSelectedDrawable(drawableChecked, drawableUnchecked)
        negativeBtn.setOnClickListener { dismiss() }
        positiveBtn.textColor = ThemeCache.primary
        positiveBtn.setOnClickListener {
            // Boxes are tested in the order next, custom, current, and with none checked the flag
            // falls through to 2.
            val flag = when {
                nextCb.isChecked -> 0
                customCb.isChecked -> 1
                else -> 2
            }
            // currentDate is passed for every flag, so a date picked earlier still reaches the
            // callback after switching to flag 0 or 2.
            positiveAction?.invoke(flag, currentDate)
            dismiss()
        }
        nextRl.setOnClickListener { setChecked(0) }
        customRl.setOnClickListener { setChecked(1) }
        currRl.setOnClickListener { setChecked(2) }
        customTimeLl.setOnClickListener { showDatePicker() }
    }


    /** 0: merge into the latest bill, 1: custom date, 2: current due day */
    private fun setChecked(flag: Int) {
        nextCb.isChecked = flag == 0
        customCb.isChecked = flag == 1
        currCb.isChecked = flag == 2
        // The date row is visible only in mode 1.
        customTimeLl.isVisible = flag == 1
        tipTxt.text = getTipText(flag)
    }

    private fun getTipText(flag: Int): CharSequence = when (flag) {
        0 -> "自动合并到最近一期租金账单"
        1 -> "统一日期出账单"
        else -> "按现有应支付日出账单"
    }

    private var currentDate:Date? = null

    /**
     * A null callback makes the positive button just dismiss.
     */
    fun show(positiveAction: ((flag: Int, date: Date?) -> Unit)? = null) {
        this.positiveAction = positiveAction
        show()
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // The picker opens on the last chosen date, or on today if none was chosen yet.
        calendar.time = currentDate ?: Date()
        DatePickerDialog.newInstance({ _, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            // The picker's month is zero-based like Calendar.MONTH, so it is set without
            // adjustment.
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            currentDate = calendar.time
            customTimeTv.text = calendar.time.format()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            val now = Calendar.getInstance()
            now.time = Date()
            // Days before today cannot be selected.
            minDate = now
            accentColor = ThemeCache.primary
            setOkColor(ThemeCache.primary)
            setCancelColor(ThemeCache.primary)
            // The dialog must be built with a FragmentActivity, otherwise this cast throws.
            show((this@ReceivablesDayDialog.activity as FragmentActivity).supportFragmentManager, "time")
        }
    }

}
