package com.brarato.modules.contract_tenant.bean

import com.brarato.service.image.ServerImage

/**
 * The tenant of a contract: his own details, the photos of his id card, whether he lives there
 * himself ([checkInType] 1) and the flatmates living with him.
 */
class FlatMateInfo : FmSign() {
    var checkInType: Int = 1
    var fmSignList: MutableList<FmSign>? = null
    var certifsImages: MutableList<ServerImage>? = null
}
