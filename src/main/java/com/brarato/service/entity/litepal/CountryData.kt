package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class CountryData(
    val key: Int,
    val name: String
) : LitePalSupport() {

    /**
     * Builds a row from a settings entry, whose key arrives as text; a non-numeric key becomes 0.
     */
    constructor(key: String, name: String) : this(key.toIntOrNull() ?: 0, name)

    override fun toString(): String {
        return name
    }

    companion object {
        fun findAllSort(): List<CountryData> {
            return LitePal.findAll(CountryData::class.java).apply {
                if (size > 1) sortBy { it.key }
            }
        }

        fun findByKey(key: Int?): CountryData? {
            return LitePal.where("key = ?", key.toString()).findFirst(
                CountryData::class.java)
        }
    }
}
