package com.brarato.filter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.base.cache.ThemeCache
import org.jetbrains.anko.dip

/**
 * A bar of filter tabs over a drop-down panel. Tapping a tab opens its panel (the view given for
 * it in setDropDownMenu) under the bar, over a dim mask; tapping the same tab or the mask closes
 * it. Place it over the list it filters: while closed only the bar takes touches.
 */
class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnPopupMenuListener {
        /** The panel of tab [position] has just been opened. */
        fun showAtPosition(position: Int)
    }

    private val tabMenuView = LinearLayout(context)
    private val containerView = FrameLayout(context)
    private val popupMenuViews = FrameLayout(context)
    private val tabTexts = mutableListOf<TextView>()
    private val tabImages = mutableListOf<ImageView>()
    private val tabHasValue = mutableListOf<Boolean>()
    private var onPopupMenuListener: OnPopupMenuListener? = null

    /** The tab whose panel is open, or -1 while closed. */
    var currentTabPosition = -1
        private set

    val isShowing: Boolean
        get() = currentTabPosition != -1

    init {
        orientation = VERTICAL
        tabMenuView.orientation = HORIZONTAL
        tabMenuView.setBackgroundColor(Color.WHITE)
        addView(tabMenuView, LayoutParams(LayoutParams.MATCH_PARENT, dip(44)))
        val underline = View(context)
        underline.setBackgroundColor(ContextCompat.getColor(context, R.color.strokeLine))
        addView(underline, LayoutParams(LayoutParams.MATCH_PARENT, 1))

        val maskView = View(context)
        maskView.setBackgroundColor(0x88000000.toInt())
        maskView.setOnClickListener { closeMenu() }
        containerView.addView(maskView, FrameLayout.LayoutParams(MATCH, MATCH))
        containerView.addView(popupMenuViews, FrameLayout.LayoutParams(MATCH, WRAP))
        containerView.visibility = View.GONE
        addView(containerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * One tab per text, in order, each opening the panel at the same index. A sort tab (true in
     * [sorts]) shows a sort icon instead of the arrow.
     */
    fun setDropDownMenu(tabTexts: List<String>, popupViews: List<View>, sorts: List<Boolean?>) {
        require(tabTexts.size == popupViews.size) { "每个筛选项需要一个标题" }
        closeMenu()
        tabMenuView.removeAllViews()
        popupMenuViews.removeAllViews()
        this.tabTexts.clear()
        tabImages.clear()
        tabHasValue.clear()
        for (i in tabTexts.indices) {
            addTab(tabTexts[i], sorts.getOrNull(i) == true)
            val view = popupViews[i]
            (view.parent as? ViewGroup)?.removeView(view)
            view.visibility = View.GONE
            popupMenuViews.addView(view, FrameLayout.LayoutParams(MATCH, WRAP))
        }
    }

    private fun addTab(text: String, isSort: Boolean) {
        val index = tabTexts.size
        val tab = LinearLayout(context)
        tab.gravity = Gravity.CENTER
        tab.setPadding(dip(4), 0, dip(4), 0)
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.text = text
        tab.addView(textView, LayoutParams(WRAP, WRAP))
        val imageView = ImageView(context)
        imageView.setImageResource(if (isSort) R.drawable.ic_filter_sort else R.drawable.ic_filter_arrow)
        tab.addView(imageView, LayoutParams(dip(12), dip(12)).apply { leftMargin = dip(4) })
        // Callers switch a tab off through its image: an image made unclickable blocks the tab.
        val onTabClick = OnClickListener { if (imageView.isClickable) switchMenu(index) }
        tab.setOnClickListener(onTabClick)
        imageView.setOnClickListener(onTabClick)
        tabMenuView.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        tabTexts.add(textView)
        tabImages.add(imageView)
        tabHasValue.add(false)
        styleTab(index)
    }

    private fun switchMenu(position: Int) {
        if (position == currentTabPosition) {
            closeMenu()
            return
        }
        val previous = currentTabPosition
        currentTabPosition = position
        if (previous != -1) styleTab(previous)
        for (i in 0 until popupMenuViews.childCount) {
            popupMenuViews.getChildAt(i).visibility = if (i == position) View.VISIBLE else View.GONE
        }
        containerView.visibility = View.VISIBLE
        styleTab(position)
        onPopupMenuListener?.showAtPosition(position)
    }

    /** Closes the open panel; [isValueNull] true also shows its tab as having no value. */
    @JvmOverloads
    fun closeMenu(isValueNull: Boolean = false) {
        val position = currentTabPosition
        if (position == -1) return
        if (isValueNull) tabHasValue[position] = false
        currentTabPosition = -1
        popupMenuViews.getChildAt(position)?.visibility = View.GONE
        containerView.visibility = View.GONE
        styleTab(position)
    }

    /** Shows [text] on the open tab, in the theme colour unless [isValueNull]. */
    fun setTabText(text: String, isValueNull: Boolean) {
        val position = currentTabPosition
        if (position == -1) return
        tabTexts[position].text = text
        tabHasValue[position] = !isValueNull
        styleTab(position)
    }

    fun setOnPopupMenuShow(listener: OnPopupMenuListener) {
        onPopupMenuListener = listener
    }

    fun getTabMenuImageView(position: Int): ImageView = tabImages[position]

    private fun styleTab(position: Int) {
        val open = position == currentTabPosition
        val textView = tabTexts[position]
        textView.setTextColor(
            if (open || tabHasValue[position]) ThemeCache.primary
            else ContextCompat.getColor(context, R.color.fontDark)
        )
        textView.paint.isFakeBoldText = open
        tabImages[position].rotation = if (open) 180f else 0f
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
