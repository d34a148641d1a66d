/*
 * Handles push callbacks from the JPush SDK; three of them act and the rest only log. An arriving
 * notification plays a bundled sound named in its JSON extras. A tapped notification hands its raw
 * extras string to the Flutter side through Faraday. A pass-through custom message with templateId
 * 92 becomes a PromotionRefreshByPushEvent on Bus. Each handler parses its own payload and keeps
 * no state between calls, and a null message or empty extras ends the handler with no effect.
 */
package com.brarato.modules.message.receiver

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.brarato.R
import com.brarato.base.utils.Bus
import com.brarato.base.utils.LogUtil
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.channels.postNotification
import com.brarato.modules.message.utils.MediaPlayerRawUtils
import com.brarato.service.entity.event.PromotionRefreshByPushEvent

import faraday.utils.NotificationKey

import org.json.JSONException
import org.json.JSONObject

class PushMessageReceiver : JPushMessageReceiver() {
    companion object {
        private const val TAG = "PushMessageReceiver"
    }

    override fun onMessage(context: Context, customMessage: CustomMessage?) {
        LogUtil.i(TAG, "[onMessage] $customMessage")
        processCustomMessage(customMessage)
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage?) {
        LogUtil.i(TAG, "[onNotifyMessageOpened] $message")
        openNotification(context, message)
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        LogUtil.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage?) {
        LogUtil.i(TAG, "[onNotifyMessageArrived] $message")
        receivingNotification(context, message)
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage) {
        LogUtil.i(TAG, "[onNotifyMessageDismiss] $message")
    }

    override fun onRegister(context: Context?, registrationId: String) {
        LogUtil.i(TAG, "[onRegister] $registrationId")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        LogUtil.i(TAG, "[onConnected] $isConnected")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage) {
        LogUtil.i(TAG, "[onCommandResult] $cmdMessage")
    }

    /**
     * Picks a sound from the "soundFile" key of the notification extras. A missing key, or a file
     * name not among the six listed, gives null and nothing is played; for example
     * "notice_clean_task_01.mp3" plays R.raw.notice_clean_task_01. Extras that are not a valid
     * JSON object throw JSONException, which is caught and only printed.
     */
    private fun receivingNotification(context: Context, message: NotificationMessage?) {
        if (message == null) return
        val notificationExtras = message.notificationExtras
        if (notificationExtras.isNullOrEmpty()) return
        try {
            val extras = JSONObject(notificationExtras)
            val soundFile = extras.optString("soundFile")
            val rawResId = when (soundFile) {
                "notice_finance_order_01.mp3" -> R.raw.notice_finance_order_01
                "notice_feedback_task_01.mp3" -> R.raw.notice_feedback_task_01
                "notice_clean_task_01.mp3" -> R.raw.notice_clean_task_01
                "notice_repair_task_01.mp3" -> R.raw.notice_repair_task_01
                "notice_yfx_task_01.mp3" -> R.raw.notice_yfx_task_01
                "notice_house_task_01.mp3" -> R.raw.notice_house_task_01
                else -> null
            }
            rawResId?.let { MediaPlayerRawUtils.start(context, it) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 处理极光点击通知
     */
    private fun openNotification(context: Context, message: NotificationMessage?) {
        if (message == null) return
        val notificationExtras = message.notificationExtras ?: return
        // The extras go on as the unparsed string, so the receiving side has to decode the JSON
        // itself.
        postNotification(Faraday, NotificationKey.NotificationPressed.event, notificationExtras)
    }

    /**
     * 极光透传消息处理
     */
    private fun processCustomMessage(customMessage: CustomMessage?) {
        customMessage ?: return
        try {
            // A message with no extra payload stops here; a malformed payload throws and is
            // handled by the catch below.
            val extras = customMessage.extra?.let { JSONObject(it) } ?: return
            // optInt returns 0 when the key is missing or not numeric, so such a message matches
            // no branch and is ignored.
            val templateId = extras.optInt("templateId")
            when (templateId) {
                //房源推广 自动定价 和最新浏览
                92 -> {
                    val projectResult = extras.optInt("result")
                    val houseId = extras.optInt("houseId")
                    val roomId = extras.optInt("roomId")
                    LogUtil.i(TAG, "houseId : $houseId  ，roomId： $roomId")
                    // A missing or non-numeric "result" also reads as 0 and takes the else branch.
                    // For example, houseId 15, roomId 3 and result 1 send key "15-3" with result 1
                    // and no message text.
                    if (projectResult == 1) {
                        val key = "$houseId-$roomId"
                        Bus.send(PromotionRefreshByPushEvent(key, projectResult))
                    } else {
                        val message = extras.optString("message")
                        val key = "$houseId-$roomId"
                        Bus.send(
                            PromotionRefreshByPushEvent(
                                key, projectResult, message,
                            ),
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is caught here, not only JSON errors, so a bad payload does not
            // propagate out of onMessage.
            e.printStackTrace()
        }
    }
}
