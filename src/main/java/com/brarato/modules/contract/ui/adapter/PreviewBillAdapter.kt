/*
 * Binds a sectioned list of preview bills, showing header rows and bill rows with a payment label,
 * deadline, rent period, remaining amount and a selection icon. When selection is enabled, tapping
 * a bill row rewrites the isSelected flag of every bill row in the shared data list and redraws
 * the whole list. The result is that the selected bills form a run from the top down to the tapped
 * row.
 */
package com.brarato.modules.contract.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.NumberUtils
import com.brarato.service.entity.bean.PreviewBillSection

class PreviewBillAdapter(val context: Context,
                         layoutResId: Int, sectionHeadResId: Int, data: List<PreviewBillSection>, private val isShowSelect: Boolean)
    : BaseSectionQuickAdapter<PreviewBillSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    override fun convertHead(helper: BaseViewHolder, item: PreviewBillSection) {
        helper.setText(R.id.tx_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: PreviewBillSection) {
        val bean = item.t.bean
        // A payType of 3 is labelled as a deposit. Any other type shows its period number.
        helper.setText(R.id.tv_payType, if (bean.payType == 3) "押金·" else "${bean.payNum}期·")
                .setText(R.id.tv_deadLine, bean.deadLine)
                .setText(R.id.tv_time, "${bean.rentStart} 至 ${bean.rentEnd}")
                .setText(R.id.tv_leftPayment, NumberUtils.formatNum(bean.leftPayment.toFloat()))
        val img_select = helper.getView<ImageView>(R.id.img_select)
        // The icon is reset from isSelected on every bind, so a recycled view does not keep the
        // previous row's icon.
        img_select.setImageDrawable(ContextCompat.getDrawable(context, if (item.t.isSelected) R.drawable.icon_choice else R.drawable.icon_choice_not))
        // When selection is off, the icon is hidden and no click listener is set, so rows cannot
        // change selection.
        if (!isShowSelect) {
            img_select.visibility = View.GONE
        } else {
            img_select.visibility = View.VISIBLE
            helper.getView<LinearLayout>(R.id.ll_container).setOnClickListener {
                // The position counts header rows too. For data [header, bill, bill, bill],
                // tapping the last bill gives 3: rows 1 and 2 become selected and row 3 flips its
                // own state.
                val indexOf = data.indexOf(item)
                // Toggle the clicked bill; bills before it are selected, bills after it deselected
                data.forEachIndexed { index, previewBillSection ->
                    if (!previewBillSection.isHeader) {
                        if (indexOf == 1 && index == 1) {
                            previewBillSection.t.isSelected = !item.t.isSelected
                        } else if (index == indexOf) {
                            previewBillSection.t.isSelected = !item.t.isSelected
                        } else {
                            previewBillSection.t.isSelected = index <= indexOf
                        }
                    }
                }
                // A full refresh is needed because one tap can change the flag of every bill row,
                // not only the tapped one.
                notifyDataSetChanged()
            }
        }
    }
}
