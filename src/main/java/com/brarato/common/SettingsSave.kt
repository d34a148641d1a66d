package com.brarato.common

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * Saves the LitePal rows of [list] in one transaction, as Settings does for each table; other
 * elements are skipped.
 */
fun Settings.saveSQL(list: List<*>) {
    LitePal.saveAll(list.filterIsInstance<LitePalSupport>())
}
