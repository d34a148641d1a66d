// Stand-in for the MagicIndicator library: wraps a tab title so a badge could sit over it; passes selection on to the inner title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class BadgePagerTitleView(context: Context) : FrameLayout(context), IPagerTitleView {
    /** Whether selecting this tab would hide its badge; the stand-in shows no badge. */
    var isAutoCancelBadge = false
    var innerPagerTitleView: IPagerTitleView? = null
        set(value) {
            (field as? View)?.let { removeView(it) }
            field = value
            (value as? View)?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    override fun onSelected(index: Int, totalCount: Int) {
        innerPagerTitleView?.onSelected(index, totalCount)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        innerPagerTitleView?.onDeselected(index, totalCount)
    }
}
