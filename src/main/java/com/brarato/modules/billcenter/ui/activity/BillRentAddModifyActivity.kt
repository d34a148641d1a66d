/*
 * Edits one rent line item in a form screen that is launched for a result and hands back the item
 * as JSON. actionStart packs the add/modify flag, list position, end date, pay flag and the
 * existing item's JSON into extras, and runs the caller's callback with the returned string. On
 * creation the screen sets its title and buttons, then builds the form from the decoded item.
 * Saving validates the form, reads the elements back by tag, checks the dates and the amount cap,
 * and returns the updated item. Deleting returns a bare item that carries only a delete mark and
 * the position.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.startForResult
import com.brarato.ext.setTintColor
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.billcenter.ui.form.CreateBillRentModifyForm
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.InputElement

import kotlinx.android.synthetic.main.activity_rent_info.*

import org.jetbrains.anko.intentFor

class BillRentAddModifyActivity:BaseActivity() {

    companion object {

        private const val EXTRA_ISADD: String = "isAdd"

        private const val EXTRA_RENT_END: String = "rentEnd"

        private const val EXTRA_PRLIST_BEAN: String = "prList_bean"

        private const val EXTRA_MODIFY_POSITION: String = "modify_position"

        private const val EXTRA_HASPAY: String = "hasPay"

        /**
         * The callback receives the JSON string under "preListData", and only when the activity
         * finishes with RESULT_OK and that extra is present.
         */
        fun actionStart(
                context: FragmentActivity,
                hasPay: Int,
                isAdd: Boolean,
                rentEnd: String,
                position: Int? = 0,
                preListString: String?,
                method: (String) -> Unit
        ) {

            startForResult(context, context.intentFor<BillRentAddModifyActivity>(
                    EXTRA_ISADD to isAdd,
                    EXTRA_MODIFY_POSITION to position,
                    EXTRA_RENT_END to rentEnd,
                    EXTRA_PRLIST_BEAN to preListString,
                    EXTRA_HASPAY to hasPay)) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra("preListData")?.let(method)
                }
            }
        }

    }

    private val mHasPay: Int by lazy { intent.getIntExtra(EXTRA_HASPAY, 1) }

    private val mIsAdd: Boolean by lazy { intent.getBooleanExtra(EXTRA_ISADD, false) }

    private val mPosition: Int by lazy { intent.getIntExtra(EXTRA_MODIFY_POSITION, 0) }

    /**
     * Gson returns null for a null JSON string, so adding without an existing item leaves this
     * null; canModify and canDelete then both report true.
     */
    private val mPrListBean: RentResponse.PrListBean? by lazy { Gson().fromJson(intent.getString(EXTRA_PRLIST_BEAN), RentResponse.PrListBean::class.java) }

    private val rentEnd by lazy { intent.getStringExtra(EXTRA_RENT_END) }

    /**
     * The form is bound to the layout's recyclerView, so it must not be touched before the content
     * view exists.
     */
    private val mForm: Form by lazy { Form(this, recyclerView) }

    override fun buildView() = R.layout.activity_rent_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(toolbarTitle())
        initButtons()
        initElements()
    }

    /**
     * Read-only takes priority: an existing item that allows neither full nor amount-only edits
     * gets the detail title even in add mode.
     */
    private fun toolbarTitle(): String {
        return when {
            !canModify() -> "详情"
            mIsAdd -> "添加收款项"
            else -> "修改"
        }
    }


    /**
     * 根据新增或修改, 设置按钮显示内容
     */
    private fun initButtons() {
        // The button bar is hidden only when the item can be neither edited nor deleted.
        btnLayout.setVisible(canModify() || canDelete())
        cancelBtn.text = if (mIsAdd) "取消" else "删除"
        saveBtn.setVisible(canModify())
        cancelBtn.setVisible(canDelete())
        // When delete is the only visible action, it gets the tinted style with white text.
        if (!saveBtn.isVisible && cancelBtn.isVisible) {
            cancelBtn.setTintColor()
            cancelBtn.setTxtColor(R.color.white)
        }

        saveBtn.onClick {
            onSave()
        }

        cancelBtn.onClick {
            onCancel()
        }
    }

    private fun canModify(): Boolean {
        val bean = mPrListBean ?: return true
        return bean.canModify() || bean.canAmountModify()
    }

    private fun canDelete(): Boolean {
        return mPrListBean?.canDelete() ?: true
    }


    private fun initElements() {
        CreateBillRentModifyForm().create(mForm, mPrListBean, mIsAdd, rentEnd)
    }


    /**
     * Elements are looked up by the tags that CreateBillRentModifyForm assigns; the type picker is
     * force-cast and must hold an IdentifiableModel.
     */
    private fun onSave() {
        if (mForm.extIsNotValid()) return
        val elementTagType = mForm.getElementByTag("elementTagType") as? PickerElement<*>
        val moneyElement = mForm.getElementByTag("moneyElement") as? InputElement<*>
        val startTimeElement = mForm.getElementByTag("startTimeElement") as? DatePickerElement
        val endTimeElement = mForm.getElementByTag("endTimeElement") as? DatePickerElement
        val docElement = mForm.getElementByTag("docElement") as? TextAreaElement

        val remark = docElement?.value
        val iModel = elementTagType!!.value!! as IdentifiableModel
        val tyId = iModel.id
        val moneyAmount = moneyElement?.value as Float?
        val rentStart = startTimeElement?.value
        val rentEnd = endTimeElement?.value
        // The share flag is stored as 1 when the chosen type id is in the user's share fee types,
        // else 0.
        val flagInt = tyId.isShareFlag()


        // Equal start and end dates pass because after is strict; a missing date skips the check.
        if (rentStart != null && rentEnd != null && rentStart.after(rentEnd)) {
            showError("结束时间需大于开始时间")
            return
        }


        // For payType 3 the amount is capped by preAmount, e.g. preAmount 500.0 and 600 entered
        // shows an error; an empty amount counts as 0.0 and passes.
        if (mPrListBean?.payType == 3) {
            if ((moneyAmount?.toDouble() ?: 0.0) > (mPrListBean?.preAmount ?: 0.0)) {
                showError("金额不得多于${mPrListBean?.preAmount ?: 0}元")
                return
            }
        }

        // When modifying, the decoded item is changed in place, so fields the form does not set
        // keep their incoming values.
        val prListBean = mPrListBean ?: RentResponse.PrListBean()
        prListBean.let {
            it.typeId = tyId
            it.typeName = iModel.description
            it.rentStart = rentStart?.format("yyyy-MM-dd")
            it.rentEnd = rentEnd?.format("yyyy-MM-dd")
            it.amount = moneyAmount?.toDouble() ?: 0.0
            it.shareFlag = if (flagInt) 1 else 0
            it.position = mPosition
            it.del = false
            it.isAdd = mIsAdd
            it.hasPay = mHasPay
            it.remark = remark
            showMsg("保存成功")
        }
        val intent = Intent()
        intent.putExtra("preListData", Gson().toJson(prListBean))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }



    /**
     * Returns false when the preference, its comm block or the share type list is null.
     */
    private fun Int.isShareFlag() = UserManager.getPreference()?.comm?.shareFeeType?.contains(this) ?: false


    /**
     * In add mode nothing is set, so the activity finishes with RESULT_CANCELED and the caller's
     * callback does not run.
     */
    private fun onCancel() {
        if (!mIsAdd) {
            val prListBean = RentResponse.PrListBean()
            prListBean.del = true
            prListBean.position = mPosition
            showMsg("删除成功")
            val intent = Intent()
            intent.putExtra("preListData", Gson().toJson(prListBean))
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

}
