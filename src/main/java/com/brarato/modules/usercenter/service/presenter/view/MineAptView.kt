package com.brarato.modules.usercenter.service.presenter.view

import com.brarato.service.entity.response.CompanyInfoResponse

/** The apartment (company) information screen: builds its form from the company info. */
interface MineAptView {
    fun createForm(companyInfoResponse: CompanyInfoResponse)
}
