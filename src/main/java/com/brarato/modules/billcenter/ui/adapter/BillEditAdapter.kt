/*
 * Binds each bill record to an editable row showing the due and received amounts, an amount field,
 * a tag for the gap between leftPayment and the edited value, and a delete button. When the field
 * loses focus, the text is parsed back into item.editValue. That row is then refreshed through a
 * posted notify, and onValueChange fires. Deleting removes the record from data, refreshes every
 * row, adds any non-zero id to delList and fires the same callback. setRefund only stores a flag,
 * which takes effect on the next bind.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.closeKeyboard
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.findColor
import com.brarato.ext.formatNum
import com.brarato.ext.setDrawableStart
import com.brarato.ext.setVisible
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import kotlin.math.abs

class BillEditAdapter(val paymentType: Int, data: MutableList<RecordListBean>) :
    BaseQuickAdapter<RecordListBean, BaseViewHolder>(R.layout.item_bill_edit, data) {
    /**
     * Runs after each committed edit and each deletion, so the host can recompute totals from the
     * current data.
     */
    private var onValueChange: (() -> Unit)? = null
    private var isRefund = false
    /**
     * Collects ids of deleted records; rows whose id is 0 are never added.
     */
    val delList = mutableListOf<Int>()

    /**
     * Lazy, so ThemeCache.primary is read at first bind rather than at construction.
     */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        GradientDrawable().apply { setColor(ThemeCache.primary) }
    }
    private val shapeGreenDrawable: GradientDrawable by lazy {
        GradientDrawable().apply { setColor(findColor(R.color.labelGreen)) }
    }

    fun setOnValueChange(onValueChange: (() -> Unit)) {
        this.onValueChange = onValueChange
    }

    fun setRefund(isRefund: Boolean) {
        this.isRefund = isRefund
    }

    private fun isRetireBill() = when (paymentType) {
        4, 7 -> true
        else -> false
    }

    /**
     * 账单是否可编辑
     */
    private fun canEdit(item: RecordListBean) = when (item.status) {
        // Statuses 1 and 5 lock the row; canDelete uses the same rule, so a row that cannot be
        // edited cannot be deleted either.
        1, 5 -> false
        else -> true
    }

    /**
     * 账单是否可删除
     */
    private fun canDelete(item: RecordListBean) = when (item.status) {
        1, 5 -> false
        else -> true
    }

    override fun convert(helper: BaseViewHolder, item: RecordListBean) {
        item ?: return
        val itemView = helper.itemView
        // 初始化View
        val delBtn = itemView.findViewById<ImageView>(R.id.delBtn)
        val nameTxt = itemView.findViewById<TextView>(R.id.nameTxt)
        val billTxt = itemView.findViewById<TextView>(R.id.billTxt)
        val editTxt = itemView.findViewById<EditText>(R.id.editTxt)
        val tagTxt = itemView.findViewById<TextView>(R.id.tagTxt)

        // 减收优惠标签
        tagTxt.setTextColor(
            ResourceUtil.getSelectedEnabledColor(
                findColor(R.color.labelGreen),
                ThemeCache.primary
            )
        )
        tagTxt.background = ResourceUtil.getSelectedDrawable(
            shapeGreenDrawable,
            shapeThemeDrawable,
            android.R.attr.state_enabled
        )
        // mutate() keeps the alpha of 20 (out of 255) on this row's background instead of on other
        // rows sharing the same drawable state.
        tagTxt.background.mutate().alpha = 20

        // True means the row is editable; it also gates the discount tag.
        val isDone = canEdit(item)
        // 应收实收
        billTxt.visibility = (if (isRefund) View.INVISIBLE else View.VISIBLE)
        nameTxt.text = item.typeName
        // For editValue 300 and recePayment 200, this shows the formatted values of 500 and 200,
        // as "500/200".
        billTxt.text =
            "${(item.editValue + item.recePayment).formatNum()}/${item.recePayment.formatNum()}"

        editTxt.setText(item.editValue.formatNum())

        editTxt.isEnabled = isDone
        // Stays disabled while only one row remains, so the button can never empty the list.
        delBtn.isEnabled = data.size > 1 && canDelete(item)

        // 显示减收金额
        val offsetPrice = item.leftPayment - item.editValue
        tagTxt.setVisible((offsetPrice != 0f) && isDone && (item.id != 0))
        tagTxt.isEnabled = offsetPrice > 0f
        tagTxt.text = if (offsetPrice > 0f) "减免${abs(offsetPrice).formatNum()}" else "加收${abs(offsetPrice).formatNum()}"

        val drawableStart = if (item.hasPay == 1) R.drawable.money_add else R.drawable.money_reduce
        editTxt.setDrawableStart(drawableStart)

        // color
        editTxt.setCursorThemeColor()
        editTxt.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Commas are stripped before parsing, and empty or unparseable text becomes 0.
                item.editValue = if (TextUtils.isEmpty(editTxt.text)) 0F else editTxt.text.toString()
                    .replace(",", "")
                    .toFloatOrNull() ?: 0F
                // The notify is posted to run later, not from inside the focus callback, which can
                // fire while RecyclerView is laying out.
                notifyChange(helper.adapterPosition)
                onValueChange?.invoke()
            }
        }
        // Captured at bind time, so it stays correct only because deleting a row calls
        // notifyDataSetChanged and rebinds every row.
        val isLastItem = helper.adapterPosition == data.size - 1

        editTxt.setOnKeyListener(
            View.OnKeyListener
            { view, keyCode, event ->
                val enterBtn = keyCode == KeyEvent.KEYCODE_ENTER
                val actionUp = event.action == KeyEvent.ACTION_UP
                // On the last row, Enter clears focus, hides the keyboard and moves focus to
                // billTxt. Returning false lets the key event carry on.
                if (isLastItem && enterBtn && actionUp) {
                    editTxt.clearFocus()
                    closeKeyboard(editTxt)
                    clearFocus(billTxt)
                }

                return@OnKeyListener false
            });


        delBtn.setOnClickListener {
            // A full refresh follows because later rows shift and every row's delete state depends
            // on data.size.
            data.removeAt(helper.adapterPosition)
            notifyChange()

            if (item.id != 0) {
                delList.add(item.id)
            }
            onValueChange?.invoke()
        }
    }

    /**
     * A null position refreshes the whole list.
     */
    private fun notifyChange(position: Int? = null) {
        Handler().post {
            position?.let { notifyItemChanged(it) } ?: notifyDataSetChanged()
        }
    }

    /**
     * The view is made focusable so requestFocus can take focus away from the EditText.
     */
    private fun clearFocus(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }
}
