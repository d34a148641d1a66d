package com.brarato.ui.base.viewpager

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.bindMagicIndicator
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * A screen of tabbed pages: the toolbar shows [setTitleText], the indicator the titles of
 * [setViewpagerTitleDataList] and the pager the fragments of [createFragments], one per title.
 * With no titles the indicator is hidden.
 */
abstract class BaseViewpagerActivity : BaseActivity() {

    abstract fun setViewpagerTitleDataList(): Array<String>

    abstract fun createFragments(): List<Fragment>

    abstract fun setTitleText(): String

    protected val viewPager: ViewPager get() = findViewById(R.id.mViewPager)

    override fun buildView(): Int = R.layout.activity_base_viewpager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(setTitleText())
        val titles = setViewpagerTitleDataList()
        val fragments = createFragments()
        require(titles.isEmpty() || titles.size == fragments.size) { "title and fragments Length is not the same" }
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragments, titles.toList())
        viewPager.offscreenPageLimit = fragments.size
        val indicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        if (titles.isEmpty()) indicator.visibility = View.GONE
        else viewPager.bindMagicIndicator(this, indicator, arrayListOf(*titles))
    }
}
