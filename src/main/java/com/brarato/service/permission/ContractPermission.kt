package com.brarato.service.permission

import com.brarato.common.UserManager

/**
 * The permission codes of contracts and their bills. Tenant codes start with FM and owner codes
 * with FL, as in UserManager's preferences.
 */
object ContractPermission {
    /** 新增租客合同 */
    fun hasCreateTenantPermission(): Boolean = UserManager.hasPermission("FMCONINFO_A")

    /** 新增预订 */
    fun hasBookPermission(): Boolean = UserManager.hasPermission("FMBOOK_A")

    /**
     * The settlement choices the user may take for a bill of [billType] (1 tenant, else owner):
     * 1 pays now, 2 books the payment. The first one is the default; empty when neither is allowed.
     */
    fun payNowOrBookPayPermission(billType: Int): List<Int> {
        val side = if (billType == 1) "FM" else "FL"
        val list = mutableListOf<Int>()
        if (UserManager.hasPermission("BILL${side}_FK")) list.add(1)
        if (UserManager.hasPermission("BILL${side}_YY")) list.add(2)
        return list
    }
}
