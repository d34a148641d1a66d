package com.brarato.service.entity.response

/** The handover check list items of the company. */
data class SettingItemResponse(
    var settingitem: List<SettingItem>? = null
)
