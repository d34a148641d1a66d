/*
 * Holds a person's identity-document data for a form and converts it to and from server maps.
 * Constructors build it from a raw map or from response types, and setIdData resolves the numeric
 * document type. setAuth refreshes the data from a flatmate response and records whether
 * authBinding is 1. toServer writes only non-null fields. For document type key 1 it derives
 * gender and birthday from an 18-character number instead of sending the stored fields.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.StringUtils
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.FormValue
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.EditFlatmate
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.service.entity.litepal.IdCardTypeData

import faraday.utils.FaradayMedia

import java.io.Serializable
import java.util.Date

class CredentialValue : FormValue, Serializable {
    var idcardTypeData: IdCardTypeData? = null
    var idNum: String? = null
    var certifsImages: List<FaradayMedia>? = null
    var gender: Int? = null
    var birthday: Date? = null
    var isAuth: Boolean = false

    /**
     * True only when type, number, birthday, images and gender are all unset; an empty image list
     * counts as unset, and isAuth is ignored.
     */
    val isNull: Boolean
        get() = (idcardTypeData == null && EmptyUtils.isEmpty(idNum) && birthday == null
                && (certifsImages == null || certifsImages!!.isEmpty())
                && gender == null)


    constructor() {}

    constructor(idNum: String?, birthday: Date?, certifsImages: List<FaradayMedia>?, gender: Int?) {
        this.idNum = idNum
        this.birthday = birthday
        this.certifsImages = certifsImages
        this.gender = gender
    }

    /**
     * Each key that is present must hold the expected runtime type, or the cast throws
     * ClassCastException. Images are the exception: they become null unless every element is a
     * FaradayMedia.
     */
    constructor(serverValue: Map<String, Any>?) {
        if (serverValue != null) {
            serverValue["idNumType"]?.let {
                idcardTypeData = it as IdCardTypeData
            }
            serverValue["idNum"]?.let {
                idNum = it as String
            }
            serverValue["birthday"]?.let {
                birthday = (it as String).toDate()
            }
            serverValue["certifsImages"]?.let { images ->
                // only accepted when every element is a FaradayMedia
                certifsImages = if (images is List<*> && images.all { it is FaradayMedia }) {
                    @Suppress("UNCHECKED_CAST")
                    images as List<FaradayMedia>
                } else null
            }
            serverValue["gender"]?.let {
                gender = it as Int
            }
        }
    }

    /**
     * Birthday is passed as null here and is parsed afterwards only when the response has one.
     */
    constructor(p: ContractPersonResponse) : this(p.idNum, null, p.serverImage, p.gender) {
        setIdData(p.idNumType)
        p.birthday?.run {
            birthday = this.toDate()
        }
    }

    constructor(p: EditFlatmate) : this(p.idNum, null, null, p.gender) {
        // Each server image may expand to several media items, and all of them are flattened into
        // one list.
        certifsImages = p.certifsImages?.flatMap {
            FaradayMedia.fromServer(it.url)
        }

        setIdData(p.idNumType)
        birthday = p.birthday.toDate()
    }

    /**
     * Gender, images and isAuth stay unset; only non-null response fields are copied, and a blank
     * birthday string is ignored.
     */
    constructor(p: FlatmateResponse) {
        p.idNumType?.run(::setIdData)
        p.birthday?.takeIf(EmptyUtils::isNotEmpty)?.run {
            birthday = this.toDate()
        }
        p.idNum?.run { idNum = this }
    }

    /**
     * Unlike the constructor, this overwrites birthday, gender and number even with null. isAuth
     * is true only when authBinding equals 1; null or any other value gives false.
     */
    fun setAuth(flatmate: FlatmateResponse) {
        birthday = flatmate.birthday?.toDate()
        gender = flatmate.gender
        idNum = flatmate.idNum
        isAuth = flatmate.authBinding?.let {
            it == 1
        } ?: false
        flatmate.idNumType?.run(::setIdData)
    }

    private fun setIdData(idNumType: Int) {
        idcardTypeData = IdCardTypeData.findByKey(idNumType)
    }

    override fun toServer(): HashMap<String, Any> {

        return HashMap<String, Any>().apply {
            idcardTypeData?.run {
                this@apply["idNumType"] = key
            }
            idNum?.run {
                this@apply["idNum"] = this
            }
            certifsImages?.run {
                this@apply["certifsImages"] = this
            }
            // For key 1 the stored gender and birthday are never sent, and a number of any other
            // length sends neither field.
            if (idcardTypeData?.key == 1) {
                // 18-digit ID card: gender and birthday are derived from the number
                idNum?.takeIf {
                    it != null && it.length == 18
                }?.run {
                    val birAgeSex = StringUtils.getBirAgeSex(idNum)
                    // A sexCode of F maps to 0; anything else, including a missing code, maps to
                    // 1. For example, a parsed sexCode of M sends gender 1.
                    this@apply["gender"] = if (birAgeSex["sexCode"] == "F") 0 else 1
                    // A missing parsed birthday is sent as an empty string instead of being
                    // omitted.
                    this@apply["birthday"] = birAgeSex["birthday"] ?: ""
                }
            } else {
                gender?.run {
                    this@apply["gender"] = this
                }
                birthday?.run {
                    this@apply["birthday"] = this.format()
                }
            }

        }
    }
}
