/*
 * Converts chat SDK messages, message bodies and conversations into string-keyed maps for the
 * Flutter channels. Message type and status become fixed integer codes, and body maps reuse the
 * same type codes, so a text message and its body both report 1. Most nullable strings fall back
 * to the empty string, and a missing ext falls back to an empty map. A conversation map nests its
 * last message's map, which in turn nests that message's body map.
 */
@file:JvmName("YRMessageKt")

package com.brarato.yxr_im

import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMessageBody
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody

/**
 * Direction and chat type are sent as enum ordinals, while type and status use the fixed codes
 * defined below.
 */
fun EMMessage.toMap(): HashMap<String, Any> {
    val data = hashMapOf<String, Any>()
    // A message without ext still yields an empty map under ext.
    data["ext"] = ext() ?: hashMapOf<String, Any>()
    data["conversationId"] = conversationId() ?: ""
    data["type"] = type.getRawValue()
    data["acked"] = isAcked
    data["body"] = body.toMap()
    data["chatType"] = chatType.ordinal
    data["delivered"] = isDelivered
    data["direction"] = direct().ordinal
    data["from"] = from ?: ""
    // Both timestamps are sent as decimal strings rather than numbers, e.g. 42L becomes "42".
    data["localTime"] = localTime().toString()
    data["msgId"] = msgId ?: ""
    data["msgTime"] = msgTime.toString()
    data["status"] = status().getRawValue()
    data["to"] = to ?: ""
    data["unread"] = isUnread
    return data
}

/**
 * Codes are fixed per constant rather than taken from ordinal; the when is exhaustive, so any new
 * enum constant has to be given a code here before this compiles.
 */
fun EMMessage.Type.getRawValue(): Int {
    return when (this) {
        EMMessage.Type.TXT -> 1
        EMMessage.Type.IMAGE -> 2
        EMMessage.Type.VIDEO -> 3
        EMMessage.Type.LOCATION -> 4
        EMMessage.Type.VOICE -> 5
        EMMessage.Type.FILE -> 6
        EMMessage.Type.CMD -> 7
        EMMessage.Type.CUSTOM -> 8
    }
}

/**
 * SEND maps to 0 and every other direction to 1.
 */
fun EMMessage.directionValue(): Int {
    return if (this.direct() == EMMessage.Direct.SEND) 0 else 1
}

/**
 * INPROGRESS 0, CREATE 1, SUCCESS 2, FAIL 3, regardless of the order in which the enum declares
 * them.
 */
fun EMMessage.Status.getRawValue(): Int {
    return when (this) {
        EMMessage.Status.INPROGRESS -> 0
        EMMessage.Status.CREATE -> 1
        EMMessage.Status.SUCCESS -> 2
        EMMessage.Status.FAIL -> 3
    }
}

/**
 * Carries the conversation type as its ordinal plus the unread count; ext is always an empty map
 * here.
 */
fun EMConversation.toMap(): HashMap<String, Any> {
    val data = hashMapOf<String, Any>()
    data["id"] = conversationId() ?: ""
    data["type"] = type.ordinal
    data["ext"] = hashMapOf<String, Any>()
    data["unreadMessagesCount"] = this.unreadMsgCount
    val lastMessage = this.lastMessage
    // With no last message, latestMessage is an empty string instead of a map, so readers have to
    // check its type.
    data["latestMessage"] = lastMessage?.toMap() ?: ""
    return data
}

/**
 * Body type codes match EMMessage.Type.getRawValue for text, image, voice, cmd and custom; any
 * other body class gets 99 along with a fixed error string.
 */
fun EMMessageBody.toMap(): HashMap<String, Any> {
    val messageBody = this
    val data = hashMapOf<String, Any>()
    if (messageBody is EMTextMessageBody) {
        data["type"] = 1
        data["text"] = messageBody.message
    } else if (messageBody is EMImageMessageBody) {
        data["type"] = 2
        data["displayName"] = messageBody.displayName()
        // downloadStatus is sent as the enum ordinal, not as a fixed code.
        data["downloadStatus"] = messageBody.downloadStatus().ordinal
        data["localUrl"] = messageBody.localUrl
        data["remoteUrl"] = messageBody.remoteUrl
        data["height"] = messageBody.height
        data["width"] = messageBody.width
        data["thumbnailLocalPath"] = messageBody.thumbnailLocalPath()
        data["thumbnailUrl"] = messageBody.thumbnailUrl
    } else if (messageBody is EMVoiceMessageBody) {
        data["type"] = 5
        data["displayName"] = messageBody.displayName()
        data["downloadStatus"] = messageBody.downloadStatus().ordinal
        data["localUrl"] = messageBody.localUrl
        data["remoteUrl"] = messageBody.remoteUrl
        // voiceDuration is read from the body's length property.
        data["voiceDuration"] = messageBody.length
    } else if (messageBody is EMCmdMessageBody) {
        data["type"] = 7
        data["action"] = messageBody.action()
        data["deliverOnlineOnly"] = messageBody.isDeliverOnlineOnly
    } else if (messageBody is EMCustomMessageBody) {
        data["type"] = 8
        data["event"] = messageBody.event()
        // Custom params go out under ext, the same key the message map uses for its own extension
        // data.
        data["ext"] = messageBody.params
    } else {
        data["type"] = 99
        data["errorMsg"] = "不支持的消息类型"
    }
    return data
}
