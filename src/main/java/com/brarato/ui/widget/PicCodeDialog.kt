/*
 * Asks for a picture code before an SMS code is sent to the phone number. toLogin and toFindPsd
 * store the SMS type and callback, then show the dialog. onCreate loads the picture, which reloads
 * when tapped. On confirm, it posts the phone, the typed code and the type to sys/sms_code. The
 * dialog closes and the callback runs only once that request returns.
 */
package com.brarato.ui.widget

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.loadUrl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The picture code asked before an SMS code is sent to [phone]; once the backend accepts it and
 * has sent the SMS, the callback runs.
 */
class PicCodeDialog(activity: Activity, private val phone: String) : BaseDialog(activity) {
    interface SmsApi {
        /** type: 1 sign-in, 2 find password */
        @FormUrlEncoded
        @POST("sys/sms_code")
        suspend fun sendSmsCode(
            @Field("mobile") mobile: String, @Field("picCode") picCode: String, @Field("type") type: Int
        ): ResponseBody
    }

    /**
     * 1 for sign-in or 2 for find password, as set by open. It is sent as the type field.
     */
    private var type = 1
    private var onSent: () -> Unit = {}

    fun toLogin(onSent: () -> Unit) = open(1, onSent)

    fun toFindPsd(onSent: () -> Unit) = open(2, onSent)

    /**
     * Type and callback are stored before show, and they are read when the confirm button is
     * clicked.
     */
    private fun open(type: Int, onSent: () -> Unit) {
        this.type = type
        this.onSent = onSent
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pic_code)
        val codeImg = findViewById<ImageView>(R.id.codeImg)
        // The current time in the query gives every load a new URL, so tapping the image fetches a
        // fresh picture.
        val refresh = { codeImg.loadUrl("${Net.BASE_URL}sys/pic_code?mobile=$phone&t=${System.currentTimeMillis()}") }
        refresh()
        codeImg.setOnClickListener { refresh() }
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            val picCode = findViewById<EditText>(R.id.codeTxt).text.toString().trim()
            // A code that is empty after trimming shows an error, and no request is sent.
            if (picCode.isEmpty()) return@setOnClickListener showError("请输入图形验证码")
            MainScope().launch(NetErrorHandler) {
                // If the request throws, NetErrorHandler receives the error, and the dialog stays
                // open without calling onSent.
                Net.create<SmsApi>().sendSmsCode(phone, picCode, type)
                dismiss()
                onSent()
            }
        }
    }
}
