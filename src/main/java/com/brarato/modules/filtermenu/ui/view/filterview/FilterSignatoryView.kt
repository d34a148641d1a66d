/*
 * Provides a dropdown filter that picks one signatory as a pair of employee id and first name. It
 * lists the employees from UserManager and narrows them with a debounced server search. build
 * wires the list adapter, the search box and the "all" option. Each selection path compares with
 * isValueChange before setValue and emitting on getValueChange, then hides the helper and closes
 * the keyboard. build must run before any refresh, because it initializes signatoryAdapter.
 */
package com.brarato.modules.filtermenu.ui.view.filterview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.common.UserManager
import com.brarato.ext.onClick
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.ListEntity
import com.brarato.modules.filtermenu.ui.adapter.FilterTimeAdapter
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.service.entity.response.Employee

import java.util.concurrent.TimeUnit

class FilterSignatoryView private constructor(context: Context) :
    FilterView<Pair<Int, String>>(context, R.layout.view_filter_signatory, 0) {
    /**
     * Assigned only in build; calling refreshSignDataAdapter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var signatoryAdapter: FilterTimeAdapter
    /**
     * Last debounced search text, written back into the search box on each build with the cursor
     * placed at its end.
     */
    private var searchContent = ""
    /**
     * The same list instance is handed to the adapter and only changed in place, so the adapter
     * always sees current contents.
     */
    private val mutableNames = mutableListOf<ListEntity<Pair<Int, String>>>()

    companion object {
        /**
         * 创建签约人筛选下拉框，id为0时显示标题
         */
        fun create(context: Context, titleName: String): FilterView<Pair<Int, String>> = FilterSignatoryView(context)
            .setDisplayValue { item ->
                when (item.first) {
                    // Id 0 marks the "all" entry set by tv_all, so the title is shown instead of
                    // its name.
                    0 -> titleName
                    else -> item.second
                }
            }
            .setValueToServer { hashMapOf("employeeId" to it.first) }
            .setTitle(titleName)
            .build()
    }

    override fun build(): FilterView<Pair<Int, String>> {
        val recyclerView: RecyclerView = findViewById(com.brarato.hangzhu1.R.id.recyclerView)
        val edtSearch = findViewById<EditText>(R.id.edt_search)
        val tvAll = findViewById<TextView>(R.id.tv_all)
        signatoryAdapter = FilterTimeAdapter(mutableNames).apply {
            // Single selection: after the loop only the row at position is checked.
            setOnItemClickListener { adapter, _, position ->
                mutableNames.forEachIndexed { index, item ->
                    item.checked = (index == position)
                }
                adapter.notifyDataSetChanged()
                // Emits only when the value differs, so clicking the already selected row fires no
                // change event.
                if (isValueChange(getValue(), mutableNames[position].data)) {
                    setValue(mutableNames[position].data)
                    getValueChange().onNext(this@FilterSignatoryView)
                }
                helper?.hide(false)
                KeyBoardUtils.closeKeyboard(this@FilterSignatoryView.context, edtSearch)
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.white))
        recyclerView.adapter = signatoryAdapter
        refreshSignDataAdapter(UserManager.getEmployees())   //刚开始默认显示全部员工
        edtSearch.setText(searchContent)
        edtSearch.setSelection(searchContent.length)
        onIconClickEmpty(edtSearch)
        setOnQueryText(edtSearch)
        tvAll.onClick {
            // Pair(0, "全部") is shown through the display mapper as the title and sent to the
            // server as employeeId 0.
            if (isValueChange(getValue(), Pair(0, "全部"))) {
                setValue(Pair(0, "全部"))
                getValueChange().onNext(this@FilterSignatoryView)
            }
            // Clearing the text also reaches the debounced search listener, which later runs a
            // search with an empty string.
            edtSearch.setText("")
            refreshSignDataAdapter(UserManager.getEmployees())
            helper?.hide(false)
            KeyBoardUtils.closeKeyboard(context, edtSearch)
        }
        return this
    }

    /**
     * 搜索框的监听
     */
    private fun setOnQueryText(edtSearch: EditText) {
        // Typing "abc" within 300 ms sends one request for "abc"; errors from the text stream are
        // dropped by the empty handler.
        RxTextView.textChanges(edtSearch).debounce(300, TimeUnit.MILLISECONDS).subscribe(
            {
                searchContent = it.toString()
                getFilterEmployee(it.toString())
            },
            { })
    }

    /**
     * 监听edt_search是否点击了右侧的清除图标,进而实现搜索框的全部清除
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun onIconClickEmpty(editText: EditText) {
        editText.setOnTouchListener { _, event -> setEditTextEmpty(event, editText) }
    }

    private fun setEditTextEmpty(motionEvent: MotionEvent, editText: EditText): Boolean {
        // Index 2 of compoundDrawables is the right-hand drawable.
        val drawable: Drawable? = editText.compoundDrawables[2]
        //如果右边没有图片，不再处理
        if (drawable == null) return false
        //如果不是抬起事件，不再处理
        if (motionEvent.action != 1) return false
        // Hit test for the clear icon: with width 500, right padding 20 and icon width 40, an
        // ACTION_UP at x above 440 clears the text; returning false lets the EditText still handle
        // the touch.
        if (motionEvent.x > editText.width - editText.paddingRight - drawable.intrinsicWidth) {
            editText.setText("")
            refreshSignDataAdapter(UserManager.getEmployees())
        }
        return false
    }

    /**
     * 根据搜索的关键字,返回一些员工
     */
    private fun getFilterEmployee(searchContent: String) {
        Net.rxRetrofit.create(LoginService::class.java)
            .autoEmployee(searchContent).enqueue(context as LifecycleProvider<*>, false) {
            val data = it.data
            refreshSignDataAdapter(data)
        }
    }

    /**
     * 员工搜索列表刷新
     * */
    private fun refreshSignDataAdapter(data: List<Employee>) {
        // New ListEntity objects are built, so any previous checked state is lost on every
        // refresh.
        mutableNames.clear()
        data.forEach {
            val entity = ListEntity(Pair(it.employeeId, it.firstName))
            mutableNames.add(entity)
        }
        signatoryAdapter.notifyDataSetChanged()
    }

    /**
     * Opening needs no extra work; the view is returned unchanged.
     */
    override fun onOpen(): FilterView<Pair<Int, String>> {
        return this;
    }
}
