/*
 * Shows the images passed in the "images" extra as an editable grid whose last cell adds more, up
 * to the "maxImageSize" extra (6 if absent). The adapter's data is every media item followed by
 * one plain marker item, so the item count minus one is the image count, and new images are
 * inserted just before the marker. Cells can be removed, dragged through the move helper, or
 * previewed, and edits made in the preview are written back by index. Confirm returns the media
 * items, in their current grid order, under "images" with RESULT_OK.
 */
package com.brarato.ui.activity.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yfbx.adapter.XAdapter
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.ext.attachMoveHelper
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.modules.house.detail.view.ImgSrcPop
import com.brarato.utils.MediaUtil

import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

class ImagePreviewActivity : BaseActivity() {

    private val titleText: String? by lazy { intent.getString("title") }
    private val maxImageSize by lazy { intent.getInt("maxImageSize", 6) }
    internal val images = arrayListOf<FaradayMedia>()
    /**
     * The setup runs on first access, which in onCreate comes after the extras are copied into
     * images, so the grid starts with them.
     */
    private val adapter by lazy { XAdapter().also(AdapterSetup()) }

    override fun buildView(): Int = R.layout.activity_preview_image_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleTxt).text = titleText
        intent.getParcelableArrayListExtra<FaradayMedia>("images")?.let { images.addAll(it) }
        findViewById<TextView>(R.id.cancelBtn).onClick { onBackPressed() }
        findViewById<TextView>(R.id.confirmBtn).onClick { onConfirm() }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).attachMoveHelper(adapter, adapter.data)
    }

    /**
     * Registers two cell types and seeds the data: media items first, then the add marker, which
     * must stay last for the size and insert index that addImage relies on.
     */
    private inner class AdapterSetup : (XAdapter) -> Unit {
        override fun invoke(adapter: XAdapter) {

            adapter.addType<FaradayMedia>(R.layout.gv_filter_image) { helper, item ->
                val removeBtn = helper.itemView.findViewById<ImageView>(R.id.removeBtn)
                removeBtn.setVisible(true)
                removeBtn.setOnClickListener {
                    adapter.remove(helper.adapterPosition)
                    adapter.notifyDataSetChanged()
                }
                helper.itemView.findViewById<ImageView>(R.id.imageView).apply {
                    item.loadTo(findViewById<ImageView>(R.id.imageView))
                    onClick {
                        previewImage(helper.adapterPosition)
                    }
                }
            }
            adapter.addAll(images)

            // The trailing plain item acts as the "add image" button
            adapter.addType<Any>(R.layout.gv_filter_image) { helper, _ ->
                helper.itemView.findViewById<ImageView>(R.id.removeBtn).setVisible(false)
                helper.itemView.findViewById<ImageView>(R.id.imageView)
                        .setImageResource(R.drawable.addimg_1x)
                helper.itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener {
                    addImage()
                }
            }
            adapter.add(Any())
        }
    }

    internal fun addImage() {
        // Item count minus the trailing add button
        val currentImageSize = adapter.itemCount - 1
        if (currentImageSize >= maxImageSize) {
            showError("最多添加${maxImageSize}张照片")
            return
        }
        ImgSrcPop(context).show { src ->
            MediaUtil.getImage(this, maxImageSize - currentImageSize, src, AddImagePathsCallback(currentImageSize))
        }
    }

    internal fun previewImage(position: Int) {
        // Only media items are passed, and since the marker is last, a media cell's adapter
        // position is also its index in this list.
        val images = adapter.data.filterIsInstance<FaradayMedia>()
        if (images.isEmpty()) return
        MediaChannel.previewImage(this, images, position) { index, media ->
            adapter.update(index, media)
            adapter.notifyDataSetChanged()
        }
    }

    private fun onConfirm() {
        val images = adapter.data.filterIsInstance<FaradayMedia>()
        val data = Intent()
        data.putExtra("images", ArrayList(images))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * size is the image count when picking began; new local images are inserted at that index,
     * which keeps them ahead of the add marker.
     */
    private inner class AddImagePathsCallback(private val size: Int) : (List<String>) -> Unit {

        override fun invoke(pathList: List<String>) {
            adapter.addAll(pathList.map { FaradayMedia.Image.local(null, it) }, size)
        }
    }
}
