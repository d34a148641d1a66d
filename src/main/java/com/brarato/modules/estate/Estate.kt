package com.brarato.modules.estate

import java.io.Serializable

/** An estate (小区) the user manages. */
data class Estate(
    var id: Int = 0,
    var name: String = ""
) : Serializable {
    override fun toString(): String = name
}
