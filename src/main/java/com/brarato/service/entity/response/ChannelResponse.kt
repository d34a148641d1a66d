package com.brarato.service.entity.response

/**
 * A signing / publishing channel. [enabled] is 1 when it can be used, otherwise [messages] say
 * why; [published] is 1 when published and 3 when not yet published.
 */
data class ChannelResponse(
    var channelType: Int = 0,
    var channelName: String = "",
    var title: String? = null,
    var enabled: Int = 0,
    var published: Int = 0,
    var messages: List<String>? = null,
    var tag: String? = null,
    var desc: String? = null
)
