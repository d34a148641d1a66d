/*
 * Loads the company information into a form and sends edited values back to the server. Both calls
 * cast the context to BaseActivity and run inside its loading block.
 */
package com.brarato.modules.usercenter.service.presenter

import android.content.Context

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.loading
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.modules.usercenter.service.presenter.view.MineAptView

/**
 * 修改公司信息
 */
class MineAptPresenter(private val mContext: Context, private val mView: MineAptView, provider: LifecycleProvider<*>) : BasePresenter<MineAptView>(provider) {

    fun getCompanyInfo() {
        (mContext as BaseActivity).loading {

            val companyInfo = Net.jsonRetrofit.create(UserService::class.java).companyInfo()
            mView.createForm(companyInfo)
        }
    }

    /**
     * An invalid form returns before any request is made. If reviseCompanyInfo throws, the message
     * and finish are skipped, so the screen stays open.
     */
    fun submitAptInfo(form: Form) {
        if (form.extIsNotValid())
            return
        val activity = mContext as BaseActivity
        activity.loading {
            val values = form.getValues(false)
            Net.jsonRetrofit.create(UserService::class.java).reviseCompanyInfo(values)
            showMsg("修改成功")
            activity.finish()
        }
    }


}
