/*
 * A dialog for two service-limit codes, opened only through the companion show, which ignores
 * every other code. For "YE-4117" it shows a single acknowledge button. For "YE-4116" it shows a
 * cancel button and a purchase button, and the purchase button opens the Flutter purchase page
 * before closing.
 */
package com.brarato.modules.contract_tenant.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setVisible
import faraday.bridge.FlutterRoute
import faraday.openFlutter
import kotlinx.android.synthetic.main.dialog_service_limit.*

class ServiceLimit(val activity: FragmentActivity, private val code: String, private val msg: String) : BaseDialog(activity) {


    companion object {

        /**
         * Any code other than the two below returns without showing anything.
         */
        fun show(context: FragmentActivity, code: String, msg: String){
            if (code == "YE-4117" || code == "YE-4116"){
                ServiceLimit(context, code, msg).show()
            }
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_limit)
        titleTxt.paint.isFakeBoldText = true
        msgTxt.text = msg
        msgTxt.setLineSpacing(0f, 1f)
        // Hiding the negative button leaves a single button that only closes the dialog.
        if (code == "YE-4117"){
            negativeBtn.setVisible(false)
            positiveBtn.text = "我知道了"

        }else{
            negativeBtn.setVisible(true)
            negativeBtn.text = "取消"
            positiveBtn.text = "去购买"
        }

        positiveBtn.setOnClickListener {
            // Both codes dismiss on the positive button, but only "YE-4116" navigates first.
            if (code == "YE-4116"){
                activity.openFlutter(FlutterRoute.PurchaseHomePage)
            }
            dismiss()
        }
        negativeBtn.setOnClickListener {
            dismiss()
        }
    }


}
