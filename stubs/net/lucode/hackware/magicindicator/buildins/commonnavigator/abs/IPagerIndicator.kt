// Stand-in for the MagicIndicator library: an indicator told where the titles are and how the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.graphics.Rect

interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    /** The titles' bounds, in the navigator's coordinates. */
    fun onPositionDataProvide(dataList: List<Rect>)
}
