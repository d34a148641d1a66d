package com.brarato.modules.contract_tenant.element

import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.form.model.CommonBothHeader
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.utils.MediaUtil
import faraday.utils.FaradayMedia
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The header of the tenant's basic information, tagged with its title 基本信息, with a button on
 * the right that reads an id card: it takes a photo, has the server read it, uploads it, and hands
 * the text read and the uploaded image to [onScan].
 */
class OcrElement(requiredTitle: Boolean) : CommonBothHeader(KEY) {

    interface OcrApi {
        /** 身份证识别; image is the photo in Base64 */
        @POST("ocr/idcard")
        suspend fun idCard(@Body body: Map<String, String>): OutputInfo
    }

    private var onScan: ((OutputInfo, ServerImage) -> Unit)? = null

    init {
        isRequiredTitle = requiredTitle
        setRightText("扫描身份证")
        onRightClick { scan() }
    }

    fun onScan(onScan: (output: OutputInfo, image: ServerImage) -> Unit): OcrElement {
        this.onScan = onScan
        return this
    }

    private fun scan() {
        val activity = context as? FragmentActivity ?: return
        MediaUtil.getImage(activity, 1, MediaUtil.TAKE_PHOTO) { paths ->
            val path = paths.firstOrNull() ?: return@getImage
            activity.loading { recognize(path) }
        }
    }

    private suspend fun recognize(path: String) {
        val photo = withContext(Dispatchers.IO) {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        }
        val output = Net.jsonRetrofit.create(OcrApi::class.java).idCard(mapOf("image" to photo))
        // Uploaded only once the card has been read, so a failed reading leaves nothing behind.
        val extras = ImageManager.uploadAsync("certifs_photo", listOf(FaradayMedia.Image.local(null, path))).first()
        val image = ServerImage(extras["extName"] as? String, extras["fileName"] as? String, extras["name"] as? String)
        onScan?.invoke(output, image)
    }

    companion object {
        const val KEY = "基本信息"
    }
}
