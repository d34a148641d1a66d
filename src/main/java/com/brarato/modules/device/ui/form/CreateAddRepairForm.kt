/*
 * Builds the repair request form as a list of elements in display order and hands it to the form
 * through replaceElements at the end. A search element queries HouseService for houses, copies the
 * applicant's name, phone and flatmate id into the fields below it, and sends the house's non-zero
 * ids. Three pickers cascade: picking an area fills the category picker, and picking a category
 * fills the item picker, each with its first child selected. A date and time-slot picker offers
 * dates from today or tomorrow, depending on the hour at which create ran. It ends with a required
 * description and an image selector.
 */
package com.brarato.modules.device.ui.form

import com.brarato.ext.format
import com.brarato.base.net.Net
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.modules.device.service.entity.ChildBean
import com.brarato.modules.device.service.entity.ChildBeanX
import com.brarato.modules.device.service.entity.RepairMappingResponse
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.SearchElement

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Date

/**
 * The class keeps no state between calls; each call to create builds a new element list from the
 * repair mapping it is given.
 */
class CreateAddRepairForm {
    companion object {
        private const val ELEMENT_APPLY_NAME = "applyName"
        private const val ELEMENT_APPLY_FLATMATE = "flatmateId"
        private const val ELEMENT_APPLY_PHONE = "applyPhone"
        private const val ELEMENT_APPLY = "order"
        private const val ELEMENT_APPLY_DATE = "orderDate"
        private const val ELEMENT_APPLY_TIME = "orderTime"


        /**
         * The picker tags below also serve as request keys, because each picker's setValueToServer
         * uses value.tag as its map key.
         */
        private const val ELEMENT_TYPE = "repairTypeId"
        private const val ELEMENT_TYPE_ITEM = "repairItemId"
        private const val ELEMENT_TYPE_AREA = "repairAreaId"
        private const val ELEMENT_REMARK = "remark"
        /**
         * Public, unlike the other constants, so code outside this class can refer to the image
         * selector's tag.
         */
        const val ELEMENT_PHOTO = "photoUrls"

        /**
         * These keys are never element tags; only the search element's server map uses them.
         */
        private const val ELEMENT_BUILDING = "buildingId"
        private const val ELEMENT_ROOM = "roomId"
        private const val ELEMENT_HOUSE = "houseId"
        private const val ELEMENT_CONTRACT = "contractId"


    }

