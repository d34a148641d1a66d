/*
 * Serializable persisted key-name pair with lookups returning all rows ordered by key or the first
 * row matching a key.
 */
package com.brarato.service.entity.litepal

import java.io.Serializable
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

data class JobData(
  val key: Int,
  val name: String
) : LitePalSupport(), Serializable {

  companion object {

    fun findAllSort(): List<JobData> {
      return LitePal.findAll(JobData::class.java).apply {
        if (size > 1) sortBy { it.key }
      }
    }

    /**
     * A null key is passed as the text "null".
     */
    fun findByKey(key: Int?): JobData? {
      return LitePal.where("key = ?", key.toString()).findFirst(
          JobData::class.java)
    }
  }
}
