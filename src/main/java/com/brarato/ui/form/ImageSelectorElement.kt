/*
 * A form element whose value is a list of media, shown in a horizontal RecyclerView backed by a
 * lazily built XAdapter. When the element is not disabled, a leading "add" item opens
 * ImagePreviewActivity, and image items open MediaChannel's preview. Edits made in that preview
 * are written back into both the adapter and value. convert sets the title and calls
 * initRecyclerView, which toggles the list and tip and refills the adapter's media from value.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.yfbx.adapter.XAdapter
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia
import java.util.ArrayList

class ImageSelectorElement
constructor(tag: String = "") : Element<List<FaradayMedia>>(tag) {

    // isDisabled is read only once, on first access, so whether the add item exists is fixed from
    // then on.
    private val adapter: XAdapter by lazy {
        XAdapter {
            // leading "add" item, only when editable
            if (!isDisabled) {
                addType<Any>(R.layout.element_item_select_add) { helper, _ ->
                    helper.itemView.setOnClickListener { pickImage() }
                }
                // A single placeholder object, which is always at adapter position 0.
                add(Any())
            }
            addType<FaradayMedia>(R.layout.elelment_item_select_image) { helper, item ->
                helper.itemView.findViewById<ImageView>(R.id.preview_image).run {
                    setCorner(2f)
                    item.loadTo(this)
                    // adapterPosition is read at click time, so it stays correct after items
                    // shift.
                    helper.itemView.setOnClickListener { showBigImage(helper.adapterPosition) }
                }
            }
        }
    }
    private var maxImageSize = 25

    // Returns this for chaining; the limit only reaches the picker as an extra.
    fun setMaxImageSize(maxImageSize: Int): ImageSelectorElement {
        this.maxImageSize = maxImageSize
        return this
    }

    init {
        layoutId = R.layout.element_image_seletor
    }


    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val tvTip = helper.getView<TextView>(R.id.element_tip)
        val recyclerView = helper.getView<RecyclerView>(com.brarato.hangzhu1.R.id.recyclerView)
        helper.setText(R.id.element_title, title)
        initRecyclerView(recyclerView, tvTip)
    }

    private fun initRecyclerView(recyclerView: RecyclerView, tvTip: TextView) {
        // Disabled shows the tip only for a null or empty value; editable always shows the list,
        // because it holds the add item.
        if (isDisabled) {
            if (value == null || value?.isEmpty() == true) {
                recyclerView.visibility = View.GONE
                tvTip.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                tvTip.visibility = View.GONE
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            tvTip.visibility = View.GONE
        }

        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.adapter = adapter

        value?.run {
            // Only media items are removed, so the add placeholder stays first and repeated
            // convert calls don't duplicate images. A null value leaves the adapter as it is.
            adapter.data.removeAll { item -> item is FaradayMedia }
            adapter.notifyDataSetChanged()
            adapter.addAll(this)
        }
    }

    internal fun pickImage() {
        // Mirrors the adapter, which has no add item when disabled.
        if (isDisabled) {
            return
        }
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("maxImageSize", maxImageSize)
        // The current images come from the adapter rather than from value, copied into an
        // ArrayList for the extra.
        adapter.data.filterIsInstance<FaradayMedia>().also { intent.putExtra("images", ArrayList(it)) }
        (context as FragmentActivity).startForResult(intent) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    // Only RESULT_OK with non-null data replaces the value.
                    value = it.getParcelableArrayListExtra("images")
                }
            }
        }
    }

    internal fun showBigImage(position: Int) {
        val images = adapter.data.filterIsInstance<FaradayMedia>()
        if (images.isEmpty()) {
            return
        }

        // Without the add item, adapter positions equal image indexes.
        if (isDisabled) {
            MediaChannel.previewImage(context, images, position)
            return
        }
        // when editable, adapter position 0 is the "add" item
        MediaChannel.previewImage(context, images, position - 1) { index: Int, media: FaradayMedia ->
            adapter.update(index + 1, media)
            // value is rebuilt from the adapter, so it matches the list after the edit.
            value = adapter.data.filterIsInstance<FaradayMedia>()
        }
    }

}
