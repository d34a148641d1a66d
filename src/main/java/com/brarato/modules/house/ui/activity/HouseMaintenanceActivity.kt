/*
 * Builds a form for putting a house into maintenance and submits it. A switcher controls whether
 * the start and end date pickers are shown. A reason text area, capped at 50 characters, can be
 * filled from quick-pick radio presets. onCreate must build the form before the confirm button is
 * wired, because clickSure reads that form. On confirm, the form is validated and the date order
 * checked. The switcher value is then replaced with fixed action fields and sent through
 * HouseService.actionChangeHouse inside a loading block. After that, Flutter is notified with the
 * original json and the screen closes.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.toDate
import com.brarato.ext.toJsonObject
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.modules.house.service.api.HouseService
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.RadioGroupElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.widget.BottomButton
import com.brarato.ui.widget.Radio
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import java.util.Date

class HouseMaintenanceActivity : BaseForm2Activity() {

    /**
     * Parsed lazily from the "json" intent extra. The same raw string is forwarded to Flutter
     * after a successful submit.
     */
    private val json by lazy {
        intent.getString("json").toJsonObject()
    }
    /**
     * Falls back to 0 when the json has no houseId. Being lazy, it is first read at submit time.
     */
    private val houseId by lazy { json.getInt("houseId") ?: 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleName()
        createForm()
        initView()
    }

    private fun setTitleName() {
        setToolbar("置为维修")
    }

    private fun createForm() {
        val list = arrayListOf<Element<*>>()
        // The time range switcher, as on the lock screen: 1 (the default) hides both date pickers.
        list.add(SwitcherElement<Int>(TAG_TIME_RANGE).setOptions(1, 2).setOptionToString { option -> option.toString() }.setValue(1).setTitle("维修时间"))

        //开始时间
        list.add(DatePickerElement.createInstance(TAG_TIME_START)
                .setMiniDate(Date())
                .hidden(Condition {
                    // The safe cast makes the value null if the switcher is missing or of another
                    // type, and null is not 1, so the picker stays visible.
                    val integer = (it.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement)?.value
                    integer == 1
                }, TAG_TIME_RANGE)
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择开始时间"))
                .setTitle("开始时间"))
        //结束时间
        list.add(DatePickerElement.createInstance(TAG_TIME_END)
                .setMiniDate(Date())
                .hidden(Condition {
                    val integer = (it.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement)?.value
                    integer == 1
                }, TAG_TIME_RANGE)
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择结束时间"))
                .setDecoration(false)
                .setTitle("结束时间"))

        list.add(DividerElement.gap())

        //原因
        val reason = TextAreaElement.createInstance(TAG_REASON)
                .setHint("请输入维修原因")
                .setMaxLength(50)
                .setRequiredTitle(true)
                .addRule(Rule.required("请输入维修原因"))
                .setTitle("原因")
        list.add(reason)

        //快捷设置
        val data: ArrayList<Radio> = arrayListOf()
        val actionReason: ArrayList<String> = arrayListOf("新收配置", "退租配置", "门锁维修", "水电故障", "其它原因")
        for (s in actionReason) {
            val r = Radio(s, false)
            data.add(r)
        }
        // Each tap clears the group's selection, so a preset works as a one-shot append rather
        // than a lasting choice.
        list.add(RadioGroupElement().setData(data).action { e: RadioGroupElement, s: String ->
            e.reset()
            var remart = s
            val textAreaElement = form.getElementByTag(TAG_REASON) as? TextAreaElement
            if (textAreaElement != null) {
                val value = textAreaElement.value
                if (value != null) {
                    // The preset is appended only if the result stays within the area's
                    // 50-character limit. For example, 48 existing characters plus the 4-character
                    // preset would make 52, so the text is kept unchanged. With no existing value,
                    // the reason becomes the preset alone.
                    remart = if (value.length + remart.length > 50) value else value + remart
                }
                textAreaElement.value = remart
            }
        }.setDecoration(false))
        form.replaceElements(list)
    }

    private fun initView() {
        val button: BottomButton = findViewById(R.id.bottomBtn)
        val mainButton = button.getMainButton()
        mainButton?.text = "确认"
        mainButton?.setOnClickListener { clickSure() }
    }

    private fun clickSure() {
        if (form.extIsNotValid()) return

        val values: HashMap<String, Any> = form.getValues(false)

        // Date order is checked only when both dates are present. A date string that fails to
        // parse becomes 0, so an unparseable start never triggers the error.
        if (values[TAG_TIME_START] != null && values[TAG_TIME_END] != null) {
            val startTime = (values[TAG_TIME_START] as String).toDate()?.time ?: 0L
            val endTime = (values[TAG_TIME_END] as String).toDate()?.time ?: 0L
            if (startTime > endTime) {
                showError("结束时间不能早于开始时间")
                return
            }
        }

        // Removed so the switcher's UI-only value is not sent in the request.
        if (values.get(TAG_TIME_RANGE) != null) {
            values.remove(TAG_TIME_RANGE)
        }

        // These fixed fields are added only after validation passes and go in the same map as the
        // form values.
        values["actionFlag"] = 1
        values["actionType"] = 3 // 维修
        loading {
            Net.jsonRetrofit.create(HouseService::class.java).let {
                it.actionChangeHouse(houseId, values)
            }
            showMsg("设置成功")
            // The unchanged json string lets Flutter refresh that house's list item.
            notifyFlutter(NotificationKey.RefreshHouseListItem, "json" to intent.getString("json"))
            finish()
        }
    }

    companion object {
        private const val TAG_TIME_RANGE = "timeRange"

        private const val TAG_TIME_START = "startTime"
        private const val TAG_TIME_END = "endTime"
        private const val TAG_REASON = "actionReason"
    }
}
