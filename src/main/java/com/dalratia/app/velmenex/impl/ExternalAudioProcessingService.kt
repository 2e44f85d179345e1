/*
 * Hosts an AIDL binder through which an outside client sets the audio format, asks for model
 * download or status, starts and stops detection, and pushes audio frames. startDetection builds a
 * SpeechRecognitionSession, applies the stored format, starts it, and only then publishes it in
 * detector and sets detecting. Frame calls go straight to detector and are dropped while it is
 * null. Every outcome (started, partial result, error, completed) reaches clients through
 * broadcast. The microphone-type foreground notification is raised on start and removed on stop or
 * on a failed start, and unbinding or destruction stops a running session.
 */
package com.dalratia.app.velmenex.impl

import logging.Logger2
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.dalratia.app.R
import com.dalratia.app.velmenex.ExternalAudioCallback
import com.dalratia.app.velmenex.IExternalAudioService
import com.dalratia.app.pipeline.DeviceCapabilities
import com.dalratia.app.pipeline.text.embeddings.EmbeddingsRepository
import com.dalratia.app.pipeline.text.embeddings.EmbeddingsState
import com.dalratia.app.pipeline.text.embeddings.ScamDetectionResult

/**
 * Bound service that receives call audio from an external client and runs
 * scam detection on it. Results are broadcast back to registered clients
 * via AIDL callbacks.
 */
class ExternalAudioProcessingService : Service() {

    /**
     * Non-null only between a successful startDetection and the next stopDetection.
     */
    private var detector: SpeechRecognitionSession? = null
    @Volatile
    private var detecting = false
    /**
     * True from onCreate until onDestroy.
     */
    @Volatile
    private var serviceRunning = false
    /**
     * Defaults are 48000 Hz, mono, 16-bit. The stored values are applied to each new session, so
     * configureFormat may be called before startDetection.
     */
    private var sampleRate: Int = 48000
    private var channelCount: Int = 1
    private var bitDepth: Int = 16

    /**
     * RemoteCallbackList tracks callbacks by their binder and drops entries whose client process
     * has died.
     */
    private val callbacks = RemoteCallbackList<ExternalAudioCallback>()

    /**
     * Every method delegates to the service or the current session. A null array or null callback
     * is ignored rather than rejected.
     */
    private val binder = object : IExternalAudioService.Stub() {
        override fun getSessionId(): Int = this@ExternalAudioProcessingService.getSessionId()

        override fun configureFormat(sampleRate: Int, channelCount: Int, bitDepth: Int) {
            this@ExternalAudioProcessingService.configureAudioFormat(sampleRate, channelCount, bitDepth)
        }

        override fun downloadModels() {
            this@ExternalAudioProcessingService.downloadModelsIfNeeded()
        }

        // Passes the caller's bufferAvailable through unchanged to the session's jitter-buffer
        // entry point. Nothing is sent when no session is running.
        override fun sendAudioFrame(data: ByteArray?, bufferAvailable: Long) {
            data?.let { detector?.feedJitterBuffer(it, bufferAvailable) }
        }

        override fun isServiceRunning(): Boolean = this@ExternalAudioProcessingService.serviceRunning

        override fun registerCallback(callback: ExternalAudioCallback?) {
            callback?.let { callbacks.register(it) }
        }

        // Fixed list, independent of which models are loaded.
        override fun getSupportedLanguages(): String {
            return "en,ru"
        }

        override fun isActive(): Boolean = detecting

        override fun isModelReady(): Boolean = this@ExternalAudioProcessingService.isModelReady()

        // Same as sendAudioFrame but routed to the session's buffered entry point.
        override fun receiveAudioFrame(data: ByteArray?, bufferAvailable: Long) {
            data?.let { detector?.feedBuffered(it, bufferAvailable) }
        }

        override fun stopDetection() {
            this@ExternalAudioProcessingService.stopDetection()
        }

        override fun getVersion(): String = VERSION

        override fun unregisterCallback(callback: ExternalAudioCallback?) {
            callback?.let { callbacks.unregister(it) }
        }

        override fun startDetection(callerId: String?, knownContact: Boolean, incoming: Boolean) {
            this@ExternalAudioProcessingService.startDetection(callerId, knownContact, incoming)
        }

        override fun getStatus(): String {
            return this@ExternalAudioProcessingService.getModelStatus()
        }

        // Same as sendAudioFrame but routed to the session's direct entry point.
        override fun injectAudioFrame(data: ByteArray?, bufferAvailable: Long) {
            data?.let { detector?.feedDirect(it, bufferAvailable) }
        }
    }

    /**
     * Every bind returns the same binder, whatever the intent action.
     */
    override fun onBind(intent: Intent): IBinder {
        Logger2.info("onBind: ${intent.action}")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger2.info("onCreate")
        // The channel exists before any startForeground call needs it.
        createNotificationChannel()
        serviceRunning = true
    }

    override fun onDestroy() {
        Logger2.info("onDestroy")
        // Runs before kill() so registered clients still receive onCompleted.
        stopDetection()
        callbacks.kill()
        serviceRunning = false
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent): Boolean {
        Logger2.info("onUnbind")
        // Ends a running session when clients unbind, so the microphone-type foreground state does
        // not outlive them.
        if (detecting) {
            stopDetection()
        }
        return super.onUnbind(intent)
    }

    /**
     * Constant. No session numbering is kept.
     */
    private fun getSessionId(): Int = -1

