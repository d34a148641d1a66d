/*
 * Wraps either one media item or the add-button placeholder as a multi-type list entry; the two
 * factories decide which, and itemType maps them to 1 or 2 for the adapter.
 */
package com.brarato.ui.activity.imagepicker

import com.chad.library.adapter.base.entity.MultiItemEntity

import faraday.utils.FaradayMedia

class ImagePreviewModel private constructor(
        private val image: FaradayMedia?,
        private val isAddItem: Boolean
) : MultiItemEntity {

    private var needShowCheckView: Boolean = false
    private var isSelected: Boolean = false

    /**
     * Chosen only by isAddItem, so an adder entry reports 2 even though its image is null.
     */
    override val itemType: Int
        get() = if (isAddItem) ITEM_TYPE_BTN_ADD else ITEM_TYPE_IMAGE

    companion object {

        const val ITEM_TYPE_IMAGE = 1
        const val ITEM_TYPE_BTN_ADD = 2

        fun modelWithImage(image: FaradayMedia): ImagePreviewModel {
            return ImagePreviewModel(image, false)
        }

        fun adderModel(): ImagePreviewModel {
            return ImagePreviewModel(null, true)
        }
    }
}
