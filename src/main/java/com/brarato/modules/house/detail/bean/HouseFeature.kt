package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * 特色 or 配备 of a house or room: every option the company offers, [checked] on the ones this
 * house has, and [totalName] the names of those joined for display.
 */
class HouseFeature(
    val totalName: String? = null,
    val list: List<FeatureItem>? = null
) : Serializable {
    val checked: List<FeatureItem> get() = list.orEmpty().filter { it.checked }
}

data class FeatureItem(val id: Int = 0, val name: String = "", val checked: Boolean = false) : Serializable {
    override fun toString() = name
}
