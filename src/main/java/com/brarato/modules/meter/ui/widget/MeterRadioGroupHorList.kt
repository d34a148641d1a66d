/*
 * Shows four fixed radio options in a horizontal RecyclerView held inside a RelativeLayout, bound
 * through CustomRadioAdapter. A tap sends the tapped position to the callback from
 * setSelectedCallback. The click lambda reads that field when the tap happens, so the callback may
 * be set after construction. setMoRecordSum rewrites the first option's label with a count and
 * refreshes only that row.
 */
package com.brarato.modules.meter.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.ui.adapter.CustomRadioAdapter
import com.brarato.ui.widget.Radio
import org.jetbrains.anko.dip

class MeterRadioGroupHorList(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var onSelectedCallback: MeterSelectCallBack? = null
    private var existCurrentMonth = 0
    private var deliveryStatus = 0
    /**
     * The options in display order; an option's index here is the position the callback receives,
     * and it is also the index setMoRecordSum edits.
     */
    private val data = listOf(
            Radio("本月未抄", false),
            Radio("本月已抄", false),
            Radio("已交割", false),
            Radio("待交割", false)
    )
    private val adapter: CustomRadioAdapter

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(HorListSpaceItemDecoration(recyclerView.context.dip(10)))
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        val animator = recyclerView.itemAnimator
        if(animator is DefaultItemAnimator){//此处的目的是防止局部刷新时闪烁
            animator.supportsChangeAnimations = false
        }
        adapter = CustomRadioAdapter(data).apply {
            type = 2
            bindToRecyclerView(recyclerView)
            // Only the position is reported; nothing here changes any Radio's checked flag. Taps
            // before a callback is set are dropped by the safe call.
            setOnItemClickListener { _, _, position ->
                onSelectedCallback?.onSelected(position)
            }
        }
        addView(
                recyclerView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * 设置选中回调
     */
    fun setSelectedCallback(selectCallBack: MeterSelectCallBack) {
        onSelectedCallback = selectCallBack
    }

    /**
     * 设置未抄数量
     */
    fun setMoRecordSum(noRecordSum: Int) {
        // Each call rebuilds the label from the base text, so counts never pile up;
        // setMoRecordSum(5) gives the base label followed by "(5)".
        data[0].name = "本月未抄($noRecordSum)"
        // Only row 0 is rebound, not the whole list.
        adapter.notifyItemChanged(0)
    }

    companion object {
        /**
         * Builds the widget in code with no XML attributes.
         */
        fun createCustomListItem(context: Context): MeterRadioGroupHorList {
            return MeterRadioGroupHorList(context, null)
        }
    }
}
