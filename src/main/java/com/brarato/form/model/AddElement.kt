package com.brarato.form.model

import android.widget.TextView
import com.brarato.base.cache.ThemeCache
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/**
 * An "add" row: each tap puts a new element made by the [Adder] just before it (after the ones
 * added so far), then calls the onClick listener. The elements right before it that are [Child]
 * rows (added here, or inserted at its position) make its value, sent under its tag as a list.
 */
class AddElement<T> private constructor(
    tag: String?,
    private val adder: Adder<T>,
    private val pre: Pre<T>?
) : Element<List<T>>(tag) {

    /** Makes the element for the [index]th row added. */
    fun interface Adder<T> {
        fun create(index: Int): Element<T>
    }

    /** Prepares each new element before it is put in the form. */
    fun interface Pre<T> {
        fun apply(element: Element<T>): Element<T>
    }

    /** An element that belongs to the add row after it, rather than sending its own value. */
    interface Child {
        /** What the add row sends for this element. */
        fun toServerItem(): Any?
    }

    private var index = 0

    /** The text of the row. */
    private var text: String = "添加"

    init {
        layoutId = R.layout.form_add_element
        decoration = false
    }

    fun setText(text: String): AddElement<T> {
        this.text = text
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val addTxt = helper.getView<TextView>(R.id.elementAdd)
        addTxt.text = if (title.isNullOrEmpty()) "+ $text" else "+ $text$title"
        addTxt.setTextColor(ThemeCache.primary)
        helper.itemView.setOnClickListener {
            if (isDisabled()) return@setOnClickListener
            add()
            performClick()
        }
    }

    /** Puts a new element made by the adder before this row. */
    fun add() {
        val form = form ?: return
        var element = adder.create(index++)
        pre?.let { element = it.apply(element) }
        val position = form.elementPosition(tag)
        form.insertElement(if (position < 0) form.itemCount else position, element)
    }

    /** The [Child] elements right before this one in the form. */
    fun children(): List<Element<*>> {
        val all = form?.toList() ?: return emptyList()
        val end = all.indexOf(this)
        var start = end
        while (start > 0 && all[start - 1] is Child) start--
        return if (end < 0) emptyList() else all.subList(start, end).filter { !it.isHidden }
    }

    override fun getValue(): List<T>? {
        @Suppress("UNCHECKED_CAST")
        return children().mapNotNull { it.value as T? }
    }

    override fun getServerValue(): Map<out String?, Any?>? {
        valueToServer?.let { return it(this) }
        return mapOf(tag to children().mapNotNull { (it as Child).toServerItem() })
    }

    companion object {
        @JvmStatic
        fun <T> createElement(tag: String?, adder: Adder<T>, pre: Pre<T>?) = AddElement(tag, adder, pre)
    }
}
