package com.brarato.service.entity.litepal

import org.litepal.crud.LitePalSupport

/**
 * The last known hash of one settings list, used to request only the lists that changed.
 */
class SettingHashData : LitePalSupport() {
    var key: String = ""
    var value: String = ""
}
