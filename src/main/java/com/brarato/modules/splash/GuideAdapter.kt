/*
 * Supplies the three pages of the first-run guide to a RecyclerView-backed pager. Each page
 * inflates one layout and fills its two text views by position. On the last page the description
 * becomes a padded, rounded button in the primary color, and clicking it runs the onGuideFinish
 * callback passed in at construction. Earlier pages reset the same properties, since a recycled
 * holder may still carry the last page's styling.
 */
package com.brarato.modules.splash

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.utils.ViewHelper

class GuideAdapter(private val onGuideFinish: () -> Unit) : RecyclerView.Adapter<ViewHelper>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guide_page, parent, false)

        return ViewHelper(view)
    }

    /**
     * The count is fixed at three and has to match the position cases below and the three-entry
     * image and color arrays in OnGuidePageChange.
     */
    override fun getItemCount() = 3

    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        val guideTxt = holder.containerView.findViewById<TextView>(R.id.guideTxt)
        val descTxt = holder.containerView.findViewById<TextView>(R.id.descTxt)

        // With three pages, the button styling and click listener apply at position 2 only.
        if (position == itemCount - 1) {
            descTxt.textSize = 16f
            16.dp.let { descTxt.setPadding(it, it, it, it) }
            descTxt.background = ResourceUtil.createShapeDrawable(radius = 4f, fillColor = ThemeCache.primary)
            descTxt.setOnClickListener {
                onGuideFinish.invoke()
            }
        } else {
            descTxt.textSize = 14f
            0.let { descTxt.setPadding(it, it, it, it) }
            descTxt.setBackgroundResource(R.color.transparent)
            // Clearing the listener keeps a recycled holder from the last page from still
            // finishing the guide.
            descTxt.setOnClickListener(null)
        }

        when (position) {
            0 -> {
                guideTxt.text = "管房出房，就用寓小二"
                descTxt.text = "房源管理、全网导客、工单管理、租后服务\n享受高效运营无限可能"

            }

            1 -> {
                guideTxt.text = "团队协作"
                descTxt.text = "协作，是精细化运营的唯一策略\n团队，可以创造更多"

            }

            2 -> {
                guideTxt.text = ""
                descTxt.text = "即刻启动公寓信息化"
            }
        }
    }
}
