// Stand-in for the MagicIndicator library: forwards a ViewPager's scroll and selection events to a MagicIndicator.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    @JvmStatic
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) = magicIndicator.onPageSelected(position)

            // Scroll state changes are dropped here, while the library passes them on to the
            // indicator.
            override fun onPageScrollStateChanged(state: Int) {}
        })
        magicIndicator.onPageSelected(viewPager.currentItem)
    }
}
