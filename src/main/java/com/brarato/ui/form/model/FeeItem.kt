package com.brarato.ui.form.model

import com.brarato.service.entity.litepal.IdentifiableModel
import java.io.Serializable

/** A fee or deposit of a kind ([type]) and its [price]; [index] keeps the order of the rows. */
data class FeeItem(var index: Int, var type: IdentifiableModel, var price: Float?) : Serializable {

    /** The fee as the server stores it: the kind by its id. */
    fun server() = Server(index, type.id, price)

    data class Server(
        var index: Int = 0,
        var type: Int? = null,
        var price: Float? = null,
        /** 1 for the owner's deposits, 2 for the tenant's. */
        var depositType: Int? = null
    ) : Serializable
}
