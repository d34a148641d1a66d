package com.brarato.modules.contract.ui.activity

import com.brarato.ui.base.BaseFragmentActivity

/**
 * 创建业主合同. The house search opens it with "actionType" (ContractActionEnum.ACTION_CREATE),
 * "searchHouse" (the SearchHouseResponse picked, or null) and the owner's "name" and "phone".
 * Only the entry the house search needs: the contract module adds the contract steps.
 */
class OwnerActivity : BaseFragmentActivity()
