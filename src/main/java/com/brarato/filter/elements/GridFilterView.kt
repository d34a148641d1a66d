/*
 * Single-choice filter that lays its options out four to a row. build() wraps each option in a
 * ListEntity, checking the one equal to the current value. It then configures the RecyclerView and
 * installs a click handler that updates the value, emits the change and hides the menu. setOptions
 * must come before build(), and build() before onOpen(), because both fields they read are
 * lateinit.
 */
package com.brarato.filter.elements

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brarato.filter.GridVerticalItemDecoration
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterGridListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import org.jetbrains.anko.dip

/**
 *
 * 类似：筛选条件中的 户型：一室、两室、三室等
 */

class GridFilterView<T>(context: Context,filterTag:Int) : FilterView<T>(context, R.layout.filter_list_layout,filterTag) {
    private var optionToString:  Convert<T, String>? = null

    /**
     * Read by build(); calling build() before setOptions throws because this lateinit is unset.
     */
    private lateinit var options: List<T>

    /**
     * Assigned only at the end of build(), which onOpen() relies on.
     */
    private lateinit var adapter: FilterGridListAdapter<T>

    /**
     * When true, tapping the selected option again clears the value to null.
     */
    private var isAllowCancel = true

    fun setOptions(data: List<T>): GridFilterView<T> {
        options = data
        return this
    }

    fun setOptionToString(optionToString:  Convert<T, String>): GridFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    fun setOptionToString(action: (T) -> String): GridFilterView<T> {
        optionToString = object : Convert<T, String> {
            override fun apply(t: T): String {
                return action(t)
            }
        }
        return this
    }

    fun setAllowCancel(isAllowCancel: Boolean): GridFilterView<T> {
        this.isAllowCancel = isAllowCancel
        return this
    }


    override fun build(): GridFilterView<T> {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val data = mutableListOf<ListEntity<T>>()
        options.forEach {
            // Only a non-null current value equal to an option pre-checks it.
            if (getValue() != null && getValue() == it) {
                data.add(ListEntity(true, it))
            }else{
                data.add(ListEntity(it))
            }
        }

        recyclerView.layoutManager =
            GridLayoutManager(recyclerView.context, 4)

        // The decoration receives 10dp and the same span count of 4 as the layout manager.
        recyclerView.addItemDecoration(
            GridVerticalItemDecoration(
                recyclerView.context.dip(10),
                4)
        )
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(
            recyclerView.context.dip(15),
            recyclerView.context.dip(16),
            recyclerView.context.dip(15),
            recyclerView.context.dip(20)
        )

        recyclerView.layoutParams = layoutParams

        val gridAdapter = FilterGridListAdapter(data,optionToString)

        gridAdapter.bindToRecyclerView(recyclerView)

        gridAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, pos ->
                var i = 0
                // i++ is evaluated before the right-hand side, so i - 1 there is the index of the
                // current entity.
                data.forEach { entity ->
                    if(isAllowCancel) {
                        val v = getValue()
                        // Example: the value is the option at index 1 and index 1 is tapped: v
                        // equals it, so nothing is checked and the value becomes null. Tapping
                        // index 2 instead checks only index 2 and sets that option.
                        data[i++].checked = pos == i - 1 && v != entity.data
                        if (pos == i - 1) {
                            var tmp: T? = entity.data
                            if (v == tmp) {
                                tmp = null
                            }
                            setValue(tmp)
                            valueChangeSubject.onNext(GridFilterView@ this)
                            helper?.hide(false)
                        }

                    }else{
                        // Without cancel, the tapped option stays checked, and the change is
                        // emitted only when the value differs.
                        data[i++].checked = pos == i - 1
                        if (pos == i - 1) {
                            if (getValue() != entity.data) {
                                setValue(entity.data)
                                valueChangeSubject.onNext(GridFilterView@ this)
                            }
                        }
                        helper?.hide(false)

                    }
                }
                // Redraws after the checked flags were rewritten in place.
                gridAdapter.notifyDataSetChanged()
            }
        adapter=gridAdapter
        return this
    }

    override fun onOpen(): FilterView<T> {
        // Resyncs the checked flags with the current value, because a setValue from outside does
        // not touch the list.
        adapter.data.forEach { it.checked = getValue()==it.data }
        adapter.notifyDataSetChanged()
        return this
    }

}
