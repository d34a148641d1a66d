package com.brarato.modules.delivery.bean

import com.brarato.modules.contract_tenant.bean.Meter

/** The meters of a house or room: its own in [data], the common area's in [otherData]. */
class MeterListResponse(
    var data: List<Meter> = listOf(),
    var otherData: List<Meter> = listOf()
)

/** One reading a smart meter reported. */
class MeterReadLog(var readScale: Float? = null, var readTime: String? = null)
