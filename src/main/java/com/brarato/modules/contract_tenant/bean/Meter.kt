package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * A water, electricity or gas meter of the house or room, with its reading at hand-over
 * ([feeMeter], null while none is entered). The flags come from the server as 0 or 1.
 */
class Meter(
    var meterId: Int = 0,
    var typeId: Int = 0,
    var meterTypeName: String = "",
    var desc: String? = null,
    var feeMeter: Float? = null,
    var commonArea: Int = 0,
    var smart: Int = 0,
    var prePay: Int = 0
) : Serializable {
    /** A meter of the common area rather than of the room. */
    val isCommon: Boolean get() = commonArea == 1

    /** A smart meter, whose reading can be pulled from the device. */
    val isSmart: Boolean get() = smart == 1

    /** A prepaid meter; its reading is optional at hand-over. */
    val isPrePay: Boolean get() = prePay == 1
}