    /**
     * listRepair must be non-empty, its first entry must have at least one child, and that child
     * must have at least one child too, because the initial values read listRepair[0], child[0]
     * and child[0].child[0] and throw IndexOutOfBoundsException on an empty list.
     */
    fun create(form: Form, listRepair: List<RepairMappingResponse>) {

        val repairList = mutableListOf<Element<*>>()


        repairList += DividerElement.gap()

        /**
         * 搜索
         */
        repairList += SearchElement
                .newInstance("search")
                .setResponseItemToString(object : Convert<SearchHouseResponse, String> {
                    // Each search result is listed by its full address.
                    override fun apply(value: SearchHouseResponse): String = value.addressFull
                })
                .setFlatMapSearchKey(object : Convert<String, Observable<CommonResponse<SearchHouseResponse>>> {
                    override fun apply(value: String): Observable<CommonResponse<SearchHouseResponse>> {
                        // Each search key becomes a HouseService search request, with the fixed
                        // first argument 15 and the typed key.
                        return Net.rxRetrofit.create(HouseService::class.java).search(15, value)
                    }
                })
                .valueChange(Consumer<Element<SearchHouseResponse>> {
                    // 搜索值发生变化, 需要自动填到当前的列表中
                    it.value?.let { house ->
                        house.applyName?.let { name ->
                            (form.getElementByTag(ELEMENT_APPLY_NAME) as? EditElement<String>)?.setValue(name)
                        }
                        // Each field is set only when the selected house has a non-null value, so
                        // a missing phone leaves whatever the field already held.
                        house.applyPhone?.let { phone ->
                            (form.getElementByTag(ELEMENT_APPLY_PHONE) as? EditElement<String>)?.setValue(phone)
                        }
                        house.flatmateId?.let { flatmateId ->
                            (form.getElementByTag(ELEMENT_APPLY_FLATMATE) as? EditElement<String>)?.setValue(flatmateId)
                        }
                    }
                })
                .setValueToServer(object : Convert<Element<SearchHouseResponse>, HashMap<String, Any?>> {
                    // Builds the request entries from the selected house; with no selection the
                    // map stays empty.
                    override fun apply(value: Element<SearchHouseResponse>): HashMap<String, Any?> {
                        val result = HashMap<String, Any?>()
                        value.value?.let {

                            // A zero id is left out of the map, so a house with roomId 0 sends
                            // buildingId and houseId but no roomId key.
                            if (it.buildingId != 0) {
                                result[ELEMENT_BUILDING] = it.buildingId
                            }

                            if (it.roomId != 0) {
                                result[ELEMENT_ROOM] = it.roomId
                            }

                            if (it.houseId != 0) {
                                result[ELEMENT_HOUSE] = it.houseId
                            }

                            // The contract id is a nullable Long and is sent only when it is
                            // neither null nor 0L.
                            if (it.id != null && it.id != 0L) {
                                result[ELEMENT_CONTRACT] = it.id
                            }

                        }
                        return result
                    }
                })
                .setDisplayValue(object : Convert<SearchHouseResponse, String> {
                    override fun apply(value: SearchHouseResponse): String = value.addressFull
                })
                .setTitle("报修房间")
                .setNoValueDisplayText("请选择")
                .addRule(Rule.required("请选择报修房间"))

        /**
         * 报修人
         */
        repairList += EditElement
                .eText(ELEMENT_APPLY_NAME)
                .setHint("请填写报修人")
                .setTitle("报修人")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写报修人"))

        // The phone field is required like the name, and the search can fill it automatically.
        repairList += EditElement
                .eText(ELEMENT_APPLY_PHONE)
                .setHint("请填写报修人手机号")
                .setTitle("手机号")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写报修人手机号"))

        // This field is hidden, so the flatmate id filled in by the search reaches the form
        // without being shown.
        repairList += EditElement
                .eText(ELEMENT_APPLY_FLATMATE)
                .setTitle("faltmate")
                .hidden(true)


        repairList += DividerElement.gap()

        // The area picker is the top of the cascade; its options are the whole listRepair.
        repairList += PickerElement
                .createInstance<RepairMappingResponse>(ELEMENT_TYPE_AREA)
                .setOptionToString { it.name }
                .setOptions(listRepair)
                .valueChange(Consumer<Element<RepairMappingResponse>> {
                    (form.getElementByTag(ELEMENT_TYPE) as? PickerElement<ChildBeanX>)?.apply {
                        // The selected area is found by equality in listRepair, so the value must
                        // be one of the list's own entries.
                        val index = listRepair.indexOf(it.value)
                        listRepair[index].child.apply {
                            setOptions<ChildBeanX>(this)
                            // The category picker gets the area's children as options and its
                            // first child as value; an area with no children would throw here.
                            setValue(this[0])
                        }
                    }
                })
                .setValueToServer(object : Convert<Element<RepairMappingResponse>, HashMap<String, Any?>> {
                    override fun apply(value: Element<RepairMappingResponse>): HashMap<String, Any?> {
                        // Only the selected id is sent, under the tag key, and it is null when
                        // nothing is selected.
                        return hashMapOf(value.tag to value.value?.id)
                    }
                })
                .setValue(listRepair[0])
                .addRule(Rule.required("请选择报修区域"))
                .setTitle("报修区域")


        // The category picker starts with the first area's children, the same list the area
        // listener would set for listRepair[0].
        val child = listRepair[0].child

        repairList += PickerElement
                .createInstance<ChildBeanX>(ELEMENT_TYPE)
                .setOptions(child)
                .setOptionToString { it.name }
                .valueChange(Consumer<Element<ChildBeanX>> {
                    (form.getElementByTag(ELEMENT_TYPE_ITEM) as? PickerElement<ChildBean>)?.apply {
                        // A null category leaves the item picker's options unchanged.
                        it.value?.let {
                            it.child.apply {
                                setOptions<ChildBean>(this)
                                setValue(this[0])
                            }
                        }
                    }
                })
                .setValueToServer(object : Convert<Element<ChildBeanX>, HashMap<String, Any?>> {
                    override fun apply(value: Element<ChildBeanX>): HashMap<String, Any?> {
                        return hashMapOf(value.tag to value.value?.id)
                    }
                })
                .addRule(Rule.required("请填写报修类别"))
                .setValue(child[0])
                .setTitle("报修类别")


        // The item options start from the first category of the first area, which matches the
        // category picker's initial value.
        val child2 = listRepair[0].child[0].child

        repairList += PickerElement
                .createInstance<ChildBean>(ELEMENT_TYPE_ITEM)
                .setOptions(child2)
                .setOptionToString { it.name }
                .addRule(Rule.required("请填写报修条目"))
                .setValueToServer(object : Convert<Element<ChildBean>, HashMap<String, Any?>> {
                    override fun apply(value: Element<ChildBean>): HashMap<String, Any?> {
                        return hashMapOf(value.tag to value.value?.id)
                    }
                })
                .setValue(child2[0])
                .setTitle("报修条目")


        // The hint text marks the description as required, and the rule enforces it.
        repairList += TextAreaElement.createInstance(ELEMENT_REMARK)
                .setHint("必填")
                .setTitle("详情描述")
                .addRule(Rule.required("请填写详情描述"))

        repairList += DividerElement.gap()


        // In each pair, the first value is an hour threshold and the second is the list of slots
        // still offered today before that hour. For example, at hour 10 the first check (10 < 9)
        // fails and the second (10 < 13) passes, so today offers the 13:00-18:00 and 18:00-22:00
        // slots.
        val firstTime = Pair(9, listOf("09:00-13:00", "13:00-18:00", "18:00-22:00"))
        val secondTime = Pair(13, listOf("13:00-18:00", "18:00-22:00"))
        val thirdTime = Pair(18, listOf("18:00-22:00"))

        val dates = mutableListOf<Date>()

        // The hour is read once here; the listener below reuses this value, so it does not change
        // while the form stays open.
        val hourOfTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

        // From 18:00 onward no slot is left today, so the date list starts at tomorrow.
        val isFirstIndexToday = hourOfTime < thirdTime.first

        // The range holds 31 dates starting today, or 30 dates starting tomorrow, and every range
        // ends 30 days ahead.
        for (i in (if (isFirstIndexToday) 0 else 1)..30) {
            dates.add(addDays(i))
        }

        repairList += DoublePickerElement
                .createInstance(ELEMENT_APPLY, dates)
                .setLeftOptionToString { date ->
                    val index = dates.indexOf(date)
                    // The first entry reads today only when today is in the list; tomorrow is
                    // index 1 in that case, and index 0 otherwise.
                    if (isFirstIndexToday && index == 0) {
                        "今天"
                    } else if (!isFirstIndexToday && index == 0 || isFirstIndexToday && index == 1) {
                        "明天"
                    } else {
                        date.format()
                    }
                }
                .setRightData<String>(when {
                    // The first date shown is today before 18:00, so the initial slots follow the
                    // current hour; after that the first date is tomorrow and gets all three
                    // slots.
                    hourOfTime < firstTime.first -> firstTime.second
                    hourOfTime < secondTime.first -> secondTime.second
                    hourOfTime < thirdTime.first -> thirdTime.second
                    else -> firstTime.second
                })
                .onLeftSelected(object : ((DoublePickerElement<Date, String>) -> Unit) {
                    override fun invoke(element: DoublePickerElement<Date, String>) {
                        // A date counts as today when its formatted string equals the formatted
                        // current date, since addDays keeps the time of day.
                        val isToday = element.leftValue?.format() == Date().format()

                        // Any later date, or today after the last threshold, gets the full slot
                        // list.
                        when {
                            isToday && hourOfTime < firstTime.first -> {
                                element.setRightData(firstTime.second)
                            }
                            isToday && hourOfTime < secondTime.first -> {
                                element.setRightData(secondTime.second)
                            }
                            isToday && hourOfTime < thirdTime.first -> {
                                element.setRightData(thirdTime.second)
                            }
                            else -> {
                                element.setRightData(firstTime.second)
                            }
                        }
                    }
                })
                .setValueToServer(object : Convert<Element<DoubleValue<Date, String>>, HashMap<String, Any?>> {
                    override fun apply(value: Element<DoubleValue<Date, String>>): HashMap<String, Any?> {
                        // The date is sent as its formatted string and the slot as its label; both
                        // are null when nothing is picked.
                        return hashMapOf(
                                ELEMENT_APPLY_DATE to value.value?.l?.format(),
                                ELEMENT_APPLY_TIME to value.value?.r
                        )
                    }
                })
                .setDisplayValue(object : Convert<DoubleValue<Date, String>, String> {
                    override fun apply(value: DoubleValue<Date, String>): String {
                        // The labels follow the same index rules as the left options, with the
                        // slot appended, as in "明天 , 13:00-18:00".
                        val index = dates.indexOf(value.l)
                        return if (isFirstIndexToday && index == 0) {
                            "今天 , ${value.r}"
                        } else if (!isFirstIndexToday && index == 0 || isFirstIndexToday && index == 1) {
                            "明天 , ${value.r}"
                        } else {
                            "${value.l.format()} , ${value.r}"
                        }
                    }
                })
                .setNoValueDisplayText("请选择")
                .addRule(Rule.required("请选择上门时间"))
                .setTitle("期望上门时间")


        // The image selector has no rule, so photos stay optional.
        repairList += ImageSelectorElement(ELEMENT_PHOTO)
                .setTitle("上传图片")

        // This is the only point where the built elements reach the form; nothing earlier in
        // create changes the form itself.
        form.replaceElements(repairList)
    }

    /**
     * Returns the current time moved by the given number of days, so addDays(0) is now and
     * addDays(1) is the same time tomorrow.
     */
    private fun addDays(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }
}
