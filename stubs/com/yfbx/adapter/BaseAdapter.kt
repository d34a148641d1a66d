// Stand-in for the yfbx adapter library: a RecyclerView adapter over a mutable list that picks each item's Binder by its class name.
package com.yfbx.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An item uses the Binder registered under its own class name, else under its nearest superclass or
 * interface, else under java.lang.Object.
 */
open class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {
    val TAG: String = javaClass.simpleName
    val data: MutableList<T> = ArrayList()
    private val binders = HashMap<String, Binder>()
    private val viewTypes = ArrayList<Binder>()

    fun addType(className: String, binder: Binder) {
        binders[className] = binder
        if (viewTypes.none { it === binder }) viewTypes.add(binder)
    }

    fun getBinder(className: String): Binder =
        binders[className] ?: throw IllegalArgumentException("No type registered for $className")

    @Suppress("UNCHECKED_CAST")
    fun <E> addType(type: Class<E>, layoutId: Int, bind: (BaseViewHolder, E) -> Unit) =
        addType(type.name, Binder(layoutId) { holder, item -> bind(holder, item as E) })

    inline fun <reified E : Any> addType(layoutId: Int, noinline bind: (BaseViewHolder, E) -> Unit) =
        addType(E::class.javaObjectType, layoutId, bind)

    private fun binderOf(item: Any?): Binder {
        val queue = ArrayDeque<Class<*>>()
        item?.javaClass?.let(queue::add)
        while (queue.isNotEmpty()) {
            val type = queue.removeFirst()
            binders[type.name]?.let { return it }
            type.superclass?.takeIf { it != Any::class.java }?.let(queue::add)
            queue.addAll(type.interfaces)
        }
        return getBinder(Any::class.java.name)
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        val binder = binderOf(data[position])
        return viewTypes.indexOfFirst { it === binder }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(viewTypes[viewType].layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        viewTypes[holder.itemViewType].bind(holder, data[position])

    fun setNewData(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun clear() = setNewData(null)

    fun add(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addAll(list: Collection<T>, index: Int = data.size) {
        data.addAll(index, list)
        notifyItemRangeInserted(index, list.size)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun update(position: Int, item: T) {
        data[position] = item
        notifyItemChanged(position)
    }
}
