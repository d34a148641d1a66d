/*
 * Wraps the ContractMeterSheet found under contractDetailResModel.
 */
package com.brarato.modules.delivery.bean

data class ContractDelivery(
        val contractDetailResModel:ContractMeterSheet
)
