/*
 * Edits the image list of a contract. Image paths arrive from an intent extra, a Flutter "_args"
 * map or the URI query. The static host is stripped from each path, each is wrapped as server
 * media, and the images are shown in a reorderable adapter. AdapterSetup rows call onAdd and
 * showImagePage. onSave uploads the current images under a prefix chosen by bizStatus, posts their
 * names to ContractService and pops with a true result.
 */
package com.brarato.modules.contract.ui.activity.detail

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.yfbx.adapter.XAdapter
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.toast
import com.brarato.ext.attachMoveHelper
import com.brarato.ext.getInt
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.house.detail.view.ImgSrcPop
import com.brarato.service.image.ImageManager
import com.brarato.utils.MediaUtil
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia
import faraday.utils.pop
import kotlinx.android.synthetic.main.activity_edit_contract_img.*

class EditContractImgActivity : BaseActivity() {

    // Cap on total images; onAdd compares it against the adapter count minus the add placeholder.
    private val maxSize = 25
    // A bizStatus of 1 selects the contract-scan title and the "contract_photo" prefix; any other
    // value selects tenant-document mode.
    private val mBizStatus by lazy { intent.getInt("bizStatus", 1) }
    private val mContractId by lazy { intent.getInt("contractId") }
    internal val images = mutableListOf<FaradayMedia>()
    private var prefix = ""
    // Lazy, so AdapterSetup reads images only when the adapter is first used at the recyclerView
    // assignment, after onCreate has filled the list.
    internal val adapter by lazy { XAdapter().apply(AdapterSetup(this)) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (mBizStatus == 1) "合同扫描件" else "承租方证件")
        prefix = if (mBizStatus == 1) "contract_photo" else "certifs_photo"
        val extraImages = intent.extras?.get("images")
        val imageList = if (extraImages != null) {
            extraImages as? ArrayList<String>
        } else {
            //flutter
            val obj = intent.extras?.get("_args")
            if (obj is Map<*, *>) {
                obj["images"] as? ArrayList<String>
            } else {
                // A non-map "_args" aborts onCreate with an exception, while a missing one falls
                // through to the URI query.
                if (obj != null) throw Exception("flutter 传值必须是map")
                intent.data?.getQueryParameter("images")?.let { it as? ArrayList<String> }
            }
        }
        imageList?.map { it.replace("https://static.example/", "") }?.also {
            images.addAll(it.map { path ->
                FaradayMedia.fromServer(path).first()
            })
        }
        recyclerView.adapter = adapter
        recyclerView.attachMoveHelper(adapter, adapter.data)
        saveBtn.setOnClickListener { onSave() }
    }

    private fun onSave() = loading {
        //待上传
        val normalData = adapter.data.filterIsInstance<FaradayMedia>()
        val uploadList = normalData.map { it.copyPrefix(prefix) }
        ImageManager.uploadMedias(uploadList)
        // Each saved name comes from the media's "url" entry, then its "name" entry, then its url
        // property.
        val paths = uploadList.map { mapOf("name" to (it["url"] as? String ?: it["name"] as? String ?: it.url)) }
        val body: HashMap<String, Any> = hashMapOf("bizStatus" to mBizStatus, "images" to paths)
        Net.jsonRetrofit.create(ContractService::class.java).modifyImages(mContractId, body)
        toast("保存成功")
        pop("result" to true)
        finish()
    }

    /*添加图片*/
    internal fun onAdd() {
        // The size excludes the placeholder. With 20 images, itemCount is 21 and size is 20, so
        // the picker may return 5 more, inserted at index 20, just before the placeholder.
        val size = adapter.itemCount - 1
        when {
            size >= maxSize -> showError("最多只能上传${maxSize}张照片")
            else -> ImgSrcPop(context).show { src ->
                MediaUtil.getImage(context as FragmentActivity, maxSize - size, src) { paths ->
                    adapter.addAll(paths.map { FaradayMedia.Image.local(null, it) }, size)
                }
            }
        }
    }

    /*图片预览*/
    internal fun showImagePage(position: Int) {
        // The placeholder is last, so an image's adapter position equals its index in this
        // filtered list; the preview callback writes edited media back at that position.
        val imageList = adapter.data.filterIsInstance<FaradayMedia>()
        MediaChannel.previewImage(context, imageList, position) { pos, media ->
            adapter.update(pos, media)
        }
    }

    override fun buildView() = R.layout.activity_edit_contract_img

}
