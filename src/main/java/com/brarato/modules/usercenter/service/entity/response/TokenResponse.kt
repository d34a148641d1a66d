/*
 * Carries the access_token and expires_in values that refreshToken emits.
 */
package com.brarato.modules.usercenter.service.entity.response

class TokenResponse(
        val access_token: String,
        val expires_in: Int
)
