/*
 * Persisted key-name pair whose companion loads every row in ascending key order or finds the
 * first row with a given key.
 */
package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class LivingCostTypeData(
    val key: Int,
    val name: String
) : LitePalSupport() {

  companion object {
    fun findAllSort(): List<LivingCostTypeData> {
      return LitePal.findAll(LivingCostTypeData::class.java).apply {
        if (size > 1) {
          sortBy { it.key }
        }
      }
    }

    /**
     * Binds the key as a string query argument.
     */
    fun findByKey(key: Int): LivingCostTypeData? {
      return LitePal.where("key = ?", key.toString()).findFirst(
          LivingCostTypeData::class.java)
    }
  }
}
