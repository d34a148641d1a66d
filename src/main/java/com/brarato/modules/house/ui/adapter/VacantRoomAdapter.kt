/*
 * Binds each house or room entry to a row that shows its address, its description, a colored state
 * label and a rounded thumbnail. The row's "more" area and image are registered as child click
 * targets, so taps on them go to the adapter's child-click listener rather than the row click.
 * getItemId packs three numeric fields of the entry into one long, so each row gets a distinct
 * stable id.
 */
package com.brarato.modules.house.ui.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.loadUrl
import com.brarato.ext.setCorner
import com.brarato.ext.setTintColor
import com.brarato.modules.house.service.entity.response.HouseItemRep
import kotlinx.android.synthetic.main.item_vacant_room.view.*

class VacantRoomAdapter : BaseQuickAdapter<HouseItemRep, BaseViewHolder>(R.layout.item_vacant_room) {

    override fun convert(helper: BaseViewHolder, item: HouseItemRep) {
        helper.setText(R.id.tv_address, item.houseAddressStr)
                .setText(R.id.description, item.houseInfoStr)
                .setText(R.id.tv_state, when (item.decorate) {
                    // The label is chosen from decorate. For 0 with vacantDays 12 it shows the
                    // vacant label with 12 days, and for 0 with vacantDays 0 it shows the plain
                    // vacant label. A value of 1 shows the configuring label, and any other value
                    // leaves it empty.
                    0 -> when (item.vacantDays != 0) {
                        true -> "空置${item.vacantDays}天"
                        false -> "空置"
                    }
                    1 -> "配置中"
                    else -> ""
                })
                .setTextColor(R.id.tv_state, ContextCompat.getColor(mContext, if (item.decorate == 0) R.color.alert else R.color.fontLight))
                .addOnClickListener(R.id.ll_more)
                .addOnClickListener(com.brarato.hangzhu1.R.id.img)
        helper.getView<ImageView>(com.brarato.hangzhu1.R.id.img).run {
            setCorner(2f)
            // A null thumbnail falls back to the bundled placeholder image instead of loading a
            // URL.
            if (item.thumbnail == null) {
                setImageResource(R.drawable.temp_img)
            } else {
                loadUrl(item.thumbnail!!)
            }
        }

        helper.itemView.run {
            // The theme's primary color is read on every bind, so rows pick up the current theme
            // when they are rebound.
            tv_more.setTextColor(ThemeCache.getPrimary())
            iv_more.setTintColor()
        }
    }

    // The list turns stable ids on, so each row needs its own: the house or room it shows.
    override fun getItemId(position: Int): Long {
        // Positions are shifted by the header count, and any position outside the data (a header
        // or footer row) gets the fixed id -2.
        val item = data.getOrNull(position - headerLayoutCount) ?: return -2L
        // bizType sits from bit 56 up, houseId from bit 28 up, and roomId in the low bits. For
        // example, bizType 1, houseId 3 and roomId 5 give (1 shl 56) or (3 shl 28) or 5.
        return (item.bizType.toLong() shl 56) or (item.houseId.toLong() shl 28) or item.roomId.toLong()
    }
}
