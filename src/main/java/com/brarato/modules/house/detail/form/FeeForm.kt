/*
 * Edits one PriceItem passed in the "price" extra. The enable switch hides the price, lowest price
 * and fee list while it is off. check runs after the fields' own rules, and save copies the values
 * back into this same item instead of going through submit.
 */
package com.brarato.modules.house.detail.form

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.ui.BaseActivity
import com.brarato.form.model.EditElement
import com.brarato.form.model.SwitchElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.bean.FeeItem
import com.brarato.modules.house.detail.bean.PriceItem
import com.brarato.modules.house.detail.element.FeeElement

/**
 * One payment plan (月付, 季付…) of the "price" extra: on or off, its rent, lowest rent and the
 * fees paid with it. Nothing is sent: the edited plan goes back as the "price" result, and the
 * price screen saves all plans together.
 */
class FeeForm(context: BaseActivity, recyclerView: RecyclerView) : EditForm(context, recyclerView) {
    private val item = context.intent.getSerializableExtra("price") as? PriceItem ?: PriceItem()
    /**
     * This holds whenever enable is not exactly true, including when the switch element is
     * missing.
     */
    private val off = Condition { it.getElementByTag("enable")?.value != true }

    init {
        show(listOf(
            SwitchElement.newInstance("enable").setValue(item.enable).setTitle("开启" + item.monthName),
            EditElement.eFloat("price").setHint("必填").setValue(item.price).setTitle("月租金")
                .setRequiredTitle(true).addRule(Rule.minFloat(0f, "月租金需大于0", "请填写月租金"))
                .hidden(off, "enable"),
            EditElement.eFloat("lowestPrice").setHint("选填").setValue(item.lowestPrice).setTitle("最低月租金")
                .hidden(off, "enable"),
            FeeElement("list").setValue(item.list.orEmpty().toMutableList()).setTitle("其他费用")
                .hidden(off, "enable")
        ))
    }

    override fun check(values: HashMap<String, Any>): String? {
        // If either price is missing, the comparison is skipped. For example, 月租金 3000 with 最低
        // 3200 is refused, while 3000 with 3000 passes.
        val price = values["price"] as? Float ?: return null
        val lowest = values["lowestPrice"] as? Float ?: return null
        return if (lowest > price) "最低月租金不能高于月租金" else null
    }

    /**
     * Overrides EditForm.save, so no loading call or submit runs.
     */
    override fun save() {
        val values = validValues() ?: return
        item.enable = values["enable"] == true
        // Switching a plan off keeps its previous price, lowest price and fees in the item; only
        // enable changes.
        if (item.enable) {
            item.price = values["price"] as Float?
            item.lowestPrice = values["lowestPrice"] as Float?
            @Suppress("UNCHECKED_CAST")
            item.list = values["list"] as MutableList<FeeItem>?
        }
        context.setResult(Activity.RESULT_OK, Intent().putExtra("price", item))
        context.finish()
    }
}
