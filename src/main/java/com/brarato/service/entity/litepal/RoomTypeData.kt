/*
 * Persisted key-name pair with companion queries returning all rows sorted ascending by key or the
 * first row whose key matches.
 */
package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class RoomTypeData(
    val key: Int,
    val name: String
) : LitePalSupport() {

  companion object {
    fun findAllSort(): List<RoomTypeData> {
      return LitePal.findAll(RoomTypeData::class.java).apply {
        // Skipped for empty or single-row results.
        if (size > 1) sortBy { it.key }
      }
    }

    fun findByKey(key: Int?): RoomTypeData? {
      return LitePal.where("key = ?", key.toString()).findFirst(
          RoomTypeData::class.java)
    }
  }
}
