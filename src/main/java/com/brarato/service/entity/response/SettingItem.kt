package com.brarato.service.entity.response

/** An item of the handover check list (furniture, appliances, ...). */
data class SettingItem(
    var id: Int = 0,
    var name: String = "",
    var parentId: Int = 0,
    var type: Int = 0,
    var childs: List<SettingItem>? = null
)
