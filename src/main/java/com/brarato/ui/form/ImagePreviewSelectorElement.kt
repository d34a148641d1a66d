/*
 * A form element whose value is a list of media, shown as an auto-playing banner one third of the
 * screen tall. A click in editable mode opens ImagePreviewActivity with the current images and
 * replaces the value with the returned list. A click in read-only mode with images present opens a
 * full preview at the banner's current page. convert picks between the banner, the no-image tip
 * and the title. showImages resets the page that showBigImage later reads.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import com.brarato.R
import com.brarato.base.utils.ext.screenHeight
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.ArrayList
import org.jetbrains.anko.intentFor

/**
 *  Des:图片预览，图片编辑
 */
class ImagePreviewSelectorElement
constructor(tag: String) : Element<List<FaradayMedia>>(tag) {

    // Fixed here, with no setter; it is only passed to the picker as the "maxImageSize" extra.
    private val maxImageSize = 25
    // The banner's shown page: 0, the first image, until the banner reports another; showBigImage
    // passes it to the preview unchanged.
    private var bannerCurrentPosition = 0
    // Read by both the click handler and convert, so setEditable has to be called before the
    // element is shown or clicked.
    private var isEditable: Boolean = true

    init {
        layoutId = R.layout.element_image_preview_selector
        // Editable always opens the picker; read-only previews only when the value is non-empty,
        // so clicks on an empty read-only element do nothing.
        onClick(Consumer<Element<List<FaradayMedia>>> {
            when {
                isEditable -> pickImage()
                !isEditable -> {
                    if (value != null && value?.isNotEmpty() == true) {
                        showBigImage()
                    }
                }
            }
        })
    }

    // showImages hands the banner strings, so the String branch is the usual path; null shows the
    // failure drawable, and any other type leaves the view unchanged.
    private val imgLoader = object : ImageLoader() {
        override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
            if (path == null) {
                imageView.setImageResource(R.drawable.ic_img_failed)
                return
            }
            if (path is String) {
                Glide.with(imageView as View).asBitmap().load(path).into(imageView)
            } else if (path is FaradayMedia) {
                path.loadTo(imageView)
            }
        }
    }

    private fun pickImage() {
        val intent = context.intentFor<ImagePreviewActivity>(
                "title" to title,
                "maxImageSize" to maxImageSize)
        // With no value, no "images" extra is sent and the picker starts empty.
        value?.let {
            intent.putExtra("images", ArrayList(it) as Serializable)
        }
        (context as FragmentActivity).startForResult(intent) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK with non-null data replaces the value; a cancel keeps the old
                // list.
                data?.let {
                    this.value = it.getParcelableArrayListExtra("images")
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val element = helper.getView<RelativeLayout>(R.id.element_container)
        val params = element.layoutParams
        // Integer division, so a 1920 px screen gives a 640 px tall container.
        params.height = screenHeight() / 3
        element.layoutParams = params
        val title_tv = helper.getView<TextView>(R.id.title)
        val noImg_tip = helper.getView<TextView>(R.id.no_img_tip)
        // Images win over mode; without images, read-only shows the tip and editable shows the
        // title as a prompt.
        if (value != null && value!!.isNotEmpty()) {
            title_tv.visibility = View.GONE
            noImg_tip.visibility = View.GONE
            val banner = helper.getView<Banner>(R.id.banner)
            value?.let { showImages(banner, it) }
        } else if (!isEditable) {
            title_tv.visibility = View.GONE
            noImg_tip.visibility = View.VISIBLE
        } else {
            title_tv.visibility = View.VISIBLE
            noImg_tip.visibility = View.GONE
            title_tv.text = title
        }
    }

    private fun showImages(banner: Banner, images: List<FaradayMedia>) {
        // The banner starts again on its first image.
        bannerCurrentPosition = 0
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                bannerCurrentPosition = position
            }

        })

        banner.setVisibility(View.VISIBLE)
        // numeric indicator
        banner.setBannerStyle(2)
        banner.setImageLoader(imgLoader)
        // One string per media in the same order as value, so a banner page index is also an index
        // into value.
        banner.setImages(images.map { if (it.isRemote) it.url ?: "" else it.path ?: "" }.toList())
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        // 3000 ms between automatic page turns.
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(6)
        banner.start()
    }


    private fun showBigImage() {
        // Because banner pages match value one to one, the preview opens on the image the user was
        // looking at.
        value?.let { MediaChannel.previewImage(context, it, bannerCurrentPosition) }
    }

    // Returns this so it can be chained after construction.
    fun setEditable(editable: Boolean): ImagePreviewSelectorElement {
        this.isEditable = editable
        return this
    }

}
