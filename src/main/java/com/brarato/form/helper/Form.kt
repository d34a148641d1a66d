package com.brarato.form.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.adapter.FormDecoration
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A form shown in [recyclerView]: one row per [Element] that is not hidden, each inflated from the
 * element's layout and bound by its convert. It checks the elements' rules ([isValidForm]) and
 * collects their values for the server ([getValues]).
 */
open class Form(val context: Context, val recyclerView: RecyclerView) :
    RecyclerView.Adapter<BaseViewHolder>(), Iterable<Element<*>> {

    /** Every element, hidden ones included, in order. */
    private val elements = mutableListOf<Element<*>>()

    /** The elements shown, one a row. */
    private val shown = mutableListOf<Element<*>>()

    private val handler = Handler(Looper.getMainLooper())

    init {
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        val decorated = (0 until recyclerView.itemDecorationCount).any { recyclerView.getItemDecorationAt(it) is FormDecoration }
        if (!decorated) recyclerView.addItemDecoration(FormDecoration())
        recyclerView.adapter = this
    }

    override fun iterator(): Iterator<Element<*>> = elements.toList().iterator()

    /** Shows [list] in place of all the elements so far. */
    fun replaceElements(list: List<Element<*>>) {
        elements.forEach { if (it !in list) it.form = null }
        elements.clear()
        list.forEach { attach(it) }
        elements.addAll(list)
        refreshShown()
    }

    /** Inserts [element] before the row now shown at [position] (at the end past the last row). */
    fun insertElement(position: Int, element: Element<*>) {
        attach(element)
        val index = if (position in shown.indices) elements.indexOf(shown[position]) else elements.size
        elements.add(index, element)
        refreshShown()
    }

    fun deleteFormElement(element: Element<*>?) {
        if (element == null || !elements.remove(element)) return
        element.onDestroy()
        element.form = null
        refreshShown()
    }

    fun getElementByTag(tag: String?): Element<*>? = elements.firstOrNull { it.tag == tag }

    /** The row of the element with [tag], or -1 when it is not shown. */
    fun elementPosition(tag: String?): Int = shown.indexOfFirst { it.tag == tag }

    /** The element shown at [position]. */
    fun getElement(position: Int): Element<*>? = shown.getOrNull(position)

    /**
     * The values for the server: each element's tag and value, or the map it gives instead.
     * Entries whose value is null are left out; so are hidden elements unless [includeHidden]
     * (a hidden field can still carry a value, such as an id picked along with another choice).
     */
    fun getValues(includeHidden: Boolean): HashMap<String, Any> {
        clearFocus()
        val values = HashMap<String, Any>()
        for (element in elements) {
            if (element.isHidden && !includeHidden) continue
            element.getServerValue()?.forEach { (key, value) ->
                if (key != null && value != null) values[key] = value
            }
        }
        return values
    }

    /** The messages of the shown elements whose values break one of their rules; empty when all pass. */
    fun isValidForm(): List<String> {
        clearFocus()
        return shown.mapNotNull { it.checkRules() }
    }

    /** Takes the focus off every input so what was typed is stored. */
    fun clearFocus() {
        elements.forEach { it.clearFocus() }
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        elements.forEach { it.onDestroy() }
    }

    /** Works out again which elements are hidden, and shows or removes their rows. */
    fun refreshShown() {
        val now = elements.filter { !it.computeHidden(this) }
        if (now == shown) return
        val old = shown.toList()
        shown.clear()
        shown.addAll(now)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = now.size
            override fun areItemsTheSame(o: Int, n: Int) = old[o] === now[n]
            override fun areContentsTheSame(o: Int, n: Int) = true
        })
        whenIdle { diff.dispatchUpdatesTo(this) }
    }

    /** Rebinds the row of [element], if it is shown. */
    fun notifyElementChanged(element: Element<*>) {
        whenIdle {
            val position = shown.indexOf(element)
            if (position >= 0) notifyItemChanged(position)
        }
    }

    /** Called by an element whose value changed: elements hidden by conditions may show or hide. */
    fun onElementValueChanged(element: Element<*>) {
        if (elements.any { it.condition != null && (it.bindToTags.isEmpty() || element.tag in it.bindToTags) }) {
            refreshShown()
        }
    }

    private fun attach(element: Element<*>) {
        element.form = this
        element.context = context
    }

    /** Runs [action] now, or after the layout when the list is being laid out. */
    private fun whenIdle(action: () -> Unit) {
        if (recyclerView.isComputingLayout) handler.post(action) else action()
    }

    override fun getItemCount() = shown.size

    override fun getItemViewType(position: Int) = shown[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        shown[position].convert(holder)
    }
}
