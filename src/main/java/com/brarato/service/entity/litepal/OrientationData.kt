/*
 * Persisted key-name pair whose string form is only its name, with lookups for all rows sorted by
 * key or one row by key.
 */
package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class OrientationData(
    val key: Int,
    val name: String
) : LitePalSupport() {

  /**
   * Replaces the data-class string form, which would also include key.
   */
  override fun toString(): String {
    return name
  }

  companion object {
    fun findAllSort(): List<OrientationData> {
      return LitePal.findAll(OrientationData::class.java).apply {
        if (size > 1) sortBy { it.key }
      }
    }

    fun findByKey(key: Int?): OrientationData? {
      return LitePal.where("key = ?", key.toString()).findFirst(
          OrientationData::class.java)
    }
  }
}
