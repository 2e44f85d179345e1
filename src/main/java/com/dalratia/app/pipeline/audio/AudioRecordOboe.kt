/*
 * Records 16 kHz mono audio through a native recorder reached by JNI, behind the AudioSource
 * interface. The companion tries to load the library once, and callers check isLibraryLoaded
 * before constructing an instance. Building the object creates a native handle that every later
 * call passes. Call start before read, because start also stamps the start time. Each read that
 * returns bytes refreshes the sound flag that hasData reports.
 */
package com.dalratia.app.pipeline.audio

import audio.AudioSource
import audio.AudioUtils

/**
 * Capture through Oboe (AAudio or OpenSL ES) by way of its JNI library `oboerecorder`, 16 kHz mono 16-bit.
 * That library is not part of this build, so [isLibraryLoaded] reports false and callers stay on AudioRecord.
 */
class AudioRecordOboe(private val bufferBytes: Long) : AudioSource {

    companion object {
        /**
         * The load runs once, when the class is initialised; a failure is caught as
         * UnsatisfiedLinkError and stored as false instead of being thrown.
         */
        private val loaded: Boolean = try {
            System.loadLibrary("oboerecorder"); true
        } catch (e: UnsatisfiedLinkError) {
            false
        }

        @JvmStatic
        fun isLibraryLoaded(): Boolean = loaded
    }

    /**
     * The handle is created during construction, so constructing an instance while the library is
     * not loaded fails at this first external call.
     */
    private val handle: Long = nativeCreate(16000, bufferBytes.toInt())
    private var startTimeMs = 0L
    /**
     * Volatile because read writes this flag while hasData may read it from another thread.
     */
    @Volatile private var lastReadHadSound = false

    fun getApiName(): String = nativeApiName(handle)

    override fun start() {
        nativeStart(handle)
        startTimeMs = System.currentTimeMillis()
    }

    override fun stop() = nativeStop(handle)

    override fun read(buffer: ByteArray?): Int {
        if (buffer == null) return -1
        val n = nativeRead(handle, buffer, buffer.size)
        // Only a read that returned bytes updates the flag; a count of 0 or less keeps the
        // previous answer.
        if (n > 0) lastReadHadSound = AudioUtils.hasSoundWithinLength(buffer, n)
        return n
    }

    override fun hasData(): Boolean = lastReadHadSound
    override fun isRecording(): Boolean = nativeIsRecording(handle)
    override fun getSampleRate(): Int = 16000
    override fun getChannels(): Int = 1
    override fun getBufferSize(): Int = bufferBytes.toInt()
    override fun getBufferDurationMs(): Int = bufferBytes.toInt() / AudioUtils.BYTES_PER_MS
    override fun getStartTimeMs(): Long = startTimeMs
    override fun getName(): String = "OBOE"

    private external fun nativeCreate(sampleRate: Int, bufferBytes: Int): Long
    private external fun nativeApiName(handle: Long): String
    private external fun nativeStart(handle: Long)
    private external fun nativeStop(handle: Long)
    private external fun nativeRead(handle: Long, buffer: ByteArray, size: Int): Int
    private external fun nativeIsRecording(handle: Long): Boolean
}