    private fun configureAudioFormat(sampleRate: Int, channelCount: Int, bitDepth: Int) {
        Logger2.info("configureAudioFormat: ${sampleRate}Hz, ${channelCount}ch, ${bitDepth}bit")
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        this.bitDepth = bitDepth
        // Also reformats a running session, if there is one.
        detector?.configureAudioFormat(sampleRate, channelCount, bitDepth)
    }

    private fun downloadModelsIfNeeded() {
        Logger2.info("downloadModelsIfNeeded")
        EmbeddingsRepository.getInstance().downloadModelIfNeeded()
    }

    private fun getModelStatus(): String {
        // Any state not listed maps to "unknown".
        return when (EmbeddingsRepository.getInstance().getState()) {
            is EmbeddingsState.Ready -> "ready"
            is EmbeddingsState.Downloading -> "downloading"
            is EmbeddingsState.Computing -> "computing"
            is EmbeddingsState.Error -> "error"
            is EmbeddingsState.NotLoaded -> "uninitialized"
            else -> "unknown"
        }
    }

    private fun isModelReady(): Boolean {
        return EmbeddingsRepository.getInstance().isReady()
    }

    private fun startDetection(callerId: String?, knownContact: Boolean, incoming: Boolean) {
        Logger2.info("startDetection: callerId=$callerId, knownContact=$knownContact, incoming=$incoming")

        // Checks run in order: busy first, then 64-bit. Neither check touches the foreground
        // state, so a rejected call leaves nothing to undo.
        if (detecting) {
            Logger2.warn("Already detecting, call stopDetection first")
            broadcast { cb ->
                cb.onError(ERROR_BUSY, "Already detecting. Call stopDetection() first.")
            }
            return
        }

        if (!DeviceCapabilities.isProcess64Bit) {
            broadcast { cb ->
                cb.onError(ERROR_FAILED, "Scam detection is not supported on 32-bit devices.")
            }
            return
        }

        try {
            // This call catches its own exceptions, so failing to go foreground does not stop
            // detection from starting.
            startForegroundNotification()

            // Scam hits forward scamScore together with the best match's reference, or the fixed
            // message when there is no match. Recognized text is only logged.
            val recognizer = SpeechRecognitionSession(
                onScamDetected = { result: ScamDetectionResult ->
                    val riskScore = result.scamScore
                    val message = result.bestScamMatch?.reference ?: "Potential scam detected"
                    broadcast { cb ->
                        cb.onPartialResult(riskScore, message)
                    }
                },
                onTextRecognized = { partial: String ->
                    Logger2.info("Partial transcript: $partial")
                }
            )

            // The format must be set before start(). detector is assigned only after start()
            // returns, so a throw leaves detector null and detecting false.
            recognizer.configureAudioFormat(sampleRate, channelCount, bitDepth)
            recognizer.start()
            detector = recognizer

            detecting = true
            broadcast { it.onStarted() }
            Logger2.info("Detection started successfully")
        } catch (e: Exception) {
            // The error is broadcast and the notification removed. detecting is still false, so a
            // later startDetection can retry.
            Logger2.error(e, "Failed to start detection")
            broadcast { cb ->
                cb.onError(ERROR_FAILED, "Failed to start detection: ${e.message}")
            }
            stopForegroundNotification()
        }
    }

    private fun stopDetection() {
        Logger2.info("stopDetection")

        // Makes repeat calls no-ops, so onDestroy after onUnbind sends onCompleted only once.
        if (!detecting) {
            Logger2.info("Not currently detecting")
            return
        }

        // The session is cleared before clients are told, so frames arriving afterwards are
        // dropped.
        detector?.stop()
        detector = null
        detecting = false

        broadcast { cb ->
            cb.onCompleted()
        }

        stopForegroundNotification()
        Logger2.info("Detection stopped")
    }

    private fun startForegroundNotification() {
        try {
            // The microphone service type is passed explicitly for a service that captures call
            // audio.
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } catch (e: Exception) {
            Logger2.error(e, "Failed to start foreground service")
        }
    }

    private fun stopForegroundNotification() {
        // STOP_FOREGROUND_REMOVE also dismisses the notification. This runs even when
        // startForeground had failed.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    private fun createNotificationChannel() {
        // Low importance with no badge keeps the ongoing notice quiet.
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Shows when processing audio for scam detection"
            setShowBadge(false)
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Scam Protection Active")
            .setContentText("Monitoring call for potential scams")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }

    /** Runs [action] for every registered callback, logging callbacks that fail. */
    private inline fun broadcast(action: (ExternalAudioCallback) -> Unit) {
        // RemoteCallbackList allows only one broadcast at a time, and a nested beginBroadcast
        // throws. This lock serializes callers from binder threads and session callbacks.
        synchronized(callbacks) {
            val count = callbacks.beginBroadcast()
            try {
                for (i in 0 until count) {
                    try {
                        action(callbacks.getBroadcastItem(i))
                    } catch (e: RemoteException) {
                        Logger2.error(e, "Failed to broadcast to callback $i")
                    }
                }
            } finally {
                // Each beginBroadcast must be paired with finishBroadcast, or the next broadcast
                // fails.
                callbacks.finishBroadcast()
            }
        }
    }

    companion object {
        const val VERSION = "1.0.0"
        const val NOTIFICATION_ID = 1338
        const val CHANNEL_ID = "com.dalratia.app.offline.external_audio"
        const val CHANNEL_NAME = "External Audio Processing"

        /**
         * Codes sent to clients through onError: 4 for start failures and 32-bit devices, 5 when a
         * session is already running.
         */
        const val ERROR_FAILED = 4
        const val ERROR_BUSY = 5
    }
}
