/*
 * Builds a form for locking one room and sends it to the room action endpoint. A switcher offers
 * options 1 and 2, and the start and end date pickers stay hidden while it holds 1. A reason text
 * area is required, and a row of preset reasons adds its text into that area. On confirm the form
 * is validated and the date order is checked, the switcher value is dropped and fixed action
 * fields are added before the call. On success the list item is refreshed through notifyFlutter.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.google.gson.JsonObject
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

/**
 * 锁房
 */
class HouseLockActivity : BaseForm2Activity() {

    /**
     * Each tag names a form element and also becomes a key in the submitted values, except the
     * time range tag, which clickSure removes.
     */
    companion object {
        private const val TAG_TIME_RANGE = "timeRange"
        private const val TAG_TIME_START = "startTime"
        private const val TAG_TIME_END = "endTime"
        private const val TAG_REASON = "actionReason"
    }

    /**
     * Parsed from the "json" intent extra on first use; roomId reads from it and becomes 0 when
     * getInt yields null.
     */
    private val json: JsonObject by lazy { intent.getString("json").toJsonObject() }
    private val roomId by lazy { json.getInt("roomId") ?: 0 }

    // region 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleName()
        createForm()
        initView()
    }

    private fun setTitleName() {
        setToolbar("锁房")
    }

    private fun createForm() {
        val list = mutableListOf<Element<*>>()
        // Option 1 is the default, so both date pickers start out hidden.
        list.add(SwitcherElement<Int>(TAG_TIME_RANGE).setOptions(1, 2).setOptionToString { option -> option.toString() }.setValue(1).setTitle("锁房时间"))
        list.add(DatePickerElement.createInstance(TAG_TIME_START)
                .setMiniDate(Date())
                .hidden(Condition { form ->
                    val element = form.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement<*>
                    // The condition returns true, which hides this picker, while the switcher
                    // value is 1.
                    val value = element?.value as Int?
                    value == 1
                }, TAG_TIME_RANGE)
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择开始时间"))
                .setTitle("开始时间"))
        list.add(DatePickerElement.createInstance(TAG_TIME_END)
                .setMiniDate(Date())
                .hidden(Condition { form ->
                    val element = form.getElementByTag(TAG_TIME_RANGE) as? SwitcherElement<*>
                    val value = element?.value as Int?
                    value == 1
                }, TAG_TIME_RANGE)
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择结束时间"))
                .setDecoration(false)
                .setTitle("结束时间"))
        list.add(DividerElement.gap())
        list.add(TextAreaElement.createInstance(TAG_REASON)
                .setHint("请输入锁房原因")
                .setMaxLength(50)
                .setRequiredTitle(true)
                .addRule(Rule.required("请输入锁房原因"))
                .setTitle("原因"))

        val lockData = arrayListOf(Radio("员工使用", false), Radio("停业整顿", false), Radio("空关", false), Radio("其它原因", false))

        list.add(RadioGroupElement().setData(lockData).action { element, s ->
            element.reset()
            // A pick adds to the existing reason instead of replacing it, and an empty area simply
            // takes the picked text. Example: a 48 character reason plus a 2 character option
            // gives 50 and is appended, while 49 plus 2 gives 51 and leaves the reason unchanged.
            form.getElementByTag(TAG_REASON)?.let {
                val text = it as? TextAreaElement
                // append the picked reason unless it would exceed the 50 character limit
                val reason: String? = text?.value?.let { value -> if (value.length + s.length > 50) value else value + s } ?: s
                text?.value = reason
            }
        }.setDecoration(false))

        // 完成创建
        form.replaceElements(list)
    }

    private fun initView() {
        val mainButton: TextView? = findViewById<BottomButton>(R.id.bottomBtn).getMainButton()
        mainButton?.text = "确认"
        mainButton?.setOnClickListener { clickSure() }
    }
    // endregion

    private fun clickSure() {
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        // The order check runs only when both dates are present; a date that fails to parse counts
        // as time 0, and equal times pass because the test is strictly greater.
        if (values[TAG_TIME_START] != null && values[TAG_TIME_END] != null) {
            if (((values[TAG_TIME_START] as String).toDate()?.time ?: 0L) > ((values[TAG_TIME_END] as String).toDate()?.time ?: 0L)) {
                showError("结束时间不能早于开始时间")
                return
            }
        }
        // The switcher value is removed so it is not part of the request, and the fixed action
        // fields are then added to the same map.
        if (values[TAG_TIME_RANGE] != null)
            values.remove(TAG_TIME_RANGE)
        values["actionFlag"] = 1
        values["actionType"] = 2
        loading {
            val service = Net.jsonRetrofit.create(HouseService::class.java)
            service.actionChangeRoom(roomId, values)
            showMsg("设置成功")
            // Runs only after actionChangeRoom returns inside the loading block, and passes the
            // unchanged json extra back.
            notifyFlutter(NotificationKey.RefreshHouseListItem, "json" to intent.getString("json"))
            finish()
        }
    }
}
