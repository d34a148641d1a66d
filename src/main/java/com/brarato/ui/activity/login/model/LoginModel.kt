package com.brarato.ui.activity.login.model

import android.app.Activity
import com.brarato.MainActivity
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.common.UserManager
import com.brarato.service.entity.response.User
import com.brarato.ui.activity.login.RegisterWaitingActivity
import org.jetbrains.anko.startActivity

/** What follows a sign-in: the token is already saved by the request itself. */
class LoginModel {
    fun saveUser(user: User) {
        UserCache.userId = user.userId
        UserCache.companyId = user.companyId
        UserCache.employeeId = user.employeeId
        UserCache.setSuperFlag(user.superFlag)
        UserCache.userName = user.userName ?: user.firstName
        UserCache.userPhone = user.mobilePhone
        UserCache.photo = user.photo
        UserCache.isDemo = user.isDemo
    }

    /** Keeps the user, then opens the home container, or the review page while under review. */
    fun onLoginSuccess(activity: Activity, user: User) {
        saveUser(user)
        UserTempCache.saveActivityFlag(user.activityFlag)
        if (user.activityFlag == 0) {
            activity.startActivity<RegisterWaitingActivity>()
        } else {
            UserManager.refreshRequests()
            MainActivity.open(activity)
        }
        activity.finish()
    }
}
