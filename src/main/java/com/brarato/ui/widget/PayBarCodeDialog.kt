/*
 * Loads the payment code image into a dialog. onCreate sets the layout, then starts a coroutine on
 * the main scope that fetches wallet/pay_code and loads the returned url into codeImg.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.loadUrl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import retrofit2.http.GET

/** Shows the company's payment code, which tenants scan to pay. */
class PayBarCodeDialog(context: Context) : BaseDialog(context) {
    class PayCode(val url: String? = null)

    interface PayCodeApi {
        @GET("wallet/pay_code")
        suspend fun payCode(): PayCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_code)
        // A failed request goes to NetErrorHandler, and the image is not loaded.
        MainScope().launch(NetErrorHandler) {
            val code = Net.create<PayCodeApi>().payCode()
            // A null url is passed to loadUrl as it is.
            findViewById<ImageView>(R.id.codeImg).loadUrl(code.url)
        }
    }
}
