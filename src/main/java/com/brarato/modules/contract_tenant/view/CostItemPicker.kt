package com.brarato.modules.contract_tenant.view

import android.content.Context
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.service.entity.response.PreferencesResponse

/**
 * Picks a fee: first its bill item, then how it is paid among [cycles]. Given an [item], the
 * pickers start on its choices and the item itself is changed and handed back; otherwise a new one.
 */
class CostItemPicker(
    private val context: Context,
    private val cycles: List<PreferencesResponse.CycleListBean>,
    private val item: CostItem? = null
) {

    fun show(onPicked: (CostItem) -> Unit) {
        val types = UserManager.billList()
        SinglePicker(context, types)
            .setSelection(types.indexOfFirst { it.id == item?.typeId })
            .show { _, type ->
                SinglePicker(context, cycles)
                    .setSelection(cycles.indexOfFirst { it.id == item?.cycleId })
                    .show { _, cycle ->
                        val picked = item ?: CostItem()
                        picked.typeId = type.id
                        picked.typeName = type.description
                        picked.cycleId = cycle.id
                        picked.cycleName = cycle.description
                        onPicked(picked)
                    }
            }
    }
}
