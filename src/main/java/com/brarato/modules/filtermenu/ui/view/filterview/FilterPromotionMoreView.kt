/*
 * Builds the 更多 dropdown. The enum type supplies the element list, and build lays the elements out
 * in a Form and wires 重置 and 确定. 重置 only clears the elements. 确定 counts the elements holding a
 * choice, stores that count as this view's value and publishes the change, so the title reads
 * 更多(n).
 */
package com.brarato.modules.filtermenu.ui.view.filterview

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.elements.FilterView
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterDepartureElement

/**
 * The "更多" filter: a form of filter [elements] with "重置" and "确定". "确定" publishes a value
 * change whose value is how many of the elements have a choice (null for none); the list reads
 * the choices from [elements] itself.
 */
class FilterPromotionMoreView private constructor(context: Context, type: MoreViewPromotionType) :
    FilterView<Int>(context, R.layout.view_filter_more, 0) {

    /**
     * The list is created once per view, so the form and both buttons act on the same element
     * objects.
     */
    val elements: List<Element<*>> = type.createElements()

    override fun build(): FilterPromotionMoreView {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView)).replaceElements(elements)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // Only the three element kinds listed here are cleared, and any other element keeps
            // its value. Nothing is published until 确定.
            elements.forEach {
                when (it) {
                    is FilterSingleElement<*> -> it.resetChoice()
                    is FilterMultiElement<*> -> it.resetChoice()
                    is FilterDepartureElement -> it.resetChoice()
                }
            }
        }
        findViewById<TextView>(R.id.tv_sure).apply {
            setBackgroundColor(ThemeCache.primary)
            setOnClickListener {
                // An element counts when its value is non-null and is not an empty collection. For
                // example, a chosen departure plus bedrooms [2, 3] gives 2, while bedrooms []
                // alone gives 0.
                val count = elements.count { e -> e.value.let { it != null && (it as? Collection<*>)?.isEmpty() != true } }
                setValue(if (count == 0) null else count)
                valueChangeSubject.onNext(this@FilterPromotionMoreView)
                helper?.hide(false)
            }
        }
        return this
    }

    override fun onOpen(): FilterView<Int> {
        return this
    }

    companion object {
        fun createInstance(context: Context, type: MoreViewPromotionType): FilterPromotionMoreView {
            val view = FilterPromotionMoreView(context, type)
            view.setTitle("更多").setDisplayValue { "更多($it)" }
            return view.build()
        }
    }
}
