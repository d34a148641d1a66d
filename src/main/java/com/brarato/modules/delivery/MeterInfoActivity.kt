/*
 * Reads a delivery time and a JSON list of Meter from the intent extras and shows them as a
 * read-only form in a RecyclerView, with the save button hidden. Meters where isCommon is false
 * are listed first and common meters second. Each group is added only when it has meters, and each
 * group starts with its own header row. Tapping a meter row serializes that meter back to JSON and
 * opens MeterDetailActivity with editable set to false.
 */
package com.brarato.modules.delivery

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.GsonType
import com.brarato.ext.formatNum
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TextThreeElement

import org.jetbrains.anko.internals.AnkoInternals

class MeterInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("水电煤读数")
        findViewById<TextView>(R.id.saveBtn).setVisible(false)
        val time = intent.getStringExtra("time")
        val json = intent.getStringExtra("data")
        val data = Gson().run {
            // An empty string skips Gson entirely and leaves the form with only the time row and
            // the dividers.
            if (json.isEmpty()) {
                ArrayList<Meter>()
            } else {
                // ArrayList and Meter are passed together as the target type, so the parsed list
                // holds Meter elements.
                fromJson<ArrayList<Meter>>(json,
                    GsonType(ArrayList::class.java, arrayOf(Meter::class.java)))
            }
        }
        createForm(data, time)
    }

    private fun createForm(data: List<Meter>, time: String) {
        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        val list = ArrayList<Element<*>>()
        list.add(DividerElement.gap())
        list.add(
            TextElement.createInstance("")
                .setTitle("交割时间")
                .setValue(time)
                .setDecoration(false)
        )
        val existData = data.filter { !it.isCommon }
        if (existData.isNotEmpty()) {
            list.add(titleElement("房间"))
            // Every row except the last in its group gets decoration true. With 3 meters, indices
            // 0 and 1 pass true and index 2 passes false.
            existData.forEachIndexed { index, meter ->
                list.add(element(meter).setDecoration(index != existData.size - 1))
            }
        }

        val common = data.filter { it.isCommon }
        if (common.isNotEmpty()) {
            list.add(titleElement("公区"))
            common.forEachIndexed { index, meter ->
                list.add(element(meter).setDecoration(index != common.size - 1))
            }
        }

        list.add(DividerElement.bottom())
        form.replaceElements(list)
    }

    private fun element(meter: Meter): Element<*> {
        return ActionElement()
            .drawableStart(if (meter.isSmart) R.drawable.ic_zhi else 0)
            .setHint(meter.feeMeter?.formatNum() ?: "--")
            .action { toDetail(meter) }
            .setTitle(meter.meterTypeName)
    }

    private fun titleElement(title: String): Element<*> {
        // The header row holds the group name on the left, an empty middle column and a fixed
        // right-hand label.
        return TextThreeElement()
            .setText(title, "", "底数")
            .setGravity(Gravity.START, Gravity.CENTER, Gravity.END)
            .padding(16, 8, 32, 0)
            .setBackground(R.color.background)
            .setTextColor(R.color.fontLight)
            .setDecoration(false)
    }

    private fun toDetail(meter: Meter) {
        AnkoInternals.internalStartActivity(
            this, MeterDetailActivity::class.java, arrayOf(
                "editable" to false,
                "data" to Gson().toJson(meter)
            )
        )
    }

    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }
}
