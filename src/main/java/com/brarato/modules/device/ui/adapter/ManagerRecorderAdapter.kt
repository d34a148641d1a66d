/*
 * Binds follow-up records into a timeline list, showing the track time and the user name joined
 * directly to the comment with no separator.
 */
package com.brarato.modules.device.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.device.service.entity.ManagerRecorder

class ManagerRecorderAdapter : BaseQuickAdapter<ManagerRecorder, BaseViewHolder>(R.layout.item_follow_up) {
    override fun convert(helper: BaseViewHolder, item: ManagerRecorder) {
        helper.setText(R.id.trackTime, item.trackDateFormat)
            .setText(R.id.comment, item.trackUserName + item.comment)
            .setVisible(R.id.line_top, !(data.size == 1 || data.indexOf(item) == 0))
            .setVisible(R.id.line_bottom, !(data.size == 1 || data.indexOf(item) == data.size - 1))
    }

}
