/*
 * Binds a MagicIndicator to a ViewPager with one tab title per string in titleData and a line
 * under the selected tab. The navigator's adapter builds each title and the line indicator on
 * demand, and ViewPagerHelper.bind forwards the pager's scroll and selection events so both follow
 * the current page. Colours come from resources and from ThemeCache.primary, which is read each
 * time a title or the indicator is created. Callers can pass titleViews to collect the inner title
 * views, for example to restyle them later.
 */
package com.brarato.ext

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.brarato.R
import com.brarato.base.cache.ThemeCache

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

/**
 *  绑定指示器到ViewPager
 * @receiver ViewPager
 * @param context Context
 * @param magicIndicator MagicIndicator
 * @param titleData ArrayList<String>
 */
fun ViewPager.bindMagicIndicator(context: Context, magicIndicator: MagicIndicator, titleData: ArrayList<String>, titleViews: ArrayList<ColorTransitionPagerTitleView>? = null) {
    val commonNavigator = CommonNavigator(context)
    // In adjust mode the titles share the navigator's width instead of scrolling.
    commonNavigator.isAdjustMode = true
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titleData.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            // The colour-changing title is wrapped in a badge container, so a badge can be added
            // later; auto-cancel is off, so selecting the tab does not remove the badge.
            val badgePagerTitleView = BadgePagerTitleView(context)
            val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
            colorTransitionPagerTitleView.text = titleData[index]
            colorTransitionPagerTitleView.textSize = 16f
            colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.fontDark)
            colorTransitionPagerTitleView.selectedColor = ThemeCache.primary
            // Tapping a title selects its page directly, and the bound pager then moves the
            // indicator.
            colorTransitionPagerTitleView.setOnClickListener { currentItem = index }
            // Each call appends, so if the navigator rebuilds its titles, the list holds earlier
            // views as well.
            titleViews?.add(colorTransitionPagerTitleView)
            badgePagerTitleView.innerPagerTitleView = colorTransitionPagerTitleView
            badgePagerTitleView.isAutoCancelBadge = false
            return badgePagerTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val linePagerIndicator = LinePagerIndicator(context)
            linePagerIndicator.mode = 1
            linePagerIndicator.startInterpolator = AccelerateInterpolator()
            // The line's two ends move with different interpolators, one accelerating and one
            // decelerating, so the line stretches and shrinks while it slides.
            linePagerIndicator.endInterpolator = DecelerateInterpolator(1.6f)
            linePagerIndicator.setColors(ThemeCache.primary)
            return linePagerIndicator
        }
    }
    magicIndicator.navigator = commonNavigator
    magicIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    // The binding is made only after the navigator is set, so the indicator has titles to follow
    // from the first page event.
    ViewPagerHelper.bind(magicIndicator, this)
}
