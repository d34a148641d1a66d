package com.brarato.modules.contract.service.entity.response

/** A key and its value; a contract preview gives the page's address as [v]. */
data class KVResponse(var k: String? = null, var v: String? = null)
