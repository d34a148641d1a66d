/*
 * Persisted key-name pair exposed through CheckModule, mapping key to ID and name to description,
 * with a mutable selection flag.
 */
package com.brarato.service.entity.litepal

import com.brarato.form.model.helpers.CheckModule
import org.litepal.crud.LitePalSupport

data class HouseStateData(
  val key: Int,
  val name: String
) : LitePalSupport(), CheckModule {

  /**
   * Outside the constructor, so it has no part in data-class equality or copying.
   */
  private var isChecked: Boolean = false

  override fun getID(): Int {
    return key
  }

  override fun getDescribe(): String {
    return name
  }

  override fun setChecked(isChecked: Boolean) {
    this.isChecked = isChecked
  }

  override fun isChecked(): Boolean {
    return isChecked
  }
}
