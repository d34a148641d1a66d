package com.brarato.modules.contract_tenant.model

/** What can be bought more of from a contract tip: e-seals or real-name checks; [id] is the Flutter purchase page's type. */
enum class TopUpType(val id: Int) {
    SEAL(1),
    AUTH(2)
}
