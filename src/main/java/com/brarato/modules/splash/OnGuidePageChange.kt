/*
 * Animates the guide screen's shared background from a ViewPager2 page-change callback. While the
 * user drags, it cross-fades and shifts one image view between the current page's drawable and the
 * next page's. When a page settles, it changes the container's background color, moves the
 * indicator, and hides the skip button on the last page. The image and color arrays are indexed by
 * page position, so each needs an entry for every pager page. The start field keeps the previous
 * scroll offset between onPageScrolled calls to tell which way the drag is going.
 */
package com.brarato.modules.splash

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.brarato.R
import com.brarato.ui.widget.PageIndicator

class OnGuidePageChange(val guidePage: View) : ViewPager2.OnPageChangeCallback() {
    private val guideImg = guidePage.findViewById<ImageView>(R.id.guideImg)
    private val indicator = guidePage.findViewById<PageIndicator>(R.id.indicator)
    private val skipBtn = guidePage.findViewById<TextView>(R.id.skipBtn)
    private val pages = arrayOf(
        R.drawable.guide_page1,
        R.drawable.guide_page2,
        R.drawable.guide_page3
    )
    private val colors = arrayOf(
        R.color.alert,
        R.color.labelGreen,
        R.color.dark
    )

    init {
        guideImg.setImageResource(pages[0])
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Below half way the current image fades out, and past it the next one fades in: offset
        // 0.25 gives alpha 0.5 on the current image, and 0.75 gives alpha 0.5 on the next. The
        // image is invisible at 0.5, where it swaps.
        if (positionOffset < 0.5f) {
            guideImg.alpha = 1 - 2 * positionOffset
            guideImg.setImageResource(this.pages[position])
        } else {
            guideImg.alpha = 2 * (positionOffset - 0.5f)
            guideImg.setImageResource(this.pages[nextPage(position)])
        }

        /* 滑动偏移计算
         * 用本次位置与之前偏移的位置作差
         * 可以得到偏移量是变多还是变少
         * 变多：向左滑动
         * 变少：向右滑动
         * 移动幅度都是100f
         * 当位置到达中间时都等于0
         */
        val offset = positionOffset - start
        if (offset > 0) {
            // Forward drag at offset 0.3 lifts the image by 30 pixels; past the midpoint it rests
            // at 0.
            guideImg.translationY = if (positionOffset < 0.5f) 100f * -positionOffset else 0f
        } else {
            // Backward drag at offset 0.8 sets translationY to 20; below the midpoint it rests at
            // 0.
            guideImg.translationY = if (positionOffset > 0.5f) 100 * (1 - positionOffset) else 0f
        }
        start = positionOffset
    }

    /**
     * The previous offset starts at 0, so the first scroll callback compares against 0.
     */
    private var start = 0f

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        guidePage.setBackgroundResource(colors[position])
        indicator.select(position)
        skipBtn.visibility = if (position == this.pages.size - 1) View.INVISIBLE else View.VISIBLE
    }

    private fun nextPage(position: Int): Int {
        // Clamps to the last index so pages[nextPage(position)] stays in range on the final page.
        return if (position + 1 < pages.size) position + 1 else position
    }
}
