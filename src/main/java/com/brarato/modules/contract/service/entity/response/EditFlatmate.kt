package com.brarato.modules.contract.service.entity.response

/**
 * A flatmate of a contract being edited: [idNumType] is the id card type key, [birthday]
 * yyyy-MM-dd, [gender] 0 female and 1 male.
 */
data class EditFlatmate(
    var firstName: String? = null,
    var mobilePhone: String? = null,
    var idNumType: Int = 1,
    var idNum: String? = null,
    var gender: Int? = null,
    var birthday: String = "",
    var certifsImages: List<Image>? = null
) {
    /** An id card photo at [url]. */
    data class Image(var url: String? = null)
}
