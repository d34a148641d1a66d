package com.brarato.modules.contract_tenant.bean

/** The asking prices of a house or room: the monthly rent and the deposit, when set. */
class PriceResponse(var rentPrice: Float? = null, var depositPrice: Float? = null)
