/*
 * Connects a list of filter views to a DropDownMenu and merges every filter's server values into
 * one shared map that subscribers receive on each change. Call createInstance, then addFilterView
 * for each filter, then build, and then valueChange. build reads each filter's current value to
 * set its tab text and to pre-fill the map, and it registers a change listener on each filter.
 * Because the subject is a PublishSubject, a subscriber added through valueChange gets only the
 * changes made after it subscribes, not the pre-filled values.
 */
package com.brarato.filter

import android.util.Log
import android.view.View

import com.brarato.filter.elements.FilterView

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.HashMap

class DropDownMenuHelper private constructor(private val dropDownMenu: DropDownMenu) {
    /**
     * Keys are only added or overwritten here, never removed, so a key from an earlier value stays
     * until a later value overwrites it.
     */
    private val menuValue: MutableMap<String, Any?> = HashMap()
    private var valueChangeSubject = PublishSubject.create<Map<String, Any?>>()
    private val filterViews: MutableList<FilterView<*>> = ArrayList()
    fun addFilterView(filterView: FilterView<*>): DropDownMenuHelper {
        filterViews.add(filterView)
        return this
    }

    /**
     * Must run after every addFilterView call, because the tab and content lists are built once
     * from filterViews as it stands at this point.
     */
    fun build(): DropDownMenuHelper {
        val tabTexts: MutableList<String> = ArrayList()
        val contentViews: MutableList<View> = ArrayList()
        val tabClicks: MutableList<Any?> = ArrayList()
        val sorts: MutableList<Boolean?> = ArrayList()
        for (i in filterViews.indices) {
            val filterView = filterViews[i]
            // A filter with no value shows its title on the tab; one with a value shows its
            // display value.
            tabTexts.add(if (filterView.getValue() == null) filterView.getTitle() else filterView.getDisplayValue())
            contentViews.add(filterView)
            tabClicks.add(filterView.getValue() == null)
            sorts.add(filterView.getSort())
            filterView.helper = this
            if (filterView.getValue() != null) {
                // Pre-fills the map with values the filter already holds, without emitting them.
                menuValue.putAll(filterView.getServerValue())
            }
            filterView.valueChange(Consumer { view: FilterView<*> ->
                Log.e("wsl", "value: " + view.getDisplayValue())
                menuValue.putAll(view.getServerValue())
                // Emits the same mutable map instance each time, so subscribers see later changes
                // through it.
                valueChangeSubject.onNext(menuValue)
                // The second argument is true when the filter's value has been cleared.
                dropDownMenu.setTabText(view.getDisplayValue(), view.getValue() == null)
            })
        }
        dropDownMenu.setDropDownMenu(tabTexts, contentViews, sorts)
        dropDownMenu.setOnPopupMenuShow(object : DropDownMenu.OnPopupMenuListener {
            override fun showAtPosition(position: Int) {
                Log.e("wsl", "position: $position")
                // The position indexes filterViews directly, which works because contentViews were
                // passed in the same order.
                filterViews[position].onOpen()
            }
        })
        return this
    }

    fun hide(isValueNull: Boolean) {
        if(dropDownMenu.isShowing)dropDownMenu.closeMenu(isValueNull)
    }

    fun valueChange(c: Consumer<in Map<String, Any?>>): DropDownMenuHelper {
        // Errors from the subject are printed and do not reach the caller.
        valueChangeSubject.subscribe(c, Consumer<Throwable> { it.printStackTrace() })
        return this
    }

    companion object {
        fun createInstance(dropDownMenu: DropDownMenu): DropDownMenuHelper {
            return DropDownMenuHelper(dropDownMenu)
        }
    }
}
