package com.brarato.modules.contract_tenant.adapter

import com.brarato.R
import com.brarato.modules.contract_tenant.bean.FmSign
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The people living in the place, one row each (name and phone); a tap asks to edit that row. */
class MateAdapter : BaseQuickAdapter<FmSign, BaseViewHolder>(R.layout.item_mate, null) {
    private var onModify: ((position: Int, item: FmSign) -> Unit)? = null

    fun setOnModifyListener(onModify: (position: Int, item: FmSign) -> Unit) {
        this.onModify = onModify
    }

    override fun convert(helper: BaseViewHolder, item: FmSign) {
        helper.setText(R.id.nameTxt, item.firstName ?: "")
            .setText(R.id.phoneTxt, item.mobilePhone ?: "")
        helper.itemView.setOnClickListener {
            val position = helper.bindingAdapterPosition
            if (position >= 0) onModify?.invoke(position, data[position])
        }
    }
}
