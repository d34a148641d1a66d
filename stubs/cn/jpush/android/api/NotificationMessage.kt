// Stand-in for the JPush SDK: a notification message whose extras are a JSON string.
package cn.jpush.android.api

class NotificationMessage(var notificationTitle: String? = null, var notificationContent: String? = null, var notificationExtras: String? = null) {
    override fun toString() = "NotificationMessage{title=$notificationTitle, content=$notificationContent, extras=$notificationExtras}"
}
