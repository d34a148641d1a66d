/*
 * Sets up the image-editing grid with two row kinds that share one item layout. Each FaradayMedia
 * in the activity's images list becomes a thumbnail that can be deleted or tapped to open a
 * preview. A single trailing Any item, added after the images, acts as the add button. onAdd in
 * the activity counts on this, treating itemCount minus one as the image count and inserting new
 * images at that index.
 */
package com.brarato.modules.contract.ui.activity.detail

import com.yfbx.adapter.XAdapter
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.ext.setOnSafeClick
import com.brarato.ext.setVisible
import faraday.utils.FaradayMedia
import kotlinx.android.synthetic.main.item_simple_image_edit.view.*

internal class AdapterSetup(private val activity: EditContractImgActivity) : Function1<XAdapter, Unit> {
    override fun invoke(adapter: XAdapter) {
        val list = activity.images
        adapter.addType<FaradayMedia>(R.layout.item_simple_image_edit) { helper, item ->
            val imgDelete = helper.itemView.imgDelete
            val imgView = helper.itemView.img
            helper.itemView.setBackgroundResource(R.drawable.corner_2_stroke_gary_solid_background)
            imgDelete.setVisible(true)
            // The position is read from adapterPosition at click time rather than captured at
            // bind, so it stays correct after earlier rows are removed or moved.
            imgDelete.setOnSafeClick { adapter.remove(helper.adapterPosition) }
            imgView.setCorner(2f)
            item.loadTo(imgView)
            imgView.setOnClickListener {
                activity.showImagePage(helper.adapterPosition)
            }
        }
        adapter.addAll(list)
        adapter.addType<Any>(R.layout.item_simple_image_edit) { helper, _ ->
            helper.itemView.setBackgroundResource(R.drawable.corner_2_solid_background)
            val imgDelete = helper.itemView.imgDelete
            imgDelete.setVisible(false)
            val imgView = helper.itemView.img
            imgView.setCorner(2f)
            imgView.setImageResource(R.drawable.ic_img_add)
            imgView.setOnClickListener { activity.onAdd() }
        }
        // This placeholder is a plain Any, so filterIsInstance<FaradayMedia> in the activity skips
        // it.
        adapter.add(Any())
    }

}
