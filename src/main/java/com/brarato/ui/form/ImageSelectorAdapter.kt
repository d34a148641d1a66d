/*
 * An adapter with two view types for an image selector: type 2 inflates the add-button layout and
 * type 1 the image layout. convert binds only image items, giving them rounded corners and loading
 * their media.
 */
package com.brarato.ui.form

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.ui.form.model.ImageSelectItem

class ImageSelectorAdapter
    : BaseMultiItemQuickAdapter<ImageSelectItem, BaseViewHolder>(mutableListOf()) {

    init {
        // 2: add button, 1: image
        addItemType(2, R.layout.element_item_select_add)
        addItemType(1, R.layout.elelment_item_select_image)
    }

    override fun convert(helper: BaseViewHolder, item: ImageSelectItem) {
        // Add items need no binding beyond their inflated layout.
        if (!item.isAddItem) {
            val imageView = helper.getView<ImageView>(com.brarato.hangzhu1.R.id.preview_image)
            imageView.setCorner(2f)
            item.image.loadTo(imageView)
        }
    }
}
