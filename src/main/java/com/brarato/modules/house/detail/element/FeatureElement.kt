/*
 * Shows a title above a list of tappable tags built from the options, where the element's value is
 * the mutable list of selected options. Tapping a tag adds it to or removes it from that list in
 * place and redraws only that row; selected tags use the theme color. setOptions feeds the inner
 * adapter, and setOptionsString supplies the label text, falling back to toString when it is
 * absent.
 */
package com.brarato.modules.house.detail.element

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor
import com.brarato.form.model.Element

class FeatureElement<T>(tag: String) : Element<MutableList<T>>(tag) {
    /**
     * A single adapter per element is reattached on every bind, so the options it holds survive
     * rebinding.
     */
    private val adapter: FeatureAdapter = FeatureAdapter()
    private var options: List<T> = mutableListOf()
    private var convert: ((T) -> String)? = null

    init {
        layoutId = R.layout.element_feature
        setDecoration(false)
    }

    fun setOptions(options: List<T>): FeatureElement<T> {
        this.options = options
        adapter.setNewData(options)
        return this
    }

    fun setOptionsString(convert: T.() -> String): FeatureElement<T> {
        this.convert = convert
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Null is swapped for an empty list before reaching the base setter, so the tag click handler
     * always has a list to toggle items into.
     */
    override fun setValue(value: MutableList<T>?): Element<MutableList<T>> {
        return super.setValue(value ?: mutableListOf())
    }


    inner class FeatureAdapter : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_feature) {
        /**
         * Stroke-only backgrounds, each built once per adapter and shared by all unselected or all
         * selected tags.
         */
        private val shapeNormalDrawable by lazy {
            GradientDrawable().apply {
                setStroke(1, findColor(R.color.fontNormal))
            }
        }
        private val shapeThemeDrawable by lazy {
            GradientDrawable().apply {
                setStroke(1, ThemeCache.primary)
            }
        }

        override fun convert(helper: BaseViewHolder, item: T) {
            val featureTxt = helper.itemView.findViewById<TextView>(R.id.featureTxt)
            featureTxt.text = convert?.invoke(item) ?: item.toString()
            // Selection is tested with contains, so it follows the item type's equals; two equal
            // options both show as selected.
            if (value?.contains(item) == true) {
                featureTxt.setTextColor(ThemeCache.primary)
                featureTxt.background = shapeThemeDrawable
            } else {
                featureTxt.setTextColor(findColor(R.color.fontNormal))
                featureTxt.background = shapeNormalDrawable
            }
            // 点击切换选中状态
            featureTxt.setOnClickListener {
                value?.let { selected ->
                    if (selected.contains(item)) selected.remove(item) else selected.add(item)
                }
                // Rebinding just this row re-runs convert, which recolors the tag from the updated
                // selection.
                notifyItemChanged(helper.adapterPosition)
            }

        }
    }

}
