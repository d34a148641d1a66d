/*
 * Shows a list of FaradayMedia items full screen in a PopupWindow, with a ViewPager whose pages
 * show images, videos with a play button, or PDFs in a web view. show must be called first: it
 * stores the optional rotation callback, which also turns on editing, then configures the popup
 * and binds the pages. A rotation marks the current item with a "rotate" extra. Rebinding that
 * page animates it and starts a background job that loads the bitmap through Glide, writes a
 * rotated PNG and swaps it in. Rotated results collect in rotatedMap, keyed by page position, and
 * are handed to the callback when the popup is dismissed.
 */
package faraday.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.loadMedia
import com.brarato.ext.onClick
import com.brarato.ext.onPageChange
import com.brarato.ext.rotate
import com.brarato.ext.save
import com.brarato.ext.setVisible
import com.brarato.utils.WXShareUtils
import faraday.bridge.MediaChannel
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.pop_media_preview.*
import kotlinx.android.synthetic.main.popup_big_image_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * if [data]  rotate is true , [position] view will rotate on build
 */
class MediaPreviewer(
    internal val context: Context, private val data: List<FaradayMedia>, private val position: Int
) : LayoutContainer, PopupWindow.OnDismissListener {
    /**
     * Set by show; when non-null it receives rotatedMap on dismiss, so the map holds the latest
     * rotated item for each position.
     */
    private var onRotated: ((Map<Int, FaradayMedia>) -> Unit)? = null
    internal val pop = PopupWindow()
    override val containerView: View =
        LayoutInflater.from(context).inflate(R.layout.popup_big_image_layout, null, false)

    //决定右上角 编辑icon 是否显示
    private var editable: Boolean = false

    /**
     * Shown by onRotateClick and dismissed on the main thread when the job in rotate finishes or
     * fails.
     */
    internal var loading: Loading? = null

    // 旋转过的位置
    internal val rotatedMap = mutableMapOf<Int, FaradayMedia>()

    /**
     * Built on first use; binding reads each item's flags, so replacing an item through update
     * rebinds its page with the new flags.
     */
    internal val adapter by lazy {
        adapter {
            addType<FaradayMedia>(R.layout.pop_media_preview) { helper, item ->
                helper.itemView.setOnClickListener { pop.dismiss() }
                helper.playBtn.setVisible(item.isVideo)
                helper.web.setVisible(item.isPDF)
                helper.imgView.setVisible(!item.isPDF)
                if (item.isPDF) helper.web.loadMedia(item) else item.loadTo(helper.imgView)
                helper.playBtn.setOnClickListener { MediaChannel.previewVideo(context, item) }
                // An item carries rotate=true only after onRotateClick; rotate then replaces it
                // with an item whose flag is false, so the page does not rotate again on the next
                // bind.
                if (item.rotate) {
                    helper.imgView.rotate(0.0f, 90.0f, 200L)
                    rotate(helper.adapterPosition, item)
                }
            }
        }
    }

    /**
     * The map is passed even when empty, whenever a callback was given.
     */
    override fun onDismiss() {
        onRotated?.invoke(rotatedMap)
    }

    private fun initPop() {
        pop.width = matchParent()
        pop.height = matchParent()
        pop.contentView = containerView
        pop.animationStyle = com.printer.R.style.popwin_anim_style_two
        pop.setBackgroundDrawable(ColorDrawable())
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.isTouchable = true
        pop.setOnDismissListener(this)
        onCreate()
    }

    private fun onCreate() {
        adapter.setNewData(data)
        containerView.viewPager.adapter = adapter
        containerView.viewPager.setCurrentItem(position, false)
        // The indicator is one-based: position 2 of 5 items reads "3/5".
        containerView.indicatorTxt.text = "${position + 1}/${data.size}"
        setBtnState(position)
        containerView.viewPager.onPageChange {
            containerView.indicatorTxt.text = "${(it + 1)}/${data.size}"
            setBtnState(it)
        }

        containerView.rotateBtn.onClick { onRotateClick(containerView.viewPager.currentItem) }
        containerView.saveBtn.onClick { onSave(containerView.viewPager.currentItem) }
    }

    /**
     * Save shows for images, or for PDFs when WXShareUtils reports sharing is possible; rotate
     * shows only for images while editable.
     */
    private fun setBtnState(index: Int) {
        val media : FaradayMedia = data[index]
        containerView.saveBtn.setVisible(
            media.isImage ||
            ((media.isPDF && WXShareUtils.isAbleShare)))
        containerView.rotateBtn.setVisible(editable && media.isImage)
    }

    /**
     * @param onRotated : 传入 值 表示可编辑 : 需要监听旋转回调
     *            set null :  表示不可编辑 : 默认不走回来 return 值
     */
    fun show(onRotated: ((Map<Int, FaradayMedia>) -> Unit)? = null) {
        this.onRotated = onRotated
        // editable must be set before initPop, because onCreate calls setBtnState, which reads it
        // for the first page.
        this.editable = onRotated != null
        initPop()
        val activity = context
        // The popup is configured and bound before this check, so a non-Activity context throws
        // only after that setup.
        if (activity is Activity) pop.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        else throw IllegalArgumentException("ImagePagePop: context must be Activity!")
    }

    /**
     * The rotate button stays disabled until the job in rotate ends, so a second tap cannot start
     * an overlapping rotation of the page.
     */
    private fun onRotateClick(position: Int) {
        containerView.rotateBtn.isEnabled = false
        val baseAdapter = adapter
        val media = if (position < 0 || baseAdapter.itemCount < position) {
            Log.e(baseAdapter.TAG, "IndexOutOfBoundsException: size = ${baseAdapter.itemCount}, position = $position")
            null
        } else {
            baseAdapter.data[position] as? FaradayMedia
        }
        media?.let {
            loading = Loading.show(context)
            adapter.update(position, it.copyRotate())
        }
    }

    internal fun rotate(position: Int, item: FaradayMedia) {
        val media = item.url ?: item.path
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // submit().get() blocks until the bitmap is loaded, which is why this runs on
                // Dispatchers.IO.
                val bitmap = Glide.with(context).asBitmap().load(media).submit().get()
                val rotateMedia = rotateMedia(bitmap, item)
                // A later rotation of the same page overwrites the earlier entry.
                rotatedMap[position] = rotateMedia
                withContext(Dispatchers.Main) {
                    adapter.update(position, rotateMedia)
                    containerView.rotateBtn.isEnabled = true
                    loading?.dismiss()
                }
            } catch (e: Exception) {
                Log.e("MediaPreviewer", "rotate failed at position $position", e)
                withContext(Dispatchers.Main) {
                    // The page goes back to its unrotated item, so a rebind does not rotate again.
                    adapter.update(position, item.put("rotate" to false))
                    containerView.rotateBtn.isEnabled = true
                    loading?.dismiss()
                }
            }
        }
    }

    /**
     * A 90 degree turn swaps the sides, so a 400x300 bitmap becomes 300x400. The PNG is named
     * after the current time in milliseconds and saved in the external cache directory. Both
     * bitmaps are recycled after saving.
     */
    internal fun rotateMedia(bitmap: Bitmap, media: FaradayMedia): FaradayMedia {
        val matrix = Matrix()
        matrix.postRotate(90f)
        val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        val currentTimeMillis = System.currentTimeMillis()
        val file = File(context.externalCacheDir, currentTimeMillis.toString() + ".png")
        newBitmap.save(file)
        bitmap.recycle()
        newBitmap.recycle()
        // The upload and rotate flags are put after the original extras are copied, so they
        // override any values carried over.
        return FaradayMedia.Image.local(null, file.path).put(media.extras).put("upload" to false, "rotate" to false)
    }


    /**
     * Images go through saveWithPermission. PDFs are shared by url, falling back to path, with the
     * part after the last slash as the file name, so ".../docs/a.pdf" is shared as "a.pdf".
     */
    private fun onSave(position: Int) {
        val media = data[position]
        if (media.isImage) {
            media.saveWithPermission(context) { }
        }
        if (media.isPDF) {
            (media.url ?: media.path)?.let { WXShareUtils.shareFile(it, it.substringAfterLast("/")) }
        }
    }

    /**
     * Keeps type, location and extras and adds rotate=true, which makes the next bind of the page
     * start the rotation.
     */
    private fun FaradayMedia.copyRotate(): FaradayMedia {
        return FaradayMedia(type, location).put(extras).put("rotate" to true)
    }

    /**
     * A missing or non-Boolean "rotate" extra counts as false.
     */
    internal val FaradayMedia.rotate: Boolean
        get() = get("rotate") as? Boolean ?: false
}
