package com.brarato.ui.form

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.setRound
import com.brarato.form.model.Element
import com.brarato.utils.MediaUtil
import com.chad.library.adapter.base.BaseViewHolder
import faraday.utils.FaradayMedia
import faraday.utils.pickMedia

/**
 * The title and a round picture; tapped, it picks a new picture from the gallery. The value is the
 * picture, sent as it is (the caller uploads a local one).
 */
class AvatarElement(tag: String = "") : Element<FaradayMedia>(tag) {

    init {
        layoutId = R.layout.element_avatar
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        val avatar = helper.getView<ImageView>(R.id.avatarImg)
        avatar.setRound()
        val value = value
        if (value == null) avatar.setImageResource(R.drawable.mine_avatar_default) else value.loadTo(avatar)
        helper.itemView.setOnClickListener {
            if (!isDisabled) (context as Activity).pickMedia(1, MediaUtil.PICK_IMAGE) { paths ->
                paths.firstOrNull()?.let { setValue(FaradayMedia.Image.local(null, it)) }
            }
        }
    }
}
