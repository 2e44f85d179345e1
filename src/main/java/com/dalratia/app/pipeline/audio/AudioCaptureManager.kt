package com.dalratia.app.pipeline.audio

import audio.AdaptiveAudioRecord
import audio.AudioSource
import audio.FullCallAudioRingBuffer
import audio.WavFile
import audio.WavFileWriter
import com.dalratia.app.datastore.SettingsDataStore
import logging.Logger2

/**
 * Captures call and microphone audio and hands it on as 16 kHz mono 16-bit PCM.
 *
 * A capture thread reads the source into an [AudioCaptureRingBuffer], which keeps the full-call window, a
 * 30 s pre-roll, the voice-note writer, the live tap and the speech listener fed.
 */
class AudioCaptureManager(private val bufferBytes: Int = BUFFER_BYTES) {
    /** Receives each block of captured PCM ([size] bytes of [buffer]). */
    interface AudioDataListener {
        fun onAudioData(buffer: ByteArray, size: Int)
    }

    companion object {
        private const val TAG = "AudioCaptureManager"
        /** 64 ms at 16 kHz mono 16-bit. */
        const val BUFFER_BYTES = 2048
    }

    private val ringBuffer = AudioCaptureRingBuffer(bufferBytes)
    private var source: AudioSource? = null
    private var thread: Thread? = null
    @Volatile private var running = false
    private var callCreationMs = 0L
    private var liveTap: FullCallAudioRingBuffer? = null
    private var noteWriter: WavFileWriter? = null
    private var noteStartMs = 0L

    /**
     * Starts capturing into a fresh full-call window for the call begun at [callCreationMs]; the source
     * follows the stored audio source type (BASIC: AudioRecord, SUPER: AudioRecord with the Oboe fallback).
     * False when the source does not record.
     */
    @Synchronized
    fun start(callCreationMs: Long = System.currentTimeMillis()): Boolean {
        if (running) return true
        this.callCreationMs = callCreationMs
        val src = if (SettingsDataStore.getAudioSourceType() == "SUPER") AudioRecordSuperAdaptive(bufferBytes.toLong())
            else AdaptiveAudioRecord(bufferBytes.toLong())
        src.start()
        if (!src.isRecording()) {
            Logger2.warn("$TAG: ${src.getName()} is not recording")
            src.stop()
            return false
        }
        ringBuffer.setSourceType(src.getName())
        ringBuffer.setBuffer(FullCallAudioRingBuffer())
        source = src
        running = true
        thread = Thread({
            while (running && ringBuffer.readAndFeed(src) >= 0) Unit
        }, TAG).apply { start() }
        Logger2.info("$TAG: capturing from ${src.getName()}")
        return true
    }

    /** Stops the capture thread and the source; the full-call window stays for [dumpFullCall]. */
    @Synchronized
    fun stop() {
        if (!running) return
        running = false
        thread?.join()
        thread = null
        source?.stop()
        source = null
        ringBuffer.resetStats()
    }

    /** Writes the full-call window to a WAV file; later audio no longer goes to it. */
    fun dumpFullCall(callId: Long): WavFile? = ringBuffer.takeBuffer()?.dumpFullCall(callId)

    /** Drops the live tap (chunks and streaming). */
    fun resetRingBuffer() {
        ringBuffer.clearSinks()
        liveTap = null
    }

    /** Attaches a live tap, seeded with the pre-roll, while capturing; whether capture runs. */
    @Synchronized
    fun ensureLiveTap(): Boolean {
        if (!running) return false
        if (liveTap == null) liveTap = FullCallAudioRingBuffer(isEnabled = true).also { ringBuffer.setLiveSink(it) }
        return true
    }

    /** Sends the live audio to [callback] instead of collecting it into chunks; null goes back to chunks. */
    fun setChunkCallback(callback: ((ByteArray, Int, Int) -> Unit)?) {
        if (callback != null) ensureLiveTap()
        liveTap?.sink = callback
    }

    fun setAudioListener(listener: AudioDataListener?) = ringBuffer.setListener(listener)

    /** The live audio since the last chunk (with overlap) as a WAV file, or null when there is none. */
    fun readRecording(): WavFile? = liveTap?.buildLiveChunk(callCreationMs)

    /** Puts the last chunk's audio back, so it goes with the next one. */
    fun flushRingBuffer() {
        liveTap?.commitPendingLive()
    }

    /** Starts a voice-note file with the pre-roll; the audio captured next is added until [stopWritingCapturedData]. */
    fun startWritingCapturedData() {
        val writer = WavFileWriter("voicenote")
        noteStartMs = System.currentTimeMillis() - ringBuffer.getBufferedMillis()
        ringBuffer.flushTo(writer)
        ringBuffer.setWriter(writer)
        noteWriter = writer
    }

    fun createRecordingInfo(): WavFile =
        WavFile(noteWriter?.filePath ?: "", callCreationMs, noteStartMs, System.currentTimeMillis())

    fun stopWritingCapturedData() {
        ringBuffer.takeWriter()?.finish()
    }
}
