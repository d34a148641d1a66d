package com.brarato.modules.contract.service.entity.response

import faraday.utils.FaradayMedia
import java.io.Serializable

/**
 * The signer of a contract as the server has it: [idNumType] is the id card type key, [birthday]
 * yyyy-MM-dd, [gender] 0 female and 1 male, [certifsImages] the id card photos as the server
 * stores them (a url or a JSON list).
 */
data class ContractPersonResponse(
    var firstName: String? = null,
    var mobilePhone: String? = null,
    var idNumType: Int = 1,
    var idNum: String? = null,
    var gender: Int? = null,
    var birthday: String? = null,
    var certifsImages: String? = null
) : Serializable {
    /** The id card photos as media. */
    val serverImage: List<FaradayMedia>
        get() = FaradayMedia.fromServer(certifsImages)
}
