package com.brarato.utils

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/** Where a WeChat share goes; [id] is the SDK's scene code. */
enum class WxScene(val id: Int) {
    Session(SendMessageToWX.Req.WXSceneSession),
    Timeline(SendMessageToWX.Req.WXSceneTimeline),
    Favorite(SendMessageToWX.Req.WXSceneFavorite);

    companion object {
        /** The scene with that code; null or an unknown code means a chat session. */
        fun of(id: Int?): WxScene = values().firstOrNull { it.id == id } ?: Session
    }
}

/** What a share sends, by the code that Dart passes. */
enum class ShareMediaType(val id: Int) {
    Link(0), Image(1), File(2), Mini(3)
}
