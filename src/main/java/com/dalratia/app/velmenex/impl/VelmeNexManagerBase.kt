package com.dalratia.app.velmenex.impl

import android.content.Context
import com.dalratia.app.pipeline.DeviceCapabilities
import com.dalratia.app.pipeline.SpeechPipeline
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.auth.CloudTokenManager
import com.dalratia.app.velmenex.VelmeNexSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * What the call manager works on: the call's session, the capture of its audio and the speech pipeline over it.
 */
abstract class VelmeNexManagerBase(val context: Context) {

    private var callSession: VelmeNexSession? = null
    private val audioCapture = AudioCaptureManager()
    private val pipeline by lazy { SpeechPipeline(context) { callSession?.phoneNumber } }

    fun getSession(): VelmeNexSession? = callSession

    fun setSession(session: VelmeNexSession?) {
        callSession = session
    }

    fun getSpeechPipeline(): SpeechPipeline? = pipeline

    fun getAudioCapture(): AudioCaptureManager? = audioCapture

    /** Whether the on-device models can run (a 64-bit process). */
    fun isReady(): Boolean = DeviceCapabilities.isProcess64Bit

    companion object {
        private val tokens = CloudTokenManager()

        /** The Google Speech token for live streaming, fetched in the background; null when none is had. */
        fun accessToken(): Deferred<String?> =
            CoroutineScope(Dispatchers.IO).async { tokens.getGoogleToken().getOrNull() }
    }
}
