/*
 * Builds a header row from a caller-given layout id and item type, with decoration turned off.
 * Each bind runs the base binding first. It then hands the holder and this header to the attached
 * HeaderConfig; with no config set, only the base binding runs.
 */
package com.brarato.form.model

import com.brarato.form.model.helpers.HeaderConfig
import com.chad.library.adapter.base.BaseViewHolder

/** A row with a layout of its own, filled by its [HeaderConfig]; [itemType] tells headers apart. */
class Header<T> private constructor(tag: String?, val itemType: Int, layoutId: Int) : Element<T>(tag) {

    private var config: HeaderConfig? = null

    init {
        this.layoutId = layoutId
        decoration = false
    }

    fun setConfig(config: HeaderConfig): Header<T> {
        this.config = config
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // The cast only changes the generic type, which operate needs as Header<Any>. Erasure
        // keeps it from failing at runtime.
        @Suppress("UNCHECKED_CAST")
        config?.operate(helper, this as Header<Any>)
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?, itemType: Int, layoutId: Int): Header<Any> = Header(tag, itemType, layoutId)
    }
}
