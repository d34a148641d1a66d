package com.brarato.ui.widget.filterBranch

import com.brarato.service.entity.response.DepartLevel
import java.io.Serializable

/**
 * A node of the department tree: a department, or an employee when [id] starts with "U".
 * [originId] is the id without its letter prefix, [reserve1] the route of origin ids from the root
 * ("1-5-9") and [reserve2] the path of names ("总部-销售部-张三"). A node with children lists first a
 * "全部" entry that stands for the node as a whole (same ids, no children), then its children.
 */
class DepartmentBean(
    val id: String,
    val name: String,
    val originId: String,
    val reserve1: String,
    val reserve2: String,
    val childs: List<DepartmentBean>?
) : Serializable {

    fun isSameAs(other: DepartmentBean?) = other != null && other.id == id && other.name == name

    companion object {
        /**
         * Builds the tree from the server's level lists, in which each node names its parent in the
         * level before. The roots come after a "全部" entry with an empty name (no department).
         */
        fun createTree(levels: List<List<DepartLevel>>): List<DepartmentBean> {
            val all = levels.flatten()
            val ids = all.map { it.id }.toSet()
            val children = all.groupBy { it.parentId?.takeIf { p -> p in ids } }
            fun build(level: DepartLevel, parent: DepartmentBean?): DepartmentBean {
                val originId = level.originId
                val route = if (parent == null) originId else "${parent.reserve1}-$originId"
                val path = if (parent == null) level.name else "${parent.reserve2}-${level.name}"
                val kids = children[level.id] ?: return DepartmentBean(level.id, level.name, originId, route, path, null)
                val list = ArrayList<DepartmentBean>()
                val node = DepartmentBean(level.id, level.name, originId, route, path, list)
                list.add(DepartmentBean(level.id, level.name, originId, route, path, null))
                kids.mapTo(list) { build(it, node) }
                return node
            }
            val roots = ArrayList<DepartmentBean>()
            roots.add(DepartmentBean("", "", "0", "", "", null))
            children[null]?.forEach { roots.add(build(it, null)) }
            return roots
        }
    }
}
