package com.brarato.modules.message.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.annotation.RawRes

/** Plays one of the app's bundled sounds, one at a time. */
object MediaPlayerRawUtils {
    private var player: MediaPlayer? = null

    fun start(context: Context, @RawRes sound: Int) {
        player?.release()
        player = MediaPlayer.create(context.applicationContext, sound)?.apply {
            setOnCompletionListener { it.release(); if (player === it) player = null }
            start()
        }
    }
}
