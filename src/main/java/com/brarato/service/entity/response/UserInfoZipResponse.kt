package com.brarato.service.entity.response

/** The user and company information loaded together. */
data class UserInfoZipResponse(
    val userInfoResponse: UserInfoResponse,
    val companyInfoResponse: CompanyInfoResponse
)
