package com.brarato.ui.form.model

/**
 * One channel of a [com.brarato.ui.form.ChannelsElement]: [message] says why it cannot be chosen;
 * [isPublished] is false for a channel not yet published.
 */
data class ChannelBean(
    val id: Int,
    val title: String,
    var isChecked: Boolean,
    val enabled: Boolean,
    val message: String?,
    val isPublished: Boolean
)
