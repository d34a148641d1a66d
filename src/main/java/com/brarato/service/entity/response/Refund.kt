package com.brarato.service.entity.response

/** A refund entry of a form: the bill item [typeId] and the [amount] to pay back. */
data class Refund(
    var typeId: Int? = null,
    var typeName: String? = null,
    var amount: Double? = null
) {

    /** The entry as sent to the server, or null while the item or amount is missing. */
    fun server(): Server? {
        val type = typeId ?: return null
        val money = amount ?: return null
        return Server(type, money)
    }

    data class Server(
        var typeId: Int = 0,
        var amount: Double = 0.0
    )
}
