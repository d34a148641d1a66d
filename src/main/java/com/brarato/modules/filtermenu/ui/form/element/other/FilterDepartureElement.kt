/*
 * Renders the 退租日期 filter as a grid of five chips plus a start/end date row, and holds a Departure
 * as its value. The chip state lives in entities, which the adapter built in convert shares. Each
 * click or picked date writes value and then calls showValue, which rebuilds the checks, the date
 * row's visibility and the date texts from value alone. resetChoice clears the chips and the value
 * without going through the value setter.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.ext.format
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar

/**
 * 退租日期筛选：四个快捷选项加“自定义”，自定义时可选开始和结束日期。值为 [Departure]，未选为 null。
 */
class FilterDepartureElement private constructor(tag: String) : Element<Departure>(tag) {

    /**
     * Position in this list is also the adapter position, so the click handler reads
     * options[position] to get the type id.
     */
    private val options = listOf(1 to "今天", 2 to "本周", 3 to "本月", 4 to "下月", CUSTOM to "自定义")
    private val entities = options.map { ListEntity(false, it) }
    private var adapter: FilterMultiAdapter<Pair<Int, String>>? = null

    init {
        setLayoutId(R.layout.view_filter_departure)
        setDecoration(false)
    }

    /**
     * The 更多 panel's 重置 calls this. It unchecks the chips itself because showValue does not run
     * here.
     */
    fun resetChoice() {
        entities.forEach { it.isChecked = false }
        adapter?.notifyDataSetChanged()
        setValueWithOutValueChange(null)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.tv_title).apply {
            text = "退租日期"
            paint.isFakeBoldText = true
        }
        val dateLayout = helper.getView<LinearLayout>(R.id.ll_date)
        val startTxt = helper.getView<TextView>(R.id.txt_start_date)
        val endTxt = helper.getView<TextView>(R.id.txt_end_date)
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        // With four columns, 自定义 sits alone on a second row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        fun showValue() {
            val v = value
            entities.forEach { it.isChecked = it.data?.first == v?.departureType }
            adapter?.notifyDataSetChanged()
            dateLayout.setVisible(v?.departureType == CUSTOM)
            startTxt.text = v?.departureStart
            endTxt.text = v?.departureEnd
        }
        adapter = FilterMultiAdapter(entities, Convert<Pair<Int, String>, String> { it.second }).apply {
            setOnItemClickListener { _, _, position ->
                val type = options[position].first
                // Tapping the chip that is already chosen clears the filter. Tapping 自定义 gives
                // Departure(5) with no dates yet, which shows an empty date row.
                value = if (value?.departureType == type) null else Departure(type)
                showValue()
            }
            bindToRecyclerView(recyclerView)
        }
        startTxt.setOnClickListener {
            // Picking a start date keeps the end date already chosen and sets the type to CUSTOM.
            pickDate(value?.departureStart) { value = Departure(CUSTOM, it, value?.departureEnd); showValue() }
        }
        endTxt.setOnClickListener {
            pickDate(value?.departureEnd) { value = Departure(CUSTOM, value?.departureStart, it); showValue() }
        }
        showValue()
    }

    private fun pickDate(current: String?, onPick: (String) -> Unit) {
        val c = Calendar.getInstance()
        // With no current date, the dialog opens on today.
        current?.toDate()?.let { c.time = it }
        // The dialog gives a zero-based month like Calendar's, so it goes straight into c.set. The
        // element's context must be a FragmentActivity, because the dialog is shown through its
        // supportFragmentManager.
        DatePickerDialog.newInstance({ _, year, month, day ->
            c.set(year, month, day)
            onPick(c.time.format())
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
            .show((context as FragmentActivity).supportFragmentManager, "departure")
    }

    companion object {
        private const val CUSTOM = 5

        fun createInstance(tag: String): FilterDepartureElement = FilterDepartureElement(tag)
    }
}
