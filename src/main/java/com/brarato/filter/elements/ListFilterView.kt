/*
 * Vertical single-choice list filter with an optional extra first entry. build() turns the options
 * into ListEntity rows, with the row equal to the current value checked. A tap checks only that
 * row, stores its data as the value and emits when it differs, then hides the menu. Instances come
 * only from createInstance, and setOptions must be called before build().
 */
package com.brarato.filter.elements

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

/**
 * 单纯的类似：默认排序 价格排序 最新排序的筛选项
 */
class ListFilterView<T> private constructor(context: Context , filterTag:Int) : FilterView<T>(context, R.layout.filter_list_layout,filterTag) {

    /**
     * When true, build() prepends an extra entry and tells the adapter through its third argument.
     */
    private var isNeedAll = false
    private var optionToString: Convert<T, String>? = null
    private lateinit var options: List<T>
    private lateinit var recyclerView: RecyclerView
    private lateinit var data: MutableList<ListEntity<T>>
    private lateinit var adapter: FilterListAdapter<T>


    fun setOptions(data: List<T>): ListFilterView<T> {
        options = data
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): ListFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    fun setOptionToString(action: (T) -> String): ListFilterView<T> {
        optionToString = object : Convert<T, String> {
            override fun apply(t: T): String {
                return action(t)
            }
        }
        return this
    }

    fun setNeedAll(needAll: Boolean): ListFilterView<T> {
        isNeedAll = needAll
        return this
    }

    override fun build(): ListFilterView<T> {
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        data = mutableListOf()
        // That leading entry is built from a flag alone and is checked only when no value is set.
        if (isNeedAll) data.add(ListEntity(getValue() == null))
        options.forEach {

            if (getValue() != null && getValue() == it) {
                data.add(ListEntity(true, it))
            }else{
                data.add(ListEntity(it))
            }
        }
        adapter = FilterListAdapter(data, optionToString, isNeedAll)
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        // position indexes data including any leading entry; with setNeedAll(true), option k sits
        // at position k + 1.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { ad, view, position ->
            for (i in 0 until data.size) {
                data[i].checked = (i == position)
            }
            ad.notifyDataSetChanged()

            // Tapping the already selected row emits nothing and only closes the menu.
            if (isValueChange(getValue(), data[position].data)) {
                setValue(data[position].data)
                valueChangeSubject.onNext(this@ListFilterView)
            }
            helper?.hide(false)
        }
        recyclerView.adapter = adapter
        return this

    }

    /**
     * No resync happens here; the checked flags stay as build() or the last tap left them.
     */
    override fun onOpen(): FilterView<T> {
        return this
    }

    companion object {

        /**
         * The constructor is private, so this is the only way to create an instance; the caller
         * picks the type parameter.
         */
        fun <S> createInstance(context: Context,filterTag: Int): ListFilterView<S> {
            return ListFilterView(context,filterTag)
        }
    }
}
