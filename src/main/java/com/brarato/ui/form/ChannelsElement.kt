/*
 * Turns channel responses into selectable ChannelBean options and picks the first enabled one as
 * the initial value. On each bind it redraws them as full-width rows separated by 1dp lines. Two
 * channels matched by name get a fixed type and are enabled only by the contract permission flags
 * passed in; every other channel takes its type, enabled state and first message from the
 * response. A click selects a row only when its option is enabled and published; otherwise it
 * shows a dialog or the option's message.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.ui.form.model.ChannelBean
import com.brarato.ui.widget.XianYuNoPublishDialog

class ChannelsElement private constructor(tag: String, isPaperContract: Boolean, isOnlineContract: Boolean, channelResponses: List<ChannelResponse>) : Element<ChannelBean>(tag) {

    companion object {
        fun createInstance(tag: String, isPaperContract: Boolean, isOnlineContract: Boolean, channelResponses: List<ChannelResponse>) = ChannelsElement(tag, isPaperContract, isOnlineContract, channelResponses)
    }

    private var options = ArrayList<ChannelBean>()

    init {
        setLayoutId(R.layout.channel_element_layout)
        // Options keep the order of channelResponses, which the row index math in convert relies
        // on.
        for (channel in channelResponses) {
            var type: Int
            var beanMessage: String? = null
            var enabled: Boolean
            if (channel.channelName == "新签电子合同") {
                type = 1
                if (!isOnlineContract) {
                    beanMessage = "您暂无新签电子合同权限"
                }
                enabled = isOnlineContract
            } else if (channel.channelName == "已签纸质合同") {
                type = 0
                if (!isPaperContract) {
                    beanMessage = "您暂无已签纸质合同权限"
                }
                enabled = isPaperContract
            } else {
                type = channel.channelType
                // A null or empty messages list gives an empty message, and enabled means the
                // response field equals 1.
                beanMessage = if (!channel.messages.isNullOrEmpty()) {
                    channel.messages?.first()
                } else {
                    ""
                }
                enabled = channel.enabled == 1
            }

            val bean = ChannelBean(
                    type,
                    channel.channelName,
                    false,
                    enabled,
                    beanMessage,
                    channel.published == 1
            )
            options.add(bean)
        }

        // first throws NoSuchElementException when no option is enabled, including when the
        // response list is empty; publication is not checked, so an unpublished channel can start
        // out selected.
        options.first { it.enabled }.apply {
            isChecked = true
        }

        // The value is the option just checked.
        value = options.first { it.isChecked }

    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val channelsGroup: LinearLayout = helper.itemView.findViewById(R.id.ll_channels)

        // Re-derives the checkmarks from the current value by matching ids before drawing.
        value?.apply {
            options.forEach {
                it.isChecked = it.id == this.id
            }
        }

        // Rows are rebuilt from scratch on every bind.
        channelsGroup.removeAllViews()

        options.forEachIndexed { index, bean ->
            val channel = TextView(context).apply {
                id = bean.id
                text = bean.title
                setBackgroundColor(Color.WHITE)
                if (bean.isChecked) {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.icon_yes)
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawables(null, null, drawable, null)
                    setOnClickListener {
                        bean.message?.apply {
                            showError(this)
                        }
                    }
                } else {
                    setCompoundDrawables(null, null, null, null)
                }
                // A disabled TextView does not run its click listener, so a disabled element
                // ignores taps on every row.
                isEnabled = !isDisabled()
                setOnClickListener {
                    if (bean.enabled && bean.isPublished) {
                        // Children alternate row, divider, row, so row i sits at child 2i; the
                        // third row is child 4, and 4 / 2 gives option 2.
                        var indexOfChild = channelsGroup.indexOfChild(it)
                        if (indexOfChild > 0) {
                            indexOfChild /= 2
                        }
                        options.forEachIndexed { j, option ->
                            option.isChecked = j == indexOfChild
                        }

                        value = options[indexOfChild]
                    } else if (bean.id == 15 && !bean.isPublished) {
                        XianYuNoPublishDialog(context).show()
                    } else if (!bean.enabled) {
                        bean.message?.apply {
                            showError(this)
                        }
                    }
                }

                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setTextColor(ContextCompat.getColor(context, R.color.fontDark))
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(60))
            }

            channelsGroup.addView(channel)

            // No divider follows the last row.
            if (index != options.size - 1) {
                val line = View(context)
                line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(1))
                line.setBackgroundColor(ContextCompat.getColor(context, R.color.strokeLine))
                channelsGroup.addView(line)
            }
        }
    }
}
