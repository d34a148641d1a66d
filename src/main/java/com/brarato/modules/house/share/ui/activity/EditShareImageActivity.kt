/*
 * Loads the images of a house or room and shows them in a four-column grid through
 * EditShareImageAdapter. The activity and the adapter share one list of ImageSelectBean, so the
 * ticks set in the grid are what onConfirm reads. onConfirm returns the picked urls in the order
 * of their selectedIndex.
 */
package com.brarato.modules.house.share.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.ext.getInt
import com.brarato.modules.house.share.service.entity.ImageSelectBean
import com.brarato.modules.house.share.ui.adapter.EditShareImageAdapter
import com.brarato.service.api.HouseImageApi
import faraday.FlutterNavigator

/**
 * Picks the images of a house (bizType 1) or room (bizType 2) to share, at most "limit" (9 by
 * default), in the order tapped; the urls go back to the caller as a list under "_args".
 */
class EditShareImageActivity : BaseActivity() {
    /**
     * The adapter is built on this same list, so any change made here needs a notify call before
     * the grid shows it.
     */
    private val data = mutableListOf<ImageSelectBean>()
    /**
     * Lazy, so the intent is read only once the activity exists. When the "limit" extra is
     * missing, 9 is passed.
     */
    private val adapter by lazy { EditShareImageAdapter(data, intent.getInt("limit", 9)) }

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("选择分享图片")
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        findViewById<TextView>(R.id.saveBtn).apply {
            text = "确定"
            setOnClickListener { onConfirm() }
        }
        loading {
            val api = Net.create<HouseImageApi>()
            // Any bizType other than 2 loads the house's images by houseId.
            val images = if (intent.getInt("bizType") == 2) api.getRoomImages(intent.getInt("roomId"))
            else api.getHouseImages(intent.getInt("houseId"))
            // Images without an origin url are dropped, and the rest start unticked with
            // selectedIndex 0.
            data.addAll(images.data.mapNotNull { it.imageOriginUrlFull }.map { ImageSelectBean(it) })
            adapter.notifyDataSetChanged()
            if (data.isEmpty()) showError("该房源暂无图片")
        }
    }

    private fun onConfirm() {
        // Sorting by selectedIndex restores the tap order. For example, A at 2, B at 1 and C at 3
        // return B, A, C.
        val picked = data.filter { it.isSelected }.sortedBy { it.selectedIndex }.map { it.image }
        if (picked.isEmpty()) {
            showError("请选择要分享的图片")
            return
        }
        // Wrapping the urls in an ArrayList makes them Serializable for putExtra, and the caller
        // reads them under FlutterNavigator.KEY_ARGS.
        setResult(Activity.RESULT_OK, Intent().putExtra(FlutterNavigator.KEY_ARGS, ArrayList(picked)))
        finish()
    }
}
