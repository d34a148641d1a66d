/*
 * Shows a bottom dialog of three wheels for a fee item, a payment cycle and a fee type, and
 * returns the choice through a callback. Fee items come from stored user preferences filtered by
 * business type, while the other two wheels use fixed label-code pairs. onCreate preselects the
 * wheels from item, and the ok button writes the choices into item and then calls the callback.
 */
package com.brarato.modules.house.detail.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.modules.house.detail.bean.FeeItem
import com.brarato.service.entity.response.PreferencesResponse

class FeeItemPicker(
    context: Context,
    bizType: Int,
    val item: FeeItem? = FeeItem(),
) : BaseDialog(context) {
    private var listener: ((FeeItem) -> Unit)? = null
    /**
     * Read once at construction and may be empty, which both show and onConfirm guard against.
     */
    private val data1: List<PreferencesResponse.AddFeeListBean> = getFeeList(bizType)
    private val data2: List<PairValue> = listOf(
        PairValue("随租金付", 13),
        PairValue("一次性付清", 14))
    private val data3: List<PairValue> = listOf(
        PairValue("按固定金额", 2),
        PairValue("按租金百分比", 3))

    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_picker_triple)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.okBtn).setOnClickListener { onConfirm() }
        findViewById<TextView>(R.id.okBtn).setTextColor(ThemeCache.getPrimary())

        val wheel1 = findViewById<WheelPicker>(R.id.wheel1)
        wheel1.setData(data1)
        val wheel2 = findViewById<WheelPicker>(R.id.wheel2)
        wheel2.setData(data2)
        val wheel3 = findViewById<WheelPicker>(R.id.wheel3)
        wheel3.setData(data3)

        // Stays -1 when no id matches item's expenseItem or item is null, and the wheel then falls
        // back to row 0; a match at data1[2] selects row 2.
        var position1 = -1

        for ((index, value) in data1.withIndex()) {
            if (value.id == item?.expenseItem) {
                position1 = index
                break
            }
        }
        // Only codes 13 and 2 select the first rows; any other value, or a null item, selects the
        // second row.
        val position2 = if (item?.cycle == 13) 0 else 1
        val position3 = if (item?.feeType == 2) 0 else 1

        wheel1.selectedItemPosition = if (position1 != -1) position1 else 0
        wheel2.selectedItemPosition = position2
        wheel3.selectedItemPosition = position3
    }

    private fun onConfirm() {
        if (data1.isNullOrEmpty()) {
            toast("未找到费用项配置")
            return
        }
        val feeItem = data1[findViewById<WheelPicker>(R.id.wheel1).currentItemPosition]
        val cycle = data2[findViewById<WheelPicker>(R.id.wheel2).currentItemPosition]
        val feeType = data3[findViewById<WheelPicker>(R.id.wheel3).currentItemPosition]

        // The choices are written into the caller's item itself.
        item?.expenseItem = feeItem.id
        item?.expenseItemName = feeItem.name
        item?.cycle = cycle.value
        item?.feeType = feeType.value

        listener?.invoke(item ?: FeeItem())
        dismiss()
    }

    fun show(listener: (FeeItem) -> Unit) {
        this.listener = listener
        // With no fee items the dialog stays hidden, though the listener has already been stored.
        if (data1.isNullOrEmpty()) {
            toast("未找到费用项配置")
            return
        }
        show()
    }

    data class PairValue(val name: String, val value: Int) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * bizType 1 reads flContract and any other value reads fmContract; only entries with isShow
     * are kept, and a missing preference, contract or list gives an empty list.
     */
    private fun getFeeList(bizType: Int): List<PreferencesResponse.AddFeeListBean> {
        val pre = UserManager.getPreference()
        pre?.let {
            return when (bizType) {
                1 -> pre.flContract?.addFeeList?.filter { it0 ->
                    it0.isShow
                }
                else -> pre.fmContract?.addFeeList?.filter { it0 -> it0.isShow }
            } ?: listOf()
        }
        return listOf()
    }
}
