package com.brarato.modules.contract_tenant.adapter

import android.widget.ImageView
import com.brarato.R
import com.brarato.ext.setTintColor
import com.brarato.service.entity.litepal.IdentifiableModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The bill items a rent may include, each ticked when its id is in [selected]; a tap adds or
 * removes the id in that same list.
 */
class ContainFeeAdapter(private val selected: MutableList<Int>) :
    BaseQuickAdapter<IdentifiableModel, BaseViewHolder>(R.layout.element_check, null) {

    override fun convert(helper: BaseViewHolder, item: IdentifiableModel) {
        helper.setText(R.id.titleTxt, item.description)
        val img = helper.getView<ImageView>(R.id.img)
        if (item.id in selected) {
            img.setImageResource(R.drawable.ic_check_true)
            img.setTintColor()
        } else {
            img.setImageResource(R.drawable.ic_check_false)
        }
        helper.itemView.setOnClickListener {
            if (!selected.remove(item.id)) selected.add(item.id)
            notifyItemChanged(helper.bindingAdapterPosition)
        }
    }
}
