package com.brarato.modules.usercenter.service.presenter.view

import com.brarato.service.entity.response.UserInfoZipResponse

/** The personal information screen: builds its form once the user and company info arrived. */
interface MineAccountView {
    fun createForm(userInfoZipResponse: UserInfoZipResponse)
}
