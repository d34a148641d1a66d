package com.brarato.modules.contract_tenant.bean

/** A contract template the tenant contract can be shown with. */
class ContractPreviewModel(var id: Int = 0, var name: String = "") {
    override fun toString() = name
}
