// stand-in for BaseRecyclerViewAdapterHelper 2.x, written from the callers
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

/**
 * Adapter over [data] that inflates [layoutResId] per row and hands each row to [convert].
 * Holders are created as the class given for [K] (found by reflection, through its (View)
 * constructor), or as a plain BaseViewHolder if none is found. Header views added with
 * [addHeaderView] share one row at adapter position 0; listener positions are data positions.
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    @LayoutRes private val layoutResId: Int,
    data: List<T>? = null
) : RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    /** The items; a list passed in that is an ArrayList is used as is, not copied. */
    var data: MutableList<T> = toMutable(data)
        private set

    /** The RecyclerView's context; set once the adapter is attached or creates a holder. */
    protected lateinit var mContext: Context

    /** Row clicks; must be set before the rows' holders are created. */
    @set:JvmName("assignOnItemClickListener")
    var onItemClickListener: OnItemClickListener? = null

    private var onItemChildClickListener: OnItemChildClickListener? = null
    private var headerLayout: LinearLayout? = null
    private var boundRecyclerView: RecyclerView? = null
    private val holderClass: Class<*>? by lazy { findHolderClass() }

    /** Binds [item] to [helper]. */
    protected abstract fun convert(helper: K, item: T)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    /** Sets this adapter on [recyclerView]. */
    fun bindToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = this
    }

    fun setNewData(data: List<T>?) {
        this.data = toMutable(data)
        notifyDataSetChanged()
    }

    fun replaceData(data: Collection<T>) {
        if (data !== this.data) {
            this.data.clear()
            this.data.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun addData(item: T) {
        data.add(item)
        notifyItemInserted(headerLayoutCount + data.size - 1)
    }

    fun addData(position: Int, item: T) {
        data.add(position, item)
        notifyItemInserted(headerLayoutCount + position)
    }

    fun setData(index: Int, item: T) {
        data[index] = item
        notifyItemChanged(headerLayoutCount + index)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(headerLayoutCount + position)
        notifyItemRangeChanged(headerLayoutCount + position, data.size - position)
    }

    /** Adds [header] to the header row (created on first use); returns its index in that row. */
    fun addHeaderView(header: View): Int {
        val layout = headerLayout ?: LinearLayout(header.context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            headerLayout = it
        }
        layout.addView(header)
        if (layout.childCount == 1) notifyItemInserted(0)
        return layout.childCount - 1
    }

    /** 1 while there is a header row, else 0. */
    val headerLayoutCount: Int
        get() = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0

    /** The view [viewId] in the row showing data position [position], if that row is laid out. */
    fun getViewByPosition(position: Int, @IdRes viewId: Int): View? {
        val holder = boundRecyclerView?.findViewHolderForAdapterPosition(position + headerLayoutCount)
        return (holder as? BaseViewHolder)?.getView<View?>(viewId)
    }

    override fun getItemCount(): Int = headerLayoutCount + data.size

    override fun getItemViewType(position: Int): Int =
        if (position < headerLayoutCount) HEADER_VIEW else getDefItemViewType(position - headerLayoutCount)

    /** View type of the item at data position [position]. */
    protected open fun getDefItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        if (viewType == HEADER_VIEW) {
            val layout = headerLayout!!
            (layout.parent as? ViewGroup)?.removeView(layout)
            return createBaseViewHolder(layout)
        }
        val holder = onCreateDefViewHolder(parent, viewType)
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(this, v, position - headerLayoutCount)
                }
            }
        }
        return holder
    }

    /** Creates the holder for an item row of [viewType]. */
    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): K =
        createBaseViewHolder(parent, layoutResId)

    protected fun createBaseViewHolder(parent: ViewGroup, @LayoutRes layoutResId: Int): K =
        createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    /** Wraps [view] in a holder of class K (see the class comment). */
    @Suppress("UNCHECKED_CAST")
    protected fun createBaseViewHolder(view: View): K {
        val cls = holderClass
        val holder = if (cls == null) BaseViewHolder(view) else try {
            if (cls.isMemberClass && !Modifier.isStatic(cls.modifiers)) {
                val constructor = cls.getDeclaredConstructor(cls.enclosingClass, View::class.java)
                constructor.isAccessible = true
                constructor.newInstance(this, view) as BaseViewHolder
            } else {
                val constructor = cls.getDeclaredConstructor(View::class.java)
                constructor.isAccessible = true
                constructor.newInstance(view) as BaseViewHolder
            }
        } catch (e: Exception) {
            BaseViewHolder(view)
        }
        holder.quickAdapter = this
        return holder as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType != HEADER_VIEW) convert(holder, data[position - headerLayoutCount])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        boundRecyclerView = recyclerView
        mContext = recyclerView.context
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (boundRecyclerView === recyclerView) boundRecyclerView = null
    }

    internal fun dispatchChildClick(view: View, holder: BaseViewHolder) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            onItemChildClickListener?.onItemChildClick(this, view, position - headerLayoutCount)
        }
    }

    /** The first BaseViewHolder subclass among the type arguments of this class's superclasses. */
    private fun findHolderClass(): Class<*>? {
        var c: Class<*>? = javaClass
        while (c != null && c != BaseQuickAdapter::class.java) {
            val type = c.genericSuperclass
            if (type is ParameterizedType) {
                for (arg in type.actualTypeArguments) {
                    val raw = when (arg) {
                        is Class<*> -> arg
                        is ParameterizedType -> arg.rawType as? Class<*>
                        else -> null
                    }
                    if (raw != null && BaseViewHolder::class.java.isAssignableFrom(raw)) return raw
                }
            }
            c = c.superclass
        }
        return null
    }

    private companion object {
        const val HEADER_VIEW = 0x10000111

        fun <T> toMutable(list: List<T>?): MutableList<T> {
            @Suppress("UNCHECKED_CAST")
            return if (list is ArrayList<*>) list as MutableList<T> else ArrayList(list ?: emptyList())
        }
    }
}
