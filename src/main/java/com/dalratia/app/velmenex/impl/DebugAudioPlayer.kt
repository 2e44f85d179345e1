/*
 * Plays a bundled raw audio resource on the voice-call stream for debugging, keeping at most one
 * MediaPlayer alive: each play request releases the previous player, loads the resource by URI and
 * starts playback once asynchronous preparation completes.
 */
package com.dalratia.app.velmenex.impl

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import com.dalratia.app.R
import java.io.IOException
import logging.Logger2

class DebugAudioPlayer(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null

    fun playDebugAudio() {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        }

        // The android.resource URI joins the package name with the numeric resource id, so it
        // resolves inside this app's own resources.
        val uri = Uri.parse("android.resource://${context.packageName}/${R.raw.test_conv}")

        try {
            mediaPlayer?.apply {
                setDataSource(context, uri)
                prepareAsync()
                setOnPreparedListener { startPlayback(it) }
            }
        } catch (e: IOException) {
            Logger2.error(e, "Failed to play debug audio")
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    private fun startPlayback(player: MediaPlayer) {
        player.start()
    }

    fun stopDebugAudio() {
    }
}
