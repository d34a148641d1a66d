/*
 * Builds the bill-creation form as an ordered list of elements and installs it with a single call
 * to replaceElements on the given form. The "belongsBill" picker (option 1 or 2) switches the
 * other fields on and off: each hideWhen element rechecks that picker's value. The fee-item rows
 * post EventBus events when they are deleted or their price changes. A flag in shared preferences
 * makes the swipe-to-delete tip appear on the first add only.
 */
package com.brarato.ui.form.create

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.core.os.bundleOf
import com.brarato.base.context.AppProvider
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.MultiPickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule
import io.reactivex.functions.Consumer
import java.util.Date
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.greenrobot.eventbus.EventBus

/**
 * Has no instance state; all behaviour is in the companion object.
 */
class AddBillForm {

    companion object {
        /**
         * The element order in the list is the display order. billCycles feeds the cycle
         * multi-picker and also decides whether the bill-type picker can be changed.
         */
        fun create(form: Form, billCycles: List<BillCycleResponse>?) {
            val list = mutableListOf<Element<*>>()
            //<editor-fold desc="费用项">
            list.add(TxtElement.lightTitle("费用项"))
            // Every fee row offers these accounts as options, and its default value uses the first
            // one.
            val accounts = UserManager.accounts()
            // The adder lambda builds each new row with the tag "bill_<index>". Its delete and
            // price-change callbacks post events whose bundle carries the index as a string and
            // the row's price, which may be null. Clicking the add element also calls
            // showTipAtFirstAdd.
            list.add(
                    AddElement.createElement(
                            "prList",
                            AddElement.Adder { index ->
                                //新增按钮点击回调
                                FeeItemElement.createElement("bill_$index")
                                        .onDelete(Consumer { element ->
                                            EventBus.getDefault().post(
                                                    ActivityEvent(
                                                            EventBusEnum.EVENTBUS_BILL_ITEM_DELETE,
                                                            bundleOf("position" to index.toString(), "amount" to element.value?.price)
                                                    )
                                            )
                                        })
                                        .onPriceChange(Consumer { element ->
                                            EventBus.getDefault().post(
                                                    ActivityEvent(
                                                            EventBusEnum.EVENTBUS_BILL_ITEM_PRICE_CHANGE,
                                                            bundleOf("position" to index.toString(), "amount" to element.value?.price)
                                                    )
                                            )
                                        })
                                        .setHint("必填")
                                        .setOptions(accounts)
                                        .setValue(FeeItem(index, accounts[0] as IdentifiableModel, null))
                                        .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额"))
                            },
                            null
                    ).onClick(Consumer { Companion.showTipAtFirstAdd(form.context) })
            )
            //</editor-fold>
            list.add(DividerElement.gap())
            // The picker starts at 1. When billCycles is null or empty the picker is disabled, so
            // it stays at 1 and the cycle picker stays hidden.
            val options = listOf(1, 2)
            //<editor-fold desc="账单类型">
            list.add(
                    PickerElement.createInstance("belongsBill")
                            .setOptions(options)
                            .setOptionToString { option -> option.toString() }
                            .setValue(1)
                            .setTitle("所属账单类型")
                            .disable(billCycles == null || billCycles.isEmpty())
            )
            //</editor-fold>
            //<editor-fold desc="gadget-周期账单">
            list.add(
                    (MultiPickerElement.createElement<Element<List<BillCycleResponse>>>("paymentIds")
                            .setOptions(billCycles)
                            .setTitle("周期")
                            .addRule(Rule.required("请选择周期")) as Element<Any>).hideWhen(1)
            )
            //</editor-fold>
            //<editor-fold desc="gadget-应收款日">
            val _element = DatePickerElement.createInstance("deadLine").setMiniDate(Date())
                    .setTitle("应收款日")
                    .addRule(Rule.required("请选择应收款日"))
                    .setValueToServer(Convert { element -> hashMapOf(element.tag to element.value?.format()) })
            // The due-date field is shown while the type is 1 or unset and hidden at 2. The cycle
            // picker above works the other way: it is hidden at 1 and shown at 2.
            list.add(
                    (_element as Element<Any>).hideWhen(2)
            )
            //</editor-fold>
            //<editor-fold desc="gadget-账单周期标题">
            list.add(TxtElement.lightTitle("账单周期").hideWhen(2))
            //</editor-fold>
            //<editor-fold desc="gadget-账单周期">
            val months = listOf(MonthItem(Pair(1, "1月")), MonthItem(Pair(3, "3月")), MonthItem(Pair(6, "6月")), MonthItem(Pair(12, "1年")))
            // The preset months are 1, 3, 6 and 12. On submit, this one element becomes two server
            // keys, rentStart and rentEnd, each a formatted date or null.
            list.add(
                    (RangeElement.newInstance(
                            "RENT_DATE", months
                    )
                            .setStartTitle("起始时间")
                            .setEndTitle("终止时间")
                            .setValueToServer(Convert { element ->
                                hashMapOf(
                                        "rentStart" to element.value?.startDate?.format(),
                                        "rentEnd" to element.value?.endDate?.format()
                                )
                            }) as Element<Any>).hideWhen(2)

            )
            // The gap is hidden together with the range fields, so no blank spacer is left when
            // the type is 2.
            list.add(DividerElement.gap().hideWhen(2))
            //</editor-fold>
            //<editor-fold desc="gadget-备注">
            list.add(
                    TextAreaElement.createInstance("remark")
                            .setHint("选填")
                            .setTitle("备注").hideWhen(2)
            )
            //</editor-fold>
            list.add(DividerElement.bottom())
            // Only swaps in the element list; nothing here adds fields one at a time.
            form.replaceElements(list)
        }

        // Hides the element while the "belongsBill" picker has the given value
        private fun Element<*>.hideWhen(position: Int): Element<*> {
            // Registering "belongsBill" as the dependency is what lets the condition be checked
            // again when that picker changes.
            hidden(Condition {
                // If the picker is missing or has no value, value is null and the element stays
                // visible.
                val value = (it.getElementByTag("belongsBill") as? PickerElement)?.value as Int?
                null != value && value == position
            }, "belongsBill")
            return this
        }

        // Stored in shared preferences under the property name
        private var shareFirstAddKEY: Boolean by object : ReadWriteProperty<Any?, Boolean> {
            // Lazy, so the preferences are fetched from AppProvider.context on first read or
            // write, not when the companion is created.
            private val prefs: SharedPreferences by lazy {
                PreferenceManager.getDefaultSharedPreferences(AppProvider.context)
            }

            // If the key is absent or holds a value that is not a Boolean, this returns false, so
            // a fresh install counts as "tip not yet shown".
            override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
                return prefs.all[property.name] as? Boolean ?: false
            }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                val name = property.name
                // The write goes through apply(), which commits asynchronously. The value read
                // straight after comes from the in-memory preferences.
                when (val newValue: Any = value) {
                    is String -> prefs.edit().putString(name, newValue).apply()
                    is Boolean -> prefs.edit().putBoolean(name, newValue).apply()
                    is Int -> prefs.edit().putInt(name, newValue).apply()
                    is Float -> prefs.edit().putFloat(name, newValue).apply()
                    is Long -> prefs.edit().putLong(name, newValue).apply()
                    else -> throw Exception("Unsupported Type")
                }
            }
        }

        /**
         * Called on every click of the add element.
         */
        fun showTipAtFirstAdd(context: Context) {
            // Once the flag is true the method returns at once, so the toast shows only on the
            // first click across app runs.
            if (shareFirstAddKEY) return
            // The flag is set before the toast is shown, so even if showing the toast fails, the
            // tip is not tried again.
            shareFirstAddKEY = true
            val toast = Toast.makeText(context, "左滑可删除", Toast.LENGTH_SHORT)
            toast.show()
        }

    }

}
