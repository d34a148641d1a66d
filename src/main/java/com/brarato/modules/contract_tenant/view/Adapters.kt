package com.brarato.modules.contract_tenant.view

import com.brarato.R
import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.BaseViewHolder
import com.yfbx.adapter.adapter

/** A list of text rows (element_simple_text), bound by [bind]. */
internal fun <T> createAdapter(bind: (BaseViewHolder, T) -> Unit): BaseAdapter<T> =
    adapter(R.layout.element_simple_text, bind)
