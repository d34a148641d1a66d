/*
 * Sends text, images, links, files and mini-program cards to WeChat through one IWXAPI held by
 * this singleton object. The init block registers the app when the object is first used, and
 * registers it again whenever WeChat broadcasts its refresh action. Each share method shows a
 * toast and returns if WeChat is not installed. Otherwise it builds a media object, wraps it in a
 * WXMediaMessage and puts that in a SendMessageToWX.Req, usually with a millisecond-timestamp
 * transaction and a scene, then calls sendReq. Methods that need a bitmap load it inside a
 * MainScope coroutine, so they return before the request is sent, and share picks one of them by
 * mediaType.
 */
package com.brarato.utils

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.createUri
import com.brarato.ext.getBytes
import com.brarato.ext.loadBitmap
import com.brarato.ext.reSize
import com.brarato.ext.save

import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 微信通用
 */
object WXShareUtils {

    /**
     * Built on first access, and the init block below reads it at once, so it exists from the
     * moment the object is first referenced.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(AppProvider.context, "")
    }

    /**
     * Runs once, when the object is first referenced. The anonymous receiver is registered on the
     * app context and no reference to it is kept, so it stays registered for the life of the
     * process.
     */
    init {
        wxApi.registerApp("")
        // 微信刷新时重新注册
        AppProvider.context.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    wxApi.registerApp("")
                }
            },
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        )
    }

    /**
     * Asks the SDK on every read rather than caching the answer, so installing or removing WeChat
     * is seen on the next call.
     */
    val isWXAppInstalled: Boolean
        /**
         * 检查微信是否安装
         */
        get() = wxApi.isWXAppInstalled

    /**
     * Decides whether shareImage and shareLink reach WeChat at all; when it is false, they save
     * the image or copy the link instead.
     */
    val isAbleShare: Boolean
        get() = "".isNotEmpty()

    /**
     * 转发文本并且不回调结果
     */
    fun shareText(str: String) {
        // This method and the others check only that WeChat is installed; they rely on the init
        // block for registration.
        if (!wxApi.isWXAppInstalled) {
            "您未安装微信应用，无法分享到微信".toast()
            return
        }

        // 设置文本会话
        val textObj = WXTextObject()
        textObj.text = str

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = str

        val req = SendMessageToWX.Req()
        // The transaction is the current time in milliseconds, so two requests made in the same
        // millisecond get the same id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg

        wxApi.sendReq(req)
    }

    /**
     *
     * 分享图片 bitmap
     * @param bitmap
     * @param scene
     */

    fun shareBitmap(bitmap: Bitmap, scene: WxScene = WxScene.Session): Boolean {
        // Returns false only when WeChat is missing; true means the send was scheduled, not that
        // WeChat accepted it.
        val b = wxApi.isWXAppInstalled
        if (!b) {
            "您未安装微信应用，无法分享到微信".toast()
            return false
        }
        // Each call starts a new MainScope that nothing cancels, so the request is still sent even
        // if the caller's screen is gone.
        MainScope().launch {
            val imgObj = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            kotlin.run {
                // The full bitmap travels in imgObj, while the thumbnail bytes come from
                // bitmap.reSize(32).
                msg.thumbData = bitmap.reSize(32).getBytes()
                msg.mediaObject = imgObj
            }
            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.scene = scene.id
            req.message = msg
            wxApi.sendReq(req)
        }

        return true
    }

    /**
     * 分享到微信小程序（api）
     *
     * @param url 预览图图片地址
     * @param path 分享的跳转页路径
     * @param title 标题
     * @param desc 描述
     * @param originId 原始id
     * @param miniProgramType 小程序类型
     */
    fun shareToMiniProgram(
        url: String?, path: String?, title: String?, desc: String?,
        originId: String = WX_ORIGIN_ID,
        miniProgramType: Int? = null
    ) {

        if (!isWXAppInstalled) {
            "您未安装微信应用，无法分享到微信".toast()
            return
        } else {
            // path 是目标页面打开的路径，可以传递参数
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
            // A null type falls back to 0.
            miniProgramObj.miniprogramType =
                miniProgramType ?: 0// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = originId // 小程序原始ID 正式
            miniProgramObj.path = path

            MainScope().launch {

                // If url is null or loading gives null, thumbData stays null and the card is sent
                // without a preview.
                val b = url?.let { AppProvider.context.loadBitmap(it) }

                val msg = WXMediaMessage(miniProgramObj)
                msg.thumbData = b?.reSize(128)?.getBytes()

                msg.title = title ?: ""
                msg.description = desc ?: ""
                val req = SendMessageToWX.Req()
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                // The scene is fixed here; this method takes no WxScene, unlike the other share
                // methods.
                req.scene = SendMessageToWX.Req.WXSceneSession // 设置发送到会话   朋友圈的参数是：req.scene = WXSceneTimeline。收藏的参数是：req.scene = WXSceneFavorite
                wxApi.sendReq(req)
            }
        }
    }

    /**
     * 分享图片（从url地址下载）
     *
     * @param url
     * @param scene
     */
    fun shareImage(url: String?, scene: WxScene = WxScene.Session) {

        if (!isAbleShare) {
            // If url is null or the bitmap fails to load, the apply block is skipped and the user
            // sees no message.
            MainScope().launch {
                url?.let { AppProvider.context.loadBitmap(it) }?.apply {
                    val b = save()
                    if (b) "图片已保存到相册，请打开微信分享".showMsg()
                    else "保存失败".showMsg()
                }
            }
            return
        }

        // WeChat installation is checked only after the isAbleShare fallback, so the save path
        // works without WeChat.
        val b = wxApi.isWXAppInstalled
        if (!b) {
            "您未安装微信应用，无法分享到微信".toast()
            return
        }

        MainScope().launch {
            val bmp = url?.let { AppProvider.context.loadBitmap(it) }

            val msg = WXMediaMessage()
            run {
                msg.mediaObject = WXImageObject(bmp)
                // When bmp is null, thumbData is null as well.
                msg.thumbData = bmp?.reSize(32)?.getBytes()
            }

            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.scene = scene.id
            req.message = msg
            wxApi.sendReq(req)
        }
    }

    /**
     * 分享链接
     * @param thumbUrl  链接缩略图
     * @param link  链接url
     * @param title 链接标题
     * @param desc  链接描述
     * @param scene 分享场景
     */
    fun shareLink(
        thumbUrl: String?,
        link: String?,
        title: String?,
        desc: String?,
        scene: WxScene = WxScene.Session
    ) {
        if (!isAbleShare) {
            val clipboardManager =
                AppProvider.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The link is copied without the null or empty check that the WeChat path below
            // applies.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("shareLink", link))
            "链接已复制，请打开微信分享".showMsg()
            return
        }

        val b = wxApi.isWXAppInstalled
        if (!b) {
            "您未安装微信应用，无法分享到微信".toast()
            return
        } else if (link.isNullOrEmpty()) {
            "链接地址不正确".toast()
            return
        }

        MainScope().launch {
            val bmp = thumbUrl?.let { AppProvider.context.loadBitmap(it) }

            //初始化一个WXWebpageObject对象   WebPageUrl
            val wxMediaObj = WXWebpageObject()
            wxMediaObj.webpageUrl = link

            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            val msg = WXMediaMessage(wxMediaObj)
            msg.title = title ?: ""
            msg.description = desc ?: ""
            run {
                msg.thumbData = bmp?.reSize(32)?.getBytes()
            }

            val req = SendMessageToWX.Req()
            req.message = msg
            req.scene = scene.id
            req.userOpenId = WX_ORIGIN_ID
            wxApi.sendReq(req)
        }
    }

    /**
     * 分享文件
     * @param filePath String
     * @param title String
     */
    fun shareFile(
        filePath: String?,
        title: String?,
        scene: WxScene = WxScene.Session,
    ) {
        if (!wxApi.isWXAppInstalled) {
            "您未安装微信应用，无法分享到微信".toast()
            return
        }

        if (filePath.isNullOrEmpty()) {
            "找不到文件".toast()
            return
        }

        // The callback runs later for downloaded files and at once for local paths. If no Uri can
        // be made, the callback never runs and the user sees nothing.
        getUri(filePath) { uri ->
            val fileObj = WXFileObject()
            // WeChat receives the Uri string, not the raw path.
            fileObj.filePath = uri.toString()

            val msg = WXMediaMessage(fileObj)
            msg.title = title ?: ""

            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = scene.id
            wxApi.sendReq(req)
        }
    }


    // 网络地址先下载，本地路径直接转换为 Uri
    private fun getUri(path: String, callback: (Uri) -> Unit) {
        if (path.startsWith("http"))
            SystemDownloader.download(path, null, callback)
        else {

            val createUri = File(path).createUri()

            createUri?.let {
                callback(it)
            }
        }
    }

    /**
     * mediaPath is read as the thumbnail URL for Link, the image URL for Image, the file path for
     * File and the preview URL for Mini. An unmatched mediaType does nothing. A null miniAppId
     * becomes an empty string, not WX_ORIGIN_ID.
     */
    fun share(
        mediaPath: String?,
        link: String?, title: String?, desc: String?,
        mediaType: Int,
        scene: WxScene = WxScene.Session,
        miniAppId: String?,
        miniProgramType: Int?,
        miniPath: String?,
    ) {
        if (mediaType == ShareMediaType.Link.id) {
            shareLink(mediaPath, link, title, desc, scene)
        } else if (mediaType == ShareMediaType.Image.id) {
            shareImage(mediaPath, scene)
        } else if (mediaType == ShareMediaType.File.id) {
            shareFile(mediaPath, title, scene)
        } else if (mediaType == ShareMediaType.Mini.id) {
            shareToMiniProgram(mediaPath, miniPath, title, desc, miniAppId ?: "", miniProgramType)
        }
    }

    /**
     * Default originId for shareToMiniProgram; shareLink also puts it in userOpenId.
     */
    const val WX_ORIGIN_ID = "gh_43d6142a3681" // 原始ID

    const val WX_ORIGIN_ID_DIDA = "gh_83ef2e79838e" // 滴答原始ID

}
