/*
 * Describes one building style; images is declared outside the constructor, so equals, hashCode,
 * copy and toString ignore it.
 */
package com.brarato.ui.form.model

import faraday.utils.FaradayMedia

data class BuildingStyle(
    var name: String?,
    var space: Float?,
    var preImages: List<FaradayMedia>?
) {
    var images: List<Map<String, Any?>>? = null
}
