package com.brarato.modules.message.data.response

/** The sound switch of one message template; [status] 1 is on. */
data class MsgSoundStateResponse(
    var templateId: Int = 0,
    var status: Int = 0
)
