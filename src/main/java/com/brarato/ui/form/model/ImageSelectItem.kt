package com.brarato.ui.form.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import faraday.utils.FaradayMedia

/** An item of an image picker list: the add button (type 2) or an image (type 1). */
class ImageSelectItem private constructor(val isAddItem: Boolean, private val media: FaradayMedia?) : MultiItemEntity {

    /** The image; only image items have one. */
    val image: FaradayMedia
        get() = media!!

    override val itemType: Int
        get() = if (isAddItem) 2 else 1

    companion object {
        fun itemWithAdd() = ImageSelectItem(true, null)

        fun itemWithImage(image: FaradayMedia) = ImageSelectItem(false, image)
    }
}
