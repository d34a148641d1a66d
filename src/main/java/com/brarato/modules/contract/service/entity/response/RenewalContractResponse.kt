package com.brarato.modules.contract.service.entity.response

/** The renewed contract [id]; [fmCheck] 1 when it waits for an administrator's approval. */
data class RenewalContractResponse(var id: Int = 0, var fmCheck: Int = 0)
