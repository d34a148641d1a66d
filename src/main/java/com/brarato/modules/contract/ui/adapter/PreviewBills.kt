package com.brarato.modules.contract.ui.adapter

import com.brarato.service.entity.bean.PreviewBillSection

/** The bills under two headers: the deposits (pay type 3), then the rents in order. */
fun List<PreviewBillSection.PreviewBill>.toSections(): List<PreviewBillSection> {
    val (deposits, rents) = partition { it.payType == 3 }
    val sections = ArrayList<PreviewBillSection>()
    if (deposits.isNotEmpty()) sections.add(PreviewBillSection("押金"))
    deposits.mapTo(sections) { PreviewBillSection(PreviewBillSection.Item(it)) }
    if (rents.isNotEmpty()) sections.add(PreviewBillSection("租金"))
    rents.mapTo(sections) { PreviewBillSection(PreviewBillSection.Item(it)) }
    return sections
}

/** The bills picked in the list. */
fun List<PreviewBillSection>.selectedBills() = filter { !it.isHeader && it.t.isSelected }.map { it.t.bean }
