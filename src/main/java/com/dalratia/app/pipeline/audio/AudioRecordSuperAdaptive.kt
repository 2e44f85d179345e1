/*
 * Wraps a swappable audio source, starting with an Adaptive recorder, and exposes it as a single
 * AudioSource. Each read is checked for sound: sound refreshes the last-sound time and sets the
 * signal flag, while a quiet chunk runs the silence check. Once more than 3,000 ms pass with no
 * sound and the Adaptive source reports no data, it switches to Oboe, only once. All source,
 * attempt and time state is touched under one lock, apart from the volatile signal flag.
 */
package com.dalratia.app.pipeline.audio

import logging.Logger2
import audio.AdaptiveAudioRecord
import audio.AudioSource
import audio.AudioUtils
import androidx.annotation.GuardedBy

class AudioRecordSuperAdaptive(
    private val bufferBytes: Long
) : AudioSource {

    companion object {
        private const val TAG = "AudioRecordSuperAdaptive"
        /**
         * Used both to trigger the Oboe switch and to clear the signal flag.
         */
        private const val SILENCE_TIMEOUT_MS = 3000L
    }

    private val lock = Any()
    @GuardedBy("lock") private var source: AudioSource? = null
    @GuardedBy("lock") private var oboeTried = false
    /**
     * Reset on start and on every successful source swap, so silence is measured from the moment
     * the current source began.
     */
    @GuardedBy("lock") private var lastSoundTime: Long = 0L
    /**
     * Read without the lock by hasData(), so it is volatile rather than guarded.
     */
    @Volatile private var signalDetected = false

    init {
        synchronized(lock) {
            source = AdaptiveAudioRecord(bufferBytes)
            Logger2.debug("init: Starting with AudioRecordAdaptive")
        }
    }

    /**
     * Must be called with the lock held. On failure the source becomes null, after which read()
     * returns -1 and the getters fall back to their defaults.
     */
    @GuardedBy("lock")
    fun recreateAdaptive() {
        Logger2.debug("recreateAdaptiveLocked: Recreating Adaptive source")
        try {
            source = AdaptiveAudioRecord(bufferBytes).also { it.start(); lastSoundTime = System.currentTimeMillis() }
            Logger2.debug("recreateAdaptiveLocked: Adaptive source recreated and started")
        } catch (e: Exception) {
            Logger2.error("recreateAdaptiveLocked: Failed to recreate Adaptive source", e)
            source = null
        }
    }

    // Tried at most once: stops the current source and switches to Oboe, falling back to a fresh Adaptive source.
    @GuardedBy("lock")
    fun switchToOboe() {
        // Set before the library check, so a missing Oboe library also uses up the single attempt
        // and no later silence retries.
        oboeTried = true
        Logger2.debug("tryOboeLocked: Attempting to switch to Oboe")
        if (!AudioRecordOboe.isLibraryLoaded()) {
            Logger2.warn("tryOboeLocked: Oboe not available, staying with current source")
            return
        }
        source?.let { current ->
            try { current.stop(); Logger2.debug("tryOboeLocked: Stopped current source") }
            catch (e: Exception) { Logger2.warn("tryOboeLocked: Error stopping current source", e) }
        }
        try {
            val oboe = AudioRecordOboe(bufferBytes)
            // If the started Oboe source does not report recording, the already stopped source is
            // replaced by a fresh Adaptive one.
            oboe.start()
            if (oboe.isRecording()) {
                source = oboe.also { lastSoundTime = System.currentTimeMillis() }
                Logger2.debug("tryOboeLocked: Switched to Oboe (${oboe.getApiName()})")
            } else { Logger2.warn("tryOboeLocked: Oboe initialization failed, recreating Adaptive"); oboe.stop(); recreateAdaptive() }
        } catch (e: Exception) { Logger2.error("tryOboeLocked: Failed to create Oboe source, recreating Adaptive", e); recreateAdaptive() }
    }

    private fun markSignal() { synchronized(lock) { lastSoundTime = System.currentTimeMillis(); signalDetected = true } }

    private fun checkSilence() {
        synchronized(lock) {
            val silenceDuration = System.currentTimeMillis() - lastSoundTime
            // Example: last sound at 10,000 ms and now 13,500 ms gives 3,500 > 3,000, so a quiet,
            // untried source switches. A null source makes the comparison with false fail, so no
            // switch.
            if (silenceDuration > SILENCE_TIMEOUT_MS && !oboeTried && source?.hasData() == false) {
                Logger2.warn("handleSilence: Adaptive source silent for ${silenceDuration}ms, trying Oboe")
                switchToOboe()
            }
            // Clears the signal even when no switch happens, so hasData() turns false after the
            // timeout.
            if (silenceDuration > SILENCE_TIMEOUT_MS) signalDetected = false
        }
    }

    /**
     * Each getter delegates under the lock and returns a fixed default when no source exists.
     */
    override fun getSampleRate(): Int = synchronized(lock) { source?.getSampleRate() ?: 16000 }
    override fun getChannels(): Int = synchronized(lock) { source?.getChannels() ?: 1 }
    override fun getBufferSize(): Int = synchronized(lock) { source?.getBufferSize() ?: 2048 }
    override fun getName(): String = synchronized(lock) { "SUPER_${source?.getName() ?: "NONE"}" }
    override fun getBufferDurationMs(): Int = synchronized(lock) { source?.getBufferDurationMs() ?: 64 }
    override fun getStartTimeMs(): Long = synchronized(lock) { source?.getStartTimeMs() ?: 0L }
    override fun isRecording(): Boolean = synchronized(lock) { source?.isRecording() == true }
    override fun hasData(): Boolean = signalDetected

    override fun start() {
        Logger2.debug("start: Starting audio recording")
        synchronized(lock) {
            source?.let { it.start(); lastSoundTime = System.currentTimeMillis(); Logger2.debug("start: Recording started with source type: ${it.getName()}") }
                ?: Logger2.warn("start: Cannot start - source is null")
        }
    }

    override fun stop() {
        Logger2.debug("stop: Stopping audio recording")
        synchronized(lock) { source?.let { it.stop(); Logger2.debug("stop: Recording stopped") } }
    }

    override fun read(buffer: ByteArray?): Int {
        if (buffer == null) { Logger2.warn("read: Called with null buffer"); return -1 }
        // Only the reference is taken under the lock. The blocking read itself runs without
        // holding it.
        val audioSource = synchronized(lock) { source } ?: run { Logger2.debug("read: Source is null, returning -1"); return -1 }
        val bytesRead = audioSource.read(buffer)
        // Reads of zero or less update neither the signal nor the silence check.
        if (bytesRead > 0) {
            if (AudioUtils.hasSoundWithinLength(buffer, bytesRead)) markSignal()
            else checkSilence()
        }
        return bytesRead
    }
}
