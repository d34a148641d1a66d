package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/** A contract together with its signer, as the contract screens load them. */
data class ContractInfoZipPersonResponse(
    val contractInfoResponse: ContractInfoResponse,
    val contractPersonResponse: ContractPersonResponse
) : Serializable
