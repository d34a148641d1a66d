/*
 * Builds preconfigured single-choice filter elements for a filter form. Most factories create a
 * FilterSingleElement whose options are (code, label) pairs displayed by their label, then attach
 * a value-to-server lambda. That lambda turns the selected option into a map of request
 * parameters. The departure factory uses FilterDepartureElement, whose value carries a type and
 * optional start and end dates.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.modules.filtermenu.ui.form.element.other.Departure
import com.brarato.modules.filtermenu.ui.form.element.other.FilterDepartureElement

object FilterSingleElements {
    /**
     * 添加空置天数相关筛选项
     */
    fun createVaraDateSingleElement(tag: String = "vara"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName("空置天数")
            .setOptions(
                listOf(
                    0 to "小于10天",
                    1 to "11~20天",
                    2 to "21~30天",
                    3 to "大于30天"
                )
            )
            .setOptionToString {
                it.second
            }
            .setValueToServer {
                // Both bounds stay null when nothing is selected, so the map then holds two null
                // entries. Selecting code 1 yields kongzhiStart=11 and kongzhiEnd=20. Code 3 sets
                // only the start (31), which leaves the upper bound open.
                var start: Int? = null
                var end: Int? = null
                it.value?.apply {
                    when (first) {
                        0 -> {
                            start = 0
                            end = 10
                        }
                        1 -> {
                            start = 11
                            end = 20
                        }
                        2 -> {
                            start = 21
                            end = 30
                        }
                        3 -> {
                            start = 31
                        }
                    }
                }
                hashMapOf(
                    "kongzhiStart" to start,
                    "kongzhiEnd" to end
                )
            }
    }

    /**
     * 添加未完善项的筛选
     */
    fun createUnFinishedSingleElement(
        tag: String = "uncompletedType"
    ): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName("待完善项")
            .setOptions(listOf(1 to "基本信息", 2 to "图片", 3 to "定价", 4 to "描述"))
            .setOptionToString {
                it.second
            }
            .setValueToServer {
                // The request key is the element's tag, so changing the tag changes the parameter
                // name. The value is the option code, for example 3 for 定价, or null when nothing
                // is chosen.
                hashMapOf<String, Any?>(it.tag to it.value?.first)
            }
    }

    /**
     *添加截止io筛选相关
     * @see Departure
     */
    fun createDepartureElement(tag: String = "departure"): Element<*> {
        return FilterDepartureElement.createInstance(tag)
            .setValueToServer {
                // The type is sent whenever a value exists. Start and end are forwarded only when
                // the type is 5. For any other type they go out as null, even if the value holds
                // dates.
                val depType: Int? = it.value?.departureType
                var s: String? = null
                var e: String? = null
                it.value?.let {
                    if (it.departureType == 5) {
                        s = it.departureStart
                        e = it.departureEnd
                    }
                }
                hashMapOf(
                    Pair("departureType", depType),
                    Pair("departureStart", s),
                    Pair("departureEnd", e)
                )
            }
    }

    /**
     * 添加收益支出类型
     */
    fun createTradeTypeElement(
        tag: String = "income",
        titleName: String = "交易类型",
        itemChange: ((Int) -> Unit)? = null
    ): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName(titleName)
            .setOptions(listOf(1 to "收入", 2 to "支出"))
            .setOptionToString {
                it.second
            }
            .setOnItemClick {
                // The callback receives the option code, 1 or 2, on each click. Passing a null
                // callback makes clicks report nothing.
                itemChange?.invoke(it.first)
            }
            .setValueToServer {
                // The factory's tag parameter is captured by the closure here, rather than read
                // from the element.
                hashMapOf(
                    tag to it.value?.first
                )
            }
    }

    /**
     * 财务类型
     */
    fun createFinanceTypeElement(
        tag: String = "tradeTypes",
        titleName: String = "财务类型"
    ): Element<*> {
        return FilterSingleElement.createInstance<String>(tag)
            .setTitleName(titleName)
            .setOptions(listOf("1", "4,5", "3", "6"))
            .setOptionToString {
                it.financeTypeOptionToString()
            }
    }
}
