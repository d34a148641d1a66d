/*
 * Binds each ApprovalMeter to a row showing its address, previous and current readings, due date,
 * payment and a type icon, and tracks which meter ids are selected. Rows whose billStatus is 2
 * show a choice area. Tapping it adds or removes the row's id in checkList, rebinds that row so
 * convert redraws the checkbox from checkList, and reports the new count to the listener.
 * setCheckIds replaces the whole selection, and getCheckIds returns the same list object, not a
 * copy.
 */
package com.brarato.modules.approval.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.modules.approval.service.entity.response.ApprovalMeter

/**
 * 审批 水电表 adapter
 */
class ApprovalMeterAdapter(private val listener: (len: Int) -> Unit) :
        BaseQuickAdapter<ApprovalMeter, BaseViewHolder>(R.layout.item_approval_meter) {

    /**
     * Lazily created because mContext is only usable once the adapter is in use; this one tinted
     * instance is shared as the background of every checked box.
     */
    private val themeDrawable: Drawable by lazy {
        ContextCompat.getDrawable(mContext, R.drawable.icon_choice)!!.setTintDrawable()
    }
    private val normalDrawable: Drawable by lazy {
        ContextCompat.getDrawable(mContext, R.drawable.icon_choice_not)!!
    }

    /**
     * Ids of the selected meters. This list alone decides the checked state, because convert
     * rereads it on every bind instead of trusting the recycled CheckBox.
     */
    private val checkList = ArrayList<Int>()



    override fun convert(helper: BaseViewHolder, item: ApprovalMeter) {

        helper.setText(R.id.tv_address, item.addressFull)
                .setText(R.id.tv_pre, "上次：${item.preDate}   ${item.preScale.formatAllNum()}")
                .setText(R.id.tv_curr, "本次：${item.currDate}   ${item.currScale.formatAllNum()}")
                .setText(R.id.tv_date, "应支付日：${item.deadLine}")
                .setText(R.id.tv_payment, if (item.payment == 0.0f) "" else  item.payment.formatAllNum() )

        val type = item.type
        val status = item.billStatus == 2
        // Types 1, 2 and 3 each map to their own meter drawable; any other value, including 0,
        // falls through to the hot-water drawable.
        helper.setImageResource(R.id.img_meter, when(type){
            1 -> R.drawable.ic_meter_cold_water
            2 -> R.drawable.ic_meter_electric
            3 -> R.drawable.ic_meter_gas
            else -> R.drawable.ic_meter_hot_water
        }).setGone(R.id.img_zhi, item.inteligentFlag == 1)


        val hiddenWhite = helper.getView<View>(R.id.hiddenWhite)

        val checkbox = helper.getView<CheckBox>(com.brarato.hangzhu1.R.id.cb_choice)
        val rl_choice = helper.getView<View>(R.id.rl_choice)

        hiddenWhite.setVisible(status)
        rl_choice.setVisible(status)

        checkbox.isChecked = checkList.contains(item.id)

        checkbox.background = if (checkbox.isChecked) themeDrawable else normalDrawable

        // The CheckBox is not toggled here; notifyItemChanged makes convert run again, which sets
        // isChecked and the background from the updated list.
        rl_choice.setOnClickListener {
            // 切换选中状态
            if (checkbox.isChecked) {
                checkList.remove(item.id)
            } else {
                checkList.add(item.id)
            }

            notifyItemChanged(helper.layoutPosition)
            listener(checkList.size)
        }

    }

    fun getCheckIds() = checkList

    /**
     * true fills checkList with the id of every item in data, false leaves it empty; either way
     * every row is rebound afterwards.
     */
    fun setCheckIds(isCheckAll: Boolean) {
        checkList.clear()

        if (isCheckAll) {
            for (meter in data) {
                checkList.add(meter.id)
            }
        }

        notifyDataSetChanged()
    }



}
