// Stand-in for the youth Banner 1.x library: a ViewPager of images drawn by the ImageLoader, with optional auto-play and an "n/total" indicator.
package com.youth.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val numIndicator = TextView(context).apply { setTextColor(Color.WHITE); visibility = GONE }
    private var images: List<*> = emptyList<Any>()
    private var imageLoader: ImageLoader? = null
    /**
     * Style 1, the default, shows no indicator here, whereas in Banner 1.x it is the circle
     * indicator.
     */
    private var bannerStyle = 1
    private var autoPlay = true
    private var delayTime = 2000L
    private var indicatorGravity = 6
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private val autoPlayTask = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (autoPlay && count > 1) {
                // The stub wraps from the last page straight back to the first, while Banner 1.x
                // pads the pager with an extra page at each end so looping continues in one
                // direction.
                pager.currentItem = (pager.currentItem + 1) % count
                postDelayed(this, delayTime)
            }
        }
    }

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(numIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                numIndicator.text = "${position + 1}/${images.size}"
            }
        })
    }

    /** 2 shows the "n/total" indicator; other styles show none. */
    fun setBannerStyle(bannerStyle: Int) = apply { this.bannerStyle = bannerStyle }
    fun setImageLoader(imageLoader: ImageLoader) = apply { this.imageLoader = imageLoader }
    fun setImages(images: List<*>) = apply { this.images = images }
    /**
     * The transformer is ignored here, unlike Banner 1.x, which applies it as the pager's page
     * transformer.
     */
    fun setBannerAnimation(transformer: Transformer) = this
    fun isAutoPlay(isAutoPlay: Boolean) = apply { autoPlay = isAutoPlay }
    fun setDelayTime(delayTime: Int) = apply { this.delayTime = delayTime.toLong() }
    /** 5 left, 6 centre, 7 right, at the bottom. */
    fun setIndicatorGravity(gravity: Int) = apply { indicatorGravity = gravity }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = apply {
        pageListener?.let { pager.removeOnPageChangeListener(it) }
        pageListener = listener
        pager.addOnPageChangeListener(listener)
    }

    fun start() = apply {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                imageLoader?.displayImage(context, images[position], imageView)
                container.addView(imageView)
                return imageView
            }
        }
        val horizontal = when (indicatorGravity) { 5 -> Gravity.START; 7 -> Gravity.END; else -> Gravity.CENTER_HORIZONTAL }
        (numIndicator.layoutParams as LayoutParams).gravity = Gravity.BOTTOM or horizontal
        numIndicator.visibility = if (bannerStyle == 2 && images.isNotEmpty()) VISIBLE else GONE
        numIndicator.text = "1/${images.size}"
        removeCallbacks(autoPlayTask)
        if (autoPlay) postDelayed(autoPlayTask, delayTime)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoPlayTask)
        super.onDetachedFromWindow()
    }
}
