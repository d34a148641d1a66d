/*
 * Provides a dialog that shows a yyyy-MM-dd date string and lets the user change it. Tapping the
 * date opens a material date picker seeded from defDate, and the chosen date is written back into
 * the same TextView. The positive button hands the displayed text to the listener registered
 * through show(listener), then dismisses. Calling the plain show() leaves the listener null, so
 * the positive button only closes the dialog.
 */
package com.brarato.modules.billcenter.ui.pop

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChangeDateDialog(activity: FragmentActivity,private val defDate : String?) : AlertDialog(activity) {
    /**
     * Kept for its supportFragmentManager, which the date picker needs in order to show.
     */
    private val activity: FragmentActivity = activity
    private var listener: ((String) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_pay_date)
        val titleTxt = findViewById<TextView>(R.id.titleTxt)
        titleTxt!!.paint.isFakeBoldText = true
        findViewById<TextView>(R.id.dateTxt)!!.text = defDate
        findViewById<TextView>(R.id.dateTxt)!!.setOnClickListener {
            showDatePicker()
        }
        findViewById<TextView>(R.id.negativeBtn)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.positiveBtn)!!.setTextColor(ThemeCache.getPrimary())
        findViewById<TextView>(R.id.positiveBtn)!!.setOnClickListener {
            // Reports the text currently shown, which is defDate unless the picker replaced it.
            if (listener != null) {
                listener?.invoke(findViewById<TextView>(R.id.dateTxt)!!.text.toString())
            }
            dismiss()
        }

    }

    /**
     * Stores the callback before showing, so onCreate's positive-button handler can find it.
     */
    fun show(listener: (String) -> Unit) {
        this.listener = listener
        show()
    }

    private fun showDatePicker() {
        /*获取Calendar对象*/
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
        // The picker is seeded from defDate every time, not from the text currently shown, and
        // defDate must match yyyy-MM-dd.
        calendar.time = format.parse(defDate)
        /*实例化DatePickerDialog对象*/
        val dialog = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { dialog, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            // The picker's month is zero-based, the same as Calendar.MONTH, so it is copied
            // without any shift.
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            findViewById<TextView>(R.id.dateTxt)!!.text = format.format(calendar.time)

        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        dialog.setAccentColor(ThemeCache.getPrimary())
        dialog.setOkColor(ThemeCache.getPrimary())
        dialog.setCancelColor(ThemeCache.getPrimary())
        // Shown as a fragment tagged "time" through the activity's fragment manager.
        dialog.show(activity.supportFragmentManager, "time");
    }
}
