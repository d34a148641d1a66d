/*
 * Serializable persisted key-name pair shown by its name alone, with lookups for all rows sorted
 * by key or one row by key.
 */
package com.brarato.service.entity.litepal

import java.io.Serializable
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class IdCardTypeData(
  val key: Int,
  val name: String
) : LitePalSupport(), Serializable {

  override fun toString(): String {
    return name
  }

  companion object {

    fun findAllSort(): List<IdCardTypeData> {
      return LitePal.findAll(IdCardTypeData::class.java).apply {
        // Sorts in place in ascending order, e.g. keys 3,1,2 become 1,2,3.
        if (size > 1) {
          sortBy { it.key }
        }
      }
    }

    fun findByKey(key: Int): IdCardTypeData? {
      return LitePal.where("key = ?", key.toString()).findFirst(
          IdCardTypeData::class.java)
    }
  }
}
