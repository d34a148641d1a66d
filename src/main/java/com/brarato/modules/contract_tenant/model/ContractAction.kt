/*
 * Opens TenantContractActivity in one of several modes, passing the mode constant as the action
 * extra along with house and room ids. Create and modify start it from any Context without waiting
 * for an outcome. Reset, renew and reserve need a BaseActivity because they listen for a result.
 * On RESULT_OK they pass RESULT_OK back to their own caller and finish, so the launching screen
 * closes once the contract flow succeeds.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity
import android.content.Context
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.startForResult
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

object ContractAction {
    /**
     * Integer mode codes sent as the action extra so the target screen can tell which flow to run.
     */
    const val CREATE = 0
    const val RESET = 1
    const val RENEW = 2
    const val RESERVE = 3
    const val MODIFY = 4
    const val YFX = 5
    
    /**
     * Only create sends buildingId and addressFull. fullName and mobilePhone default to null and
     * are still placed in the pairs when null.
     */
    fun create(
        context: Context,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        buildingId: Int,
        address: String,
        fullName: String? = null,
        mobilePhone: String? = null
    ) {
        context.startActivity<TenantContractActivity>(
            "action" to CREATE,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "buildingId" to buildingId,
            "addressFull" to address,
            "fullName" to fullName,
            "mobilePhone" to mobilePhone
        )
    }
    
    fun reset(
        context: BaseActivity,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        contractId: Int
    ) {
        // The intent is built with intentFor rather than startActivity so startForResult can
        // observe the outcome.
        val intent =
            context.intentFor<TenantContractActivity>(
                "action" to RESET,
                "bizType" to bizType,
                "houseId" to houseId,
                "roomId" to roomId,
                "contractId" to contractId
            )
        // Any other result, including a cancel, leaves this screen open, and the returned data
        // intent is ignored.
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                context.setResult(Activity.RESULT_OK)
                context.finish()
            }
        }
    }
    
    fun renew(
        context: BaseActivity,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        contractId: Int,
        binding: Int
    ) {
        // Same flow as reset, but the binding value is also forwarded.
        val intent =
            context.intentFor<TenantContractActivity>(
                "action" to RENEW,
                "bizType" to bizType,
                "houseId" to houseId,
                "roomId" to roomId,
                "binding" to binding,
                "contractId" to contractId
            )
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                context.setResult(Activity.RESULT_OK)
                context.finish()
            }
        }
    }
    
    fun reserve(
        context: BaseActivity,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        contractId: Int
    ) {
        val intent =
            context.intentFor<TenantContractActivity>(
                "action" to RESERVE,
                "bizType" to bizType,
                "houseId" to houseId,
                "roomId" to roomId,
                "contractId" to contractId
            )
        // As with reset, only RESULT_OK closes the calling screen and reports success upward.
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                context.setResult(Activity.RESULT_OK)
                context.finish()
            }
        }
    }
    
    fun modify(
        context: Context,
        bizType: Int,
        houseId: Int,
        roomId: Int,
        contractId: Int,
        modifyFlag: Int
    ) {
        // Unlike reset, renew and reserve, no result is awaited, so the caller stays open whatever
        // the outcome. modifyFlag travels alongside contractId.
        context.startActivity<TenantContractActivity>(
            "action" to MODIFY,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "modifyFlag" to modifyFlag,
            "contractId" to contractId
        )
    }
}
