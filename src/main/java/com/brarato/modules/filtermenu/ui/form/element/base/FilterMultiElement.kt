/*
 * Implements a multi-select grid element for a filter form, four columns by default. The options
 * in mOptions are wrapped as ListEntity items in mTOptions with check flags, and list records the
 * indices of checked entries. The element value is always the sublist of mOptions at those
 * indices. convert binds the views and calls init, which builds the grid adapter. setOptions,
 * setChoice and resetChoice may run before binding, and they touch the adapter only once it
 * exists. A choice given before its options is kept as strings and applied by setNewData.
 */
package com.brarato.modules.filtermenu.ui.form.element.base

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setVisible
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter

import org.jetbrains.anko.dip

/**
 * 筛选多选类。默认是每行4个，
 * @see FilterSingleElement
 */
class FilterMultiElement<T> private constructor(tag: String) : Element<List<T>>(tag) {
    /**
     * Runs on every bind. The lateinit views must be assigned here before init reads them.
     */
    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        titleView = helper.getView<TextView>(R.id.tv_title)
        recyclerView = helper.getView(R.id.recyclerView)
        helper.getView<Button>(R.id.btn_confirm).setVisible(false)
        //初始化
        init()
    }


    init {
        //添加自定义布局，
        setLayoutId(R.layout.view_filter_multi)
        //去除分割线
        setDecoration(false)
    }

    private lateinit var titleView: TextView

    /**
     * Pending selection as strings. It is consumed and set back to null by setChoice or
     * setNewData.
     */
    private var mChoiceStr: List<String>? = null

    internal var mOptions: List<T>? = null

    /**
     * After setNewData runs, this matches mOptions index for index.
     */
    internal val mTOptions = arrayListOf<ListEntity<T>>()

    private var mTitle: String? = null

    private var mOptionToString: Convert<T, String>? = null

    private lateinit var recyclerView: RecyclerView

    private var myAdapter: FilterMultiAdapter<T>? = null

    /**
     * Indices of checked entries, kept in click order. The value is rebuilt with filterIndexed, so
     * the value's order follows mOptions instead.
     */
    internal val list = arrayListOf<Int>()

    /**
     * Column count of the grid.
     */
    private var mCount = 4

    fun setTitleName(mTitle: String): FilterMultiElement<T> {
        this.mTitle = mTitle
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): FilterMultiElement<T> {
        mOptionToString = optionToString
        return this
    }

    /**
     * Wraps the lambda into a Convert, so both overloads store the same kind of converter.
     */
    fun setOptionToString(action: (T) -> String): FilterMultiElement<T> {
        mOptionToString = Convert<T, String> {
            action(it)
        }
        return this
    }

    fun setOptions(mOptions: List<T>?): FilterMultiElement<T> {
        this.mOptions = mOptions
        setNewData()
        // Before the first bind the adapter is null, and init later builds it from the rebuilt
        // entities.
        myAdapter?.notifyDataSetChanged()
        return this
    }

    fun resetChoice() {
        mTOptions.forEach {
            it.isChecked = false
        }
        list.clear()
        myAdapter?.notifyDataSetChanged()
        setValueWithOutValueChange(null)
    }

    fun setChoice(hasList: List<*>?) {
        mChoiceStr = hasList?.map {
            it.toString()
        }
        // The sizes match only after setNewData has built entities for the current options. Before
        // setOptions, null == 0 is false, so the choice stays in mChoiceStr for the next rebuild.
        if (mOptions?.size == mTOptions.size) {
            list.clear()
            for (i in 0..mTOptions.size - 1) {
                // Matching is by toString, so a choice of 2 (Int) checks an option whose string
                // form is "2".
                if (mChoiceStr?.contains(mTOptions[i].data.toString()) == true) {
                    mTOptions[i].isChecked = true
                    list.add(i)
                } else {
                    mTOptions[i].isChecked = false
                }
            }
            mChoiceStr = null
            var results: List<T>? = mOptions?.filterIndexed { index, _ ->
                list.contains(index)
            }
            setValueWithOutValueChange(results)
            myAdapter?.notifyDataSetChanged()
        }
    }

    private fun init() {
        // The "(多选)" suffix marks the title as multi-select.
        titleView.text = "$mTitle (多选)"
        titleView.paint
            .isFakeBoldText = true
        setNewData()
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, mCount)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Converts 15 dp side margins and a 20 dp bottom margin to pixels.
            setMargins(recyclerView.dip(15), 0, recyclerView.dip(15), recyclerView.dip(20))
        }
        recyclerView.layoutParams = params
        myAdapter = FilterMultiAdapter(mTOptions, mOptionToString).apply {
            bindToRecyclerView(recyclerView)
            // 点击切换选中状态并更新已选值
            setOnItemClickListener { _, _, position ->
                val entity = mTOptions[position]
                entity.isChecked = !entity.isChecked
                if (entity.isChecked) {
                    this@FilterMultiElement.list.add(position)
                } else {
                    this@FilterMultiElement.list.remove(position)
                }
                // The value is rebuilt in option order. Clicking index 2 and then index 0 gives
                // [option0, option2].
                this@FilterMultiElement.value = mOptions?.filterIndexed { index, _ ->
                    this@FilterMultiElement.list.contains(index)
                }
                notifyItemChanged(position)
            }
        }
    }

    private fun setNewData() {
        // A pending choice takes priority. Otherwise the current checked flags are carried over by
        // string form, so rebuilding with the same options keeps the selection.
        val checked = mChoiceStr ?: mTOptions.filter { it.isChecked }.map { it.data.toString() }
        mTOptions.clear()
        list.clear()
        mOptions?.forEachIndexed { index, option ->
            // An entity starts checked when its toString() matches a pending choice. The choice is
            // then dropped, so later rebuilds keep the entities that were checked.
            val isChecked = checked.contains(option.toString())
            mTOptions.add(ListEntity(isChecked, option))
            if (isChecked) list.add(index)
        }
        mChoiceStr = null
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to create an instance.
         */
        fun <T> createInstance(tag: String): FilterMultiElement<T> = FilterMultiElement(tag)
    }

}
