package com.brarato.base.utils

import java.security.MessageDigest

object MD5 {
    /** The MD5 digest of the UTF-8 text as 32 lower-case hex digits; "" for null. */
    @JvmStatic
    fun getMD5(text: String?): String {
        if (text == null) return ""
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
