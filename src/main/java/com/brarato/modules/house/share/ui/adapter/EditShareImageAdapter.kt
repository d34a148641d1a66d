/*
 * A grid adapter that lets the user pick up to limitSize images and numbers them in the order they
 * were picked. Each bound cell gets a tap handler that toggles selection and renumbers the others,
 * and an image tap opens a preview whose edits are written back into the shared data list.
 */
package com.brarato.modules.house.share.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.screenWidth
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.loadUrl
import com.brarato.modules.house.share.service.entity.ImageSelectBean

import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

import org.jetbrains.anko.dip

class EditShareImageAdapter(data: MutableList<ImageSelectBean>, private val limitSize: Int) :
    BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_edit_share_img, data) {

    /**
     * Built once on first use and reused as the background of every selected cell.
     */
    private val themeDrawable: GradientDrawable by lazy {
        themeDrawableInit()
    }

    override fun convert(helper: BaseViewHolder, item: ImageSelectBean) {

        val cardView = helper.getView<CardView>(R.id.cardView)
        // Square cards sized so that four fit across the screen after subtracting getDp(50).
        val w = (screenWidth() - getDp(50)) / 4
        cardView.layoutParams = FrameLayout.LayoutParams(w, w)
            .also {
                it.setMargins(mContext.dip(3f), mContext.dip(0f), mContext.dip(3), mContext.dip(6))
            }

        val container = helper.getView<LinearLayout>(R.id.ll_select_container)

        helper.getView<LinearLayout>(R.id.ll_pick).setOnClickListener {

            // Counted before this tap changes anything, so the limit check compares against the
            // existing picks.
            val selectedNumber = data.filter { it.isSelected }.size //选中的照片数

            // Deselecting closes the gap in numbering: with picks 1, 2, 3, removing 2 turns 3 into
            // 2.
            if (item.isSelected) {
                //如果取消选择，要同步修改已选列表中的顺序
                item.isSelected = !item.isSelected
                val selectedIndex = item.selectedIndex
                data.filter { it.isSelected }.forEach {
                    if (it.selectedIndex > selectedIndex) {
                        it.selectedIndex--
                    }
                }
            } else {
                if (selectedNumber < limitSize) {
                    item.isSelected = true
                    // The new pick takes the count including itself, so it becomes the next
                    // number, e.g. 3 when two were already picked.
                    item.selectedIndex = data.filter { it.isSelected }.size
                } else {
                    showMsg("只能选择" + limitSize + "张图片")
                }
            }
            // The whole list is refreshed because one tap can renumber other cells, not just this
            // one.
            notifyDataSetChanged()
        }

        container.background =
            if (item.isSelected) themeDrawable else ContextCompat.getDrawable(
                mContext,
                R.drawable.bg_pick_normal
            )

        // The number label is visible only for selected items.
        helper.setGone(R.id.txt_select, item.isSelected)
        helper.setText(R.id.txt_select, "${item.selectedIndex}")

        val img = helper.getView<ImageView>(com.brarato.hangzhu1.R.id.img)

        img.loadUrl(item.image)

        img.setOnClickListener { _ ->
            val medias =data.map { FaradayMedia.fromServer(it.image).first() }.toList() //将图片字符串转换为faraday media列表
            val startIndex = data.indexOf(item)
            MediaChannel.previewImage(mContext, medias, startIndex) { index, media ->
                //用来同步预览更改后的图片
                img.loadUrl(media.path)
                // Writes the edited image path back so later binds and previews use it.
                data[index].image = media.path!!

            }
        }

    }
}
