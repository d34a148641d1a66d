/*
 * Key-name pair persisted as a row through LitePal's model support.
 */
package com.brarato.service.entity.litepal

import org.litepal.crud.LitePalSupport

data class FlatmateTypeData(
        val key: Int,
        val name: String
) : LitePalSupport()
