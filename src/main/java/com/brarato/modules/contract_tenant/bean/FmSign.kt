package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * A person living in the rented place: a flatmate of the tenant, or (as [FlatMateInfo]) the tenant
 * himself. [idNumType] is the id card type key (1 the resident identity card), [gender] 1 male and
 * 0 female, [birthday] yyyy-MM-dd, [constellation] the key of the star sign, [country] and
 * [occupation] keys of the stored country and job lists. [authBinding] is 1 when the person has
 * passed real-name authentication, which fixes name and id details. [lab] is 1 when the record was
 * kept from the server, whose id details are not parsed again; [mateLab] is 1 when the flatmate
 * has already signed and may no longer be saved from here.
 */
open class FmSign : Serializable {
    var id: Int? = null
    var firstName: String? = null
    var mobilePhone: String? = null
    var idNumType: Int? = 1
    var idNum: String? = null
    var gender: Int? = null
    var country: Int? = null
    var birthday: String? = null
    var constellation: Int? = null
    var occupation: Int? = null
    var company: String? = null
    var hobby: String? = null
    var idNumAddress: String? = null
    var email: String? = null
    var authBinding: Int = 0
    var lab: Int = 0
    var mateLab: Int = 0

    /**
     * Takes the account found by phone: an authenticated one brings its name and id details,
     * which replace what was typed; otherwise only the binding state changes.
     */
    fun setAuthInfo(info: FlatmateResponse) {
        authBinding = info.authBinding ?: 0
        if (authBinding != 1) return
        firstName = info.firstName
        idNumType = info.idNumType ?: idNumType
        idNum = info.idNum
        gender = info.gender
        birthday = info.birthday
    }
}
