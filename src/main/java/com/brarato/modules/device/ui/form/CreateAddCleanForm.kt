/*
 * Builds the element list of a form for requesting a cleaning and installs it in the given Form.
 * Picking a house in the search element copies the applicant name, phone and flatmate id into the
 * edit elements found by tag. It also decides which ids are submitted. A picker over the caller's
 * mapping list submits the chosen type, and a required text area takes the description. A
 * two-column picker pairs a date with a time slot, and the slots offered depend on the hour read
 * once while the form is built.
 */
package com.brarato.modules.device.ui.form

import com.brarato.base.net.Net
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.device.service.entity.CleanMappingResponse
import com.brarato.modules.house.service.api.HouseService
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.SearchElement
import java.util.Calendar
import java.util.Date

class CreateAddCleanForm {

    /**
     * Each constant is both an element tag and a key in the submitted map. The search element's
     * valueChange finds the name, phone and flatmate fields through getElementByTag with these
     * same strings, so renaming one breaks the autofill.
     */
    companion object {
        private const val ELEMENT_BUILDING = "buildingId"
        private const val ELEMENT_ROOM = "roomId"
        private const val ELEMENT_HOUSE = "houseId"
        private const val ELEMENT_CONTRACT = "contractId"
        private const val ELEMENT_TYPE = "cleanType"
        private const val ELEMENT_APPLY_NAME = "applyName"
        private const val ELEMENT_APPLY_PHONE = "applyPhone"
        private const val ELEMENT_APPLY_DATE = "applyDate"
        private const val ELEMENT_APPLY_TIME = "applyTime"
        private const val ELEMENT_APPLY_FLATMATE = "flatmateId"
        private const val ELEMENT_APPLY = "apply"
        private const val ELEMENT_REMARK = "remark"
    }

