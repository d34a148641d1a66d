/*
 * Shows a horizontal, scrollable row of selectable labels for a list of options of type T, and
 * stores the tapped option as the element's value. The outer convert derives the selected index
 * from the current value and scrolls to it. The inner adapter draws each label with the theme
 * outline when its position matches that shared index. A tap updates the index, redraws all labels
 * and calls setValue.
 */
package com.brarato.ui.form

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.setTxtColor
import com.brarato.form.model.Element

class LabelElement<T>(tag: String) : Element<T>(tag) {

    /**
     * One adapter per element, attached to the recycler view on every bind; its data is the option
     * list.
     */
    private val adapter = LabelAdapter()
    private var converter: ((T) -> String)? = null
    private var selected: Int = 0

    init {
        setLayoutId(R.layout.element_horizontal_recycler)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // A null value selects index 0, and a value not in the options gives -1, so no label is
        // highlighted. For options [A, B, C] and value C, selected is 2.
        selected = value?.run { adapter.data.indexOf(this) } ?: 0
        recyclerView.adapter = adapter
        recyclerView.scrollToPosition(selected)
    }

    fun setOptions(options: List<T>?): LabelElement<T> {
        adapter.setNewData(options)
        reload()
        return this
    }

    fun setOptionToString(converter: (T) -> String): LabelElement<T> {
        this.converter = converter
        return this
    }

    inner class LabelAdapter : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_label_element) {

        // 选中状态的标签背景
        private val shapeThemeDrawable by lazy {
            GradientDrawable().apply {
                cornerRadius = 4.dp.toFloat()
                setStroke(1.dp, ThemeCache.primary)
            }
        }

        // 普通状态的标签背景
        private val shapeNormalDrawable by lazy {
            GradientDrawable().apply {
                cornerRadius = 4.dp.toFloat()
                setStroke(1.dp, findColor(R.color.fontLight))
            }
        }

        override fun convert(helper: BaseViewHolder, item: T) {
            val labelTxt = helper.getView<TextView?>(R.id.labelTxt)
            // Without setOptionToString, the converter is null and the label text is not set.
            item?.run { labelTxt?.text = converter?.invoke(this) }
            if (selected == helper.adapterPosition) {
                labelTxt?.setTextColor(ThemeCache.primary)
                labelTxt?.background = shapeThemeDrawable
            } else {
                labelTxt?.setTxtColor(R.color.fontDark)
                labelTxt?.background = shapeNormalDrawable
            }
            labelTxt?.setOnClickListener {
                selected = data.indexOf(item)
                notifyDataSetChanged()
                setValue(item)
            }
        }
    }
}
