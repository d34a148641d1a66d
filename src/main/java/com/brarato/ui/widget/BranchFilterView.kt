package com.brarato.ui.widget

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setVisible
import com.brarato.filter.elements.FilterView
import com.brarato.service.entity.response.DepartLevel
import com.brarato.ui.widget.filterBranch.DepartmentBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Picks a department or an employee from the department tree, one level at a time: tapping a
 * department lists its members, "全部" at the top of a list stands for the department shown, and
 * the back row goes up a level. "确定" makes the choice the value and hands it to the sure
 * callback; "重置" goes back to "全部" at the top.
 */
class BranchFilterView @JvmOverloads constructor(context: Context, filterTag: Int = 0) :
    FilterView<DepartmentBean>(context, R.layout.view_branch_filter, filterTag) {

    fun interface OnSureCallBack {
        fun onSure(departmentBean: DepartmentBean?)
    }

    private var roots: List<DepartmentBean> = emptyList()

    /** The departments opened from the top down to the one listed; empty while the top is listed. */
    private val parents = ArrayList<DepartmentBean>()
    private var selected: DepartmentBean? = null
    private var sureCallBack: OnSureCallBack? = null
    private var adapter: BranchAdapter? = null

    fun setData(levels: List<List<DepartLevel>>): BranchFilterView {
        roots = DepartmentBean.createTree(levels)
        return this
    }

    fun setSureCallBack(callBack: OnSureCallBack) {
        sureCallBack = callBack
    }

    override fun build(): BranchFilterView {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = BranchAdapter().apply {
            setOnItemClickListener { _, _, position -> onItemClick(position) }
            bindToRecyclerView(recyclerView)
        }
        findViewById<TextView>(R.id.tv_path).setOnClickListener {
            if (parents.isNotEmpty()) parents.removeAt(parents.size - 1)
            show()
        }
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            parents.clear()
            selected = roots.firstOrNull()
            show()
        }
        findViewById<TextView>(R.id.tv_sure).apply {
            setBackgroundColor(ThemeCache.primary)
            setOnClickListener { onSure() }
        }
        refresh()
        return this
    }

    override fun onOpen(): FilterView<DepartmentBean> {
        refresh()
        return this
    }

    /** Lists the level of the current value, with its row checked. */
    fun refresh() {
        selected = getValue()
        parents.clear()
        selected?.let { findPath(roots, it, parents) }
        show()
    }

    /** Makes the department (or else the employee) whose origin id is [departmentId] the value. */
    fun setDefaultValue(departmentId: Int) {
        val id = departmentId.toString()
        val bean = find(roots) { it.originId == id && !it.id.startsWith("U") } ?: find(roots) { it.originId == id }
        setValue(bean)
        refresh()
    }

    private fun currentList() = if (parents.isEmpty()) roots else parents.last().childs.orEmpty()

    private fun onItemClick(position: Int) {
        val item = currentList()[position]
        // The first row of a department's list stands for that department.
        selected = if (position == 0 && parents.isNotEmpty()) parents.last() else item
        if (position != 0 && !item.childs.isNullOrEmpty()) parents.add(item)
        show()
    }

    private fun onSure() {
        val bean = selected
        if (isValueChange(getValue(), bean)) {
            setValue(bean)
            valueChangeSubject.onNext(this)
        }
        helper?.hide(false)
        sureCallBack?.onSure(bean)
    }

    private fun show() {
        val pathView = findViewById<TextView>(R.id.tv_path)
        pathView.setVisible(parents.isNotEmpty())
        pathView.text = "‹ ${parents.lastOrNull()?.reserve2.orEmpty()}"
        adapter?.setNewData(currentList())
    }

    private fun findPath(list: List<DepartmentBean>, target: DepartmentBean, path: MutableList<DepartmentBean>): Boolean {
        if (list.any { it.isSameAs(target) }) return true
        for (node in list.drop(1)) {
            val childs = node.childs ?: continue
            path.add(node)
            if (findPath(childs, target, path)) return true
            path.removeAt(path.size - 1)
        }
        return false
    }

    private fun find(list: List<DepartmentBean>, predicate: (DepartmentBean) -> Boolean): DepartmentBean? {
        for ((index, node) in list.withIndex()) {
            if (index == 0 && list !== roots) continue
            if (predicate(node)) return node
            node.childs?.let { childs -> find(childs, predicate)?.let { return it } }
        }
        return null
    }

    private inner class BranchAdapter : BaseQuickAdapter<DepartmentBean, BaseViewHolder>(R.layout.item_list_filter_layout) {
        override fun convert(helper: BaseViewHolder, item: DepartmentBean) {
            val isFirst = item === data.firstOrNull()
            val checked = item.isSameAs(selected)
            val textView = helper.getView<TextView>(R.id.txt_content)
            textView.text = if (isFirst) "全部" else item.name
            textView.setTextColor(if (checked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
            textView.paint.isFakeBoldText = checked
            val hasChilds = !isFirst && !item.childs.isNullOrEmpty()
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (hasChilds) R.drawable.ic_branch_next else 0, 0)
        }
    }

    companion object {
        fun createInstance(context: Context, filterTag: Int): BranchFilterView = BranchFilterView(context, filterTag)
    }
}
