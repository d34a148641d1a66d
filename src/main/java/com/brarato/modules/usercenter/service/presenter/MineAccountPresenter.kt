/*
 * Loads the user's profile and company details into an account form, then saves edits back to the
 * server. Work runs inside BaseActivity.loading blocks that call suspend functions, so the context
 * passed in must be a BaseActivity. On submit, the form is validated and its values are copied. A
 * newly picked photo is then uploaded and replaced by its returned name, and the values are sent.
 * The returned user is stored, Flutter is notified, and the screen closes.
 */
package com.brarato.modules.usercenter.service.presenter

import android.app.Activity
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
import com.brarato.modules.usercenter.service.presenter.view.MineAccountView
import com.brarato.service.entity.response.User
import com.brarato.service.entity.response.UserInfoZipResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.login.model.LoginModel

import faraday.utils.FaradayMedia
import faraday.utils.notifyFlutter
import faraday.utils.NotificationKey

/**
 * 我的页面
 */
class MineAccountPresenter(private val mContext: Context, private val mView: MineAccountView, provider: LifecycleProvider<*>) : BasePresenter<MineAccountView>(provider) {

    /**
     * The two requests run one after the other, and the form is built only after both return, from
     * one combined response.
     */
    fun getUserInfo() {
        (mContext as BaseActivity).loading {
            val userService = Net.jsonRetrofit.create(UserService::class.java)
            val userInfo = userService.userInfo()
            val companyInfo = Net.jsonRetrofit.create(UserService::class.java).companyInfo()
            mView.createForm(UserInfoZipResponse(userInfo, companyInfo))
        }
    }

    fun submitAccountInfo(form: Form) {
        if (form.extIsNotValid())
            return
        val values = form.getValues(false)
        // The values are copied into a mutable HashMap so that uploadFormImage can overwrite the
        // photo entry in place.
        submit(HashMap(values))
    }


    private fun submit(value: HashMap<String, Any?>) {
        (mContext as BaseActivity).loading {
            // This must run before reviseUseInfo so the server gets the uploaded image name, not
            // the local media object; an unchanged photo that is not a FaradayMedia leaves the map
            // as it is.
            uploadFormImage("photo", "user_photo", value)
            val userInfo = Net.jsonRetrofit.create(UserService::class.java).reviseUseInfo(value)
            submitSucceed(userInfo)
        }
    }

    /**
     * 上传图片获取图片url地址
     */
    suspend fun uploadFormImage(tag: String, prefix: String, values: MutableMap<String, Any?>) {
        (values[tag] as? FaradayMedia)?.let { media ->
            values[tag] = (ImageManager.uploadAsync(prefix, listOf(media))[0] as MutableMap<String, Any?>)["name"] ?: ""
        }
    }

    /**
     * 提交成功之后，告诉flutter，刷新用户信息
     */
    private fun submitSucceed(user: User) {
        // The returned user is saved locally first; then Flutter is told to refresh the head
        // photo, and the activity finishes.
        LoginModel().saveUser(user)
        notifyFlutter(NotificationKey.UpdateHeadPhoto)
        showMsg("修改成功")
        (mContext as Activity).finish()
    }


}
