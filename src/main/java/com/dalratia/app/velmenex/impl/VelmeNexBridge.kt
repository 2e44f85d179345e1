/*
 * Exposes the service over a binder interface by forwarding each call to a VelmeNexService that is
 * held only weakly. Once that service has been collected, queries answer false and the other calls
 * do nothing. Null callbacks and null audio data are dropped before they reach the service. The
 * bridge keeps its own session: startRecording builds it, and both createSession and getSession
 * hand back that same object.
 */
package com.dalratia.app.velmenex.impl

import com.dalratia.app.velmenex.VelmeNexServiceCallback
import com.dalratia.app.velmenex.VelmeNexSession
import com.dalratia.app.velmenex.IVelmeNexService
import java.lang.ref.WeakReference

class VelmeNexBridge(service: VelmeNexService) : IVelmeNexService.Stub() {
    /**
     * Weak so that this binder object does not keep the service alive.
     */
    val serviceRef: WeakReference<VelmeNexService> = WeakReference(service)
    private var session: VelmeNexSession? = null

    override fun isSessionActive(): Boolean {
        return serviceRef.get()?.isSessionActive() ?: false
    }

    override fun isCapturing(): Boolean {
        return serviceRef.get()?.isCapturing() ?: false
    }

    override fun configureAudio(sampleRate: Int, channels: Int, bitsPerSample: Int) {
        serviceRef.get()?.configureAudio(sampleRate, channels, bitsPerSample)
    }

    override fun registerCallback(callback: VelmeNexServiceCallback?) {
        callback?.let { 
            serviceRef.get()?.registerCallback(it)
        }
    }

    override fun unregisterCallback(callback: VelmeNexServiceCallback?) {
        callback?.let {
            serviceRef.get()?.unregisterCallback(it)
        }
    }

    override fun startRecording(phoneNumber: String?, fromUtcMillis: Long): Boolean {
        val srv = serviceRef.get() ?: return false
        val newSession = VelmeNexSession(
            phoneNumber,
            fromUtcMillis,
            System.currentTimeMillis()
        )
        // The session is stored before the service is asked, so it stays set even when the service
        // returns false.
        session = newSession
        return srv.startRecording(newSession)
    }

    override fun sendAudioData(data: ByteArray?) {
        data?.let {
            serviceRef.get()?.sendAudioData(it)
        }
    }

    override fun captureVoiceNote() {
        serviceRef.get()?.captureVoiceNote()
    }

    override fun processCall(phoneNumber: String?) {
        serviceRef.get()?.processCall(phoneNumber)
    }

    override fun showPrompt(phoneNumber: String?) {
        serviceRef.get()?.showPrompt(phoneNumber)
    }

    override fun cancel() {
        serviceRef.get()?.cancel()
    }

    override fun createSession(): VelmeNexSession? = session

    /**
     * Asks the service to refresh first, but returns the bridge's own field, which only
     * startRecording assigns.
     */
    override fun getSession(): VelmeNexSession? {
        val srv = serviceRef.get()
        srv?.refreshSession()
        return session
    }

    override fun stopCapture() {
        serviceRef.get()?.stopCapture()
    }
}
