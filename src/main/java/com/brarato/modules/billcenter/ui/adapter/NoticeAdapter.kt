/*
 * Binds notice records into rows. Each title is built from typeId and billType, followed by the
 * due date, overdue text, address, amount, and markers for attachments, remarks and split status.
 * An optional checkbox is also shown. Checked rows are tracked in mCheckStates by layout position,
 * not on the item, so rebinding a recycled view restores the right state. The checkbox tag carries
 * the position that its listener writes to.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.service.entity.response.NoticeResponse
import faraday.utils.FaradayMedia

class NoticeAdapter(val typeId: Int) :
        BaseQuickAdapter<NoticeResponse, BaseViewHolder>(R.layout.item_notice) {

    /**
     * Lazy, so mContext is read at first bind.
     */
    private val themeDrawable by lazy {
        ContextCompat.getDrawable(mContext, R.drawable.icon_choice)!!.setTintDrawable()
    }

    private val normalDrawable by lazy {
        ContextCompat.getDrawable(mContext, R.drawable.icon_choice_not)!!
    }
    /**
     * Holds only checked positions; unchecking deletes the entry, so a missing key reads as false.
     */
    val mCheckStates = SparseBooleanArray()
    override fun convert(helper: BaseViewHolder, item: NoticeResponse) {
        // A null firstName or the literal text "null" falls back to ·XXX; "Li" becomes ·Li.
        var name = if (item.firstName != null && "null" != item.firstName) "·${item.firstName}" else "·XXX"
        name += if (item.billType == 5 && typeId == 3) "(业主)" else ""

        // For example, typeId 3 with billType 1 titles the row 已收押金 followed by the name.
        val billName = when (typeId) {
            1 -> if (item.billType == 1) "已收" else "已付"
            2 -> item.typeName
            3 -> if (item.billType == 1) "已收押金" else "已付押金"
            4 -> item.typeName
            5 -> "定金"
            else -> item.typeName
        }
        val hasEnclosure =
                FaradayMedia.fromServer(item.enclosure).isNotEmpty()
        val hasRemark = !item.remark.isNullOrEmpty()

        val hasSplit = item.splitStatus == 1
        helper.setText(R.id.tv_name, "$billName$name")
                .setText(R.id.tv_delay_date, "应付日: ${item.noticeDate}")
                .setText(R.id.tv_delay_day, item.noticeDayStr)
                .setText(R.id.tv_address, item.address)
                .setText(R.id.tv_price, "¥${NumberUtils.formatNum(item.amount)}".toString())
                .setTextColor(
                        R.id.tv_delay_day, ContextCompat.getColor(mContext,
                        if (item.noticePeriod > 0) R.color.fontDark else R.color.alert
                )
                )
                .setGone(R.id.tv_delay_date, typeId == 2 || typeId == 4)
                .setGone(R.id.tv_pic, hasEnclosure)
                .setGone(R.id.tv_remark, hasRemark)
                .setGone(R.id.tv_split, hasSplit)

        val dividerLayoutParams =
                helper.itemView.findViewById<View>(R.id.divider_view).layoutParams as RelativeLayout.LayoutParams
        // The divider is inset 52dp while the checkbox is shown and runs full width otherwise.
        dividerLayoutParams.setMargins(if (item.isCheckShow) 52.getDp() else 0, 0, 0, 0)
        helper.itemView.findViewById<View>(R.id.divider_view).layoutParams = dividerLayoutParams
        val viewPosition = helper.layoutPosition
        val itemCheckBox =
                helper.itemView.findViewById<CheckBox>(R.id.checkbox)
        // The listener is replaced before tag and isChecked are set. Setting isChecked then fires
        // it with this row's position and stores the same state again. Setting the tag after
        // isChecked would store the state under the previous row's position.
        itemCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val curPos = buttonView.tag as Int
                if (isChecked) {
                    mCheckStates.put(curPos, true)
                } else {
                    mCheckStates.delete(curPos)
                }
            }
        })
        itemCheckBox.setVisible(item.isCheckShow)
        itemCheckBox.tag = viewPosition
        itemCheckBox.isChecked = mCheckStates[viewPosition, false]
        // The background is chosen from the checked state at bind time.
        itemCheckBox.background = if (itemCheckBox.isChecked) themeDrawable else normalDrawable
    }
}
