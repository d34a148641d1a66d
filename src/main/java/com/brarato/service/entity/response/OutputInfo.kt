package com.brarato.service.entity.response

/** The text read from an identity card by OCR; [birth] is yyyy-MM-dd. */
data class OutputInfo(
    var name: String? = null,
    var num: String? = null,
    var sex: String? = null,
    var birth: String = "",
    var nationality: String? = null,
    var address: String? = null
)