    /**
     * Elements are shown in the order they are added here. mappingList becomes the cleaning-type
     * options as given.
     */
    fun create(form: Form, mappingList: MutableList<CleanMappingResponse>) {

        with(form) {

            val elements = mutableListOf<Element<*>>().apply {

                add(DividerElement.gap())

                add(
                        SearchElement.newInstance("search")
                                .setFlatMapSearchKey {
                                    // Each search key is sent through HouseService. The response
                                    // items are the values the callbacks below read, such as
                                    // addressFull and the id fields.
                                    Net.rxRetrofit.create(HouseService::class.java).search(15, it)
                                }
                                .setResponseItemToString { it.addressFull }
                                .valueChange {
                                    // This runs when a search result is chosen. Each field is
                                    // overwritten only when the result's value is non-null. The
                                    // safe cast leaves a field untouched if its tag resolves to
                                    // another element type. The lookups happen at selection time,
                                    // after replaceElements, so the flatmate element being added
                                    // later does not matter.
                                    it.getValue()?.apply {
                                        applyName?.let { name ->
                                            (getElementByTag(ELEMENT_APPLY_NAME) as? EditElement<String>)?.apply {
                                                value = name
                                            }
                                        }
                                        applyPhone?.let { phone ->
                                            (getElementByTag(ELEMENT_APPLY_PHONE) as? EditElement<String>)?.apply {
                                                value = phone
                                            }

                                        }
                                        flatmateId?.let { flatmate ->
                                            (getElementByTag(ELEMENT_APPLY_FLATMATE) as? EditElement<String>)?.apply {
                                                value = flatmate
                                            }
                                        }
                                    }
                                }
                                .setValueToServer {

                                    // Zero ids are left out of the map. For a result with
                                    // buildingId 5, roomId 0, houseId 7 and id 12, the map holds
                                    // buildingId, houseId and contractId only. With no value, the
                                    // map is empty.
                                    hashMapOf<String, Any>().apply {
                                        it.value?.run {
                                            if (buildingId != 0) put(ELEMENT_BUILDING, buildingId)
                                            if (roomId != 0) put(ELEMENT_ROOM, roomId)
                                            if (houseId != 0) put(ELEMENT_HOUSE, houseId)
                                            if (id != null && id != 0L) put(ELEMENT_CONTRACT, id!!)
                                        }
                                    }
                                }
                                .setDisplayValue { it.addressFull }
                                .setTitle("保洁房源")
                                .setNoValueDisplayText("请选择")
                                .addRule(Rule.required("请选择保洁房源"))

                )

                add(
                        EditElement.eText(ELEMENT_APPLY_NAME)
                                .setHint("请填写保洁人")
                                .setTitle("保洁人")
                                .setRequiredTitle(true)
                                .addRule(Rule.required("请填写保洁人"))
                )

                add(
                        EditElement.eText(ELEMENT_APPLY_PHONE)
                                .setHint("请填写保洁人手机号")
                                .setTitle("手机号")
                                .setRequiredTitle(true)
                                .addRule(Rule.required("请填写保洁人手机号"))
                )

                // This field is hidden from the user, and its value is set only by the search
                // selection above.
                add(
                        EditElement.eText(ELEMENT_APPLY_FLATMATE)
                                .setTitle("faltmate")
                                .hidden(true)
                )

                add(DividerElement.gap())
                add(
                        PickerElement.createInstance<CleanMappingResponse>(ELEMENT_TYPE)
                                .setOptionToString { it.name ?: "" }
                                .setOptions(mappingList)
                                .setValueToServer { hashMapOf(it.tag to it.value?.type) }
                                .setTitle("保洁详情")
                                .addRule(Rule.required("请选择保洁详情"))
                )

                add(
                        TextAreaElement.createInstance(ELEMENT_REMARK).setHint("必填")
                                .setTitle("详情描述")
                                .addRule(Rule.required("请填写详情描述"))
                )

                add(DividerElement.gap())

                // Each pair holds a slot's starting hour and the slots still bookable before that
                // hour. Before 9 all three slots are offered, and before 13 the last two.
                val firstTime = 9 to listOf("09:00-13:00", "13:00-18:00", "18:00-22:00")
                val secondTime = 13 to listOf("13:00-18:00", "18:00-22:00")
                val thirdTime = 18 to listOf("18:00-22:00")

                // The hour is read once when the form is built. A form left open across a slot
                // boundary keeps its earlier slot lists and date labels.
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

                // Once the last time slot has started, today is no longer offered
                val isFirstIndexToday: Boolean = hour < thirdTime.first

                // The range is inclusive. At hour 10 it is 0..30, giving 31 dates starting today.
                // At hour 18 or later it is 1..30, giving 30 dates starting tomorrow.
                val dataList: List<Date> = mutableListOf<Date>().also { list ->
                    for (i in (if (hour >= thirdTime.first) 1 else 0)..30)
                        list.add(addDays(i))
                }

                // Labels depend on position in dataList. When today is listed, index 0 shows 今天
                // and index 1 shows 明天. Otherwise index 0 is already tomorrow and shows 明天. All
                // other dates use format().
                add(
                        DoublePickerElement.createInstance(ELEMENT_APPLY, dataList)
                                .setLeftOptionToString { date ->
                                    if (isFirstIndexToday && dataList.indexOf(date) == 0) "今天"
                                    else if (!isFirstIndexToday && dataList.indexOf(date) == 0
                                            || isFirstIndexToday && dataList.indexOf(date) == 1
                                    ) "明天"
                                    else date.format()
                                }
                                .setRightData(
                                        with(hour) {
                                            // These are the initial slots for the first date. At
                                            // hour 10 the hour is not below 9 but is below 13, so
                                            // the last two slots are offered. At hour 18 or later
                                            // the first date is tomorrow, so all three slots are
                                            // offered.
                                            when {
                                                this < firstTime.first -> firstTime.second
                                                this < secondTime.first -> secondTime.second
                                                this < thirdTime.first -> thirdTime.second
                                                else -> firstTime.second
                                            }
                                        }
                                )
                                .onLeftSelected {
                                    // Dates are compared through their formatted strings, so the
                                    // time of day is ignored. A date other than today gets all
                                    // three slots. Choosing today at hour 14 leaves only
                                    // 18:00-22:00.
                                    val theSameDate = it.leftValue?.format() == Date().format()
                                    when {
                                        theSameDate && hour < firstTime.first -> it.setRightData(firstTime.second)
                                        theSameDate && hour < secondTime.first -> it.setRightData(secondTime.second)
                                        theSameDate && hour < thirdTime.first -> it.setRightData(thirdTime.second)
                                        else -> it.setRightData(firstTime.second)
                                    }
                                }
                                .setValueToServer {
                                    // The date is submitted as its formatted string and the time
                                    // as the chosen slot text. Both are null when nothing is
                                    // selected.
                                    hashMapOf(
                                            ELEMENT_APPLY_DATE to it.value?.l?.format(),
                                            ELEMENT_APPLY_TIME to it.value?.r
                                    )
                                }
                                .setDisplayValue {
                                    // This uses the same index rules as the left-column labels,
                                    // followed by the selected slot. For example, index 1 with
                                    // today listed shows "明天 , 13:00-18:00".
                                    if (isFirstIndexToday && dataList.indexOf(it.l) == 0) "今天 , ${it.r}"
                                    else if (!isFirstIndexToday && dataList.indexOf(it.l) == 0
                                            || isFirstIndexToday && dataList.indexOf(it.l) == 1
                                    ) "明天 , ${it.r}"
                                    else "${it.l.format()} , ${it.r}"
                                }

                                .setNoValueDisplayText("请选择")
                                .addRule(Rule.required("请选择上门时间"))
                                .setTitle("期望上门时间")

                )


            }
            // The element list built above replaces whatever the form held before.
            replaceElements(elements)
        }
    }

    /**
     * Calendar adds the days to the current moment, rolling over month and year ends. Each date
     * keeps the current time of day. An argument of 0 gives the current moment, which is why the
     * today check elsewhere compares formatted dates.
     */
    private fun addDays(days: Int): Date {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, days)
        return cal.time
    }

}
