// Stand-in for the JPush SDK: a pass-through (custom) message whose extras are a JSON string.
package cn.jpush.android.api

class CustomMessage(var message: String? = null, var extra: String? = null) {
    override fun toString() = "CustomMessage{message=$message, extra=$extra}"
}
