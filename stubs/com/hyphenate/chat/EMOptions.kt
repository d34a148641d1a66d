// Stand-in for the IM SDK's EMOptions: the settings handed to EMClient.init, kept as given.
package com.hyphenate.chat

import com.hyphenate.push.EMPushConfig

class EMOptions {
    var appKey: String? = null
    var isAutoLogin: Boolean = true
    var pushConfig: EMPushConfig? = null
}
