package com.brarato.service.entity.bean

import com.chad.library.adapter.base.entity.SectionEntity

/** A row of the bill preview: a header with its text, or a bill that can be selected. */
class PreviewBillSection : SectionEntity<PreviewBillSection.Item> {

    constructor(header: String) : super(true, header)

    constructor(item: Item) : super(item)

    /** A bill of the preview and whether it is selected. */
    class Item(val bean: PreviewBill, var isSelected: Boolean = false)

    /**
     * A bill the contract will create: [payType] 3 is a deposit, otherwise [payNum] is the
     * installment; dates are yyyy-MM-dd.
     */
    data class PreviewBill(
        var payType: Int = 0,
        var payNum: Int = 0,
        var deadLine: String = "",
        var rentStart: String = "",
        var rentEnd: String = "",
        var leftPayment: Double = 0.0
    )
}
