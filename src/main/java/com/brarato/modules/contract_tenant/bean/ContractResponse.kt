package com.brarato.modules.contract_tenant.bean

/** The answer to a saved tenant contract. */
class ContractResponse(var contractResModel: ContractResModel = ContractResModel())

/**
 * The saved contract [contractId]; [fmCheck] (online) or [fmPaperCheckFlag] (on paper) is 1 when
 * an administrator must still approve it.
 */
class ContractResModel(var contractId: Int = 0, var fmCheck: Int = 0, var fmPaperCheckFlag: Int = 0)
