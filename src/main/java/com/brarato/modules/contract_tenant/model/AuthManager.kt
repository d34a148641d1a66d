/*
 * Gates a contract step behind a real-name identity check. The ContractParam overload either
 * continues at once or takes the flatmate's name and ID number and calls the network overload.
 * That overload runs the request inside the activity's loading wrapper. Code 1 continues silently;
 * any other code shows a dialog whose positive button continues anyway.
 */
package com.brarato.modules.contract_tenant.model

import androidx.fragment.app.FragmentActivity
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam

class AuthManager(private val activity: FragmentActivity) {

    fun checkAuth(
        needCheck: Boolean,
        params: ContractParam,
        next: (ContractParam) -> Unit
    ) {
        // With no check, next runs right away with the unchanged params.
        if (!needCheck) {
            next.invoke(params)
        } else {
            // A missing name or ID number becomes an empty string, so the request is still sent.
            val name: String = params.flatmate.firstName ?: ""
            val idNum: String = params.flatmate.idNum ?: ""
            // The result code is dropped here, and next receives the original params.
            checkAuth(name, idNum) { next.invoke(params) }
        }
    }

    fun checkAuth(
        name: String,
        idNum: String,
        onNext: (code: Int) -> Unit,
    ) {
        activity.loading {
            val code = Net.jsonRetrofit.create(
                ContractApi::class.java
            ).checkAuth(name, idNum).code
            if (code == 1) {
                onNext(code)
            } else {
                // Failed verification: the user may still choose to continue signing
                TipDialog(activity).show(
                    title = "实名认证提示",
                    msg = "身份证实名认证未通过，原因可能是身份证过期、录错等，" +
                            "请核对，或忽略本提示继续签约。", negativeTxt = "暂不签约",
                    positiveTxt = "继续签约",
                    positiveAction = { onNext(code) }
                )
            }
        }
    }

}
