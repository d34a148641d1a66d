package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * The last known hash of one settings list, used to request only the lists that changed. There is
 * one row per list: saving replaces the row of the same [key], so an old hash cannot make the
 * list look changed for ever.
 */
class SettingHashData : LitePalSupport() {
    var key: String = ""
    var value: String = ""

    override fun save(): Boolean {
        LitePal.deleteAll(SettingHashData::class.java, "key = ? AND id != ?", key, baseObjId.toString())
        return super.save()
    }
}
