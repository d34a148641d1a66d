package com.brarato.ui.activity.login.bean

/**
 * A sign-in: [code] holds the password (type 1) or the SMS code (type 2); [password] repeats the
 * password, empty for an SMS sign-in.
 */
class LoginReq(val mobile: String, val code: String, val password: String, val loginType: Int)
