package com.dalratia.app.pipeline.audio

import logging.Logger2
import audio.AudioLevelMeter
import audio.AudioSource
import audio.AudioUtils
import audio.FullCallAudioRingBuffer
import audio.WavFileWriter
import com.dalratia.incallui.incall.impl.ButtonController
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import kotlin.math.log10

/**
 * Capture and hand-off can run on different threads. The two pre-roll streams are only touched
 * under this instance's lock.
 */
class AudioCaptureRingBuffer(size: Int) {
    private var buffer: FullCallAudioRingBuffer? = null
    private var writer: WavFileWriter? = null
    @Volatile private var sink: FullCallAudioRingBuffer? = null
    @Volatile private var liveSink: FullCallAudioRingBuffer? = null
    private val statsBuffer = AudioLevelMeter()
    private val readBuffer: ByteArray = ByteArray(size)
    private var listener: WeakReference<AudioCaptureManager.AudioDataListener>? = null
    private var previousStream: ByteArrayOutputStream = ByteArrayOutputStream()
    private var currentStream: ByteArrayOutputStream = ByteArrayOutputStream()
    // Optional compressor, applied in place to every captured chunk before it is passed on.
    // Null when it could not be created.
    private val compressor: SndCompressor? = SndCompressor.create(16000)

    companion object {
        private const val TAG = "AudioCaptureRingBuffer"
        // 960,000 bytes. At 32 bytes per ms (see getBufferedMillis), that is 30,000 ms of
        // pre-roll.
        private const val CAPACITY = 480_000 * 2
    }

    init {
        Logger2.info("$TAG: compressor=${if (compressor != null) "ENABLED" else "NULL (lib failed?)"}")
    }

    // Last CAPACITY bytes: the tail of the previous stream followed by the current stream.
    @Synchronized
    fun getPreRollSnapshot(): ByteArray {
        val out = ByteArrayOutputStream()
        // Example: current holds 200,000 bytes, so 760,000 come from the end of previous.
        val neededFromPrevious = CAPACITY - currentStream.size()
        val previousStart = previousStream.size() - neededFromPrevious

        // Previous contributes only if it holds at least the needed byte count. Otherwise only
        // current is returned.
        if (neededFromPrevious > 0 && previousStart >= 0) {
            out.write(previousStream.toByteArray(), previousStart, neededFromPrevious)
        }
        currentStream.writeTo(out)
        return out.toByteArray()
    }

    @Synchronized
    fun flushTo(writer: WavFileWriter) {
        // Writes the same pre-roll window as getPreRollSnapshot, then empties both streams so the
        // next window starts from fresh audio.
        val neededFromPrevious = CAPACITY - currentStream.size()
        val previousStart = previousStream.size() - neededFromPrevious
        if (neededFromPrevious > 0 && previousStart >= 0) {
            writer.writeBytes(previousStream.toByteArray(), previousStart, neededFromPrevious)
        }
        writer.writeStream(currentStream)
        previousStream.reset()
        currentStream.reset()
    }

    @Synchronized
    fun drainTo(writer: WavFileWriter) {
        // Unlike flushTo, the tail of previous is discarded, not written.
        writer.writeStream(currentStream)
        previousStream.reset()
        currentStream.reset()
    }

    @Synchronized
    fun getBufferedMillis(): Long {
        val neededFromPrevious = CAPACITY - currentStream.size()
        val previousStart = previousStream.size() - neededFromPrevious
        val previousBytes = if (neededFromPrevious > 0 && previousStart >= 0) neededFromPrevious.toLong() else 0L
        // 2 bytes per sample and 16 samples per ms. Example: 960,000 bytes / 32 = 30,000 ms.
        return (currentStream.size() + previousBytes) / AudioUtils.BYTES_PER_MS
    }

    fun getStats(): AudioLevelMeter = statsBuffer

    fun resetStats() {
        statsBuffer.reportAndReset("AudioStatsRingBuffer")
    }

    fun readAndSwap(audioRecord: AudioSource): Long {
        val bytesRead = audioRecord.read(readBuffer)
        if (bytesRead > 0) {
            // Compression runs first, so stats, streams, writer, buffer, sink and listener all see
            // the processed bytes.
            compressor?.process(readBuffer, bytesRead)
            statsBuffer.accumulate(readBuffer, 0, bytesRead)

            // Lazy: if a live sink is queued, seed it from the pre-roll snapshot
            // synchronously before this fresh chunk is appended. Guarantees ordering.
            flushPendingSink()

            synchronized(this) { currentStream.write(readBuffer, 0, bytesRead) }
            writer?.writeBytes(readBuffer, 0, bytesRead)
            buffer?.write(readBuffer, 0, bytesRead)
            liveSink?.write(readBuffer, 0, bytesRead)
            listener?.get()?.onAudioData(readBuffer, bytesRead)
        }
        rotateStreams()
        return bytesRead.toLong()
    }

    // A full current stream becomes the previous one; the old previous is reused.
    @Synchronized
    private fun rotateStreams() {
        if (currentStream.size() >= CAPACITY) {
            previousStream.reset()
            val temp = previousStream
            previousStream = currentStream
            currentStream = temp
        }
    }

    fun readAndFeed(audioRecord: AudioSource): Long {
        val bytesRead = audioRecord.read(readBuffer)
        if (bytesRead > 0) {
            compressor?.process(readBuffer, bytesRead)
            statsBuffer.accumulate(readBuffer, 0, bytesRead)

            // Lazy: attach the pending live sink here, on the capture thread, before this
            // chunk is appended, so the new chunk follows the pre-roll snapshot.
            flushPendingSink()

            synchronized(this) { currentStream.write(readBuffer, 0, bytesRead) }
            writer?.writeBytes(readBuffer, 0, bytesRead)
            buffer?.write(readBuffer, 0, bytesRead)
            // Live path: the attached live sink is fed from the read buffer directly.
            liveSink?.write(readBuffer, 0, bytesRead)
            listener?.get()?.onAudioData(readBuffer, bytesRead)
        }
        rotateStreams()
        updateAudioLevel()
        return bytesRead.toLong()
    }

    fun updateAudioLevel() {
        val rms = statsBuffer.meanSquare
        // Rejects zero, negative and NaN, which log10 cannot turn into a finite level.
        if (!(rms > 0.0f)) return
        val db = log10(rms.toDouble()).toFloat() * 10.0f
        // Example: rms 0.001 gives -30, so level 90.
        val level = db + 120
        val controller = ButtonController.ProcessButtonController.getInstance()
        controller?.setAudioLevel(level)
    }

    fun closeCompressor() {
        compressor?.close()
    }

    fun setBuffer(buffer: FullCallAudioRingBuffer) { this.buffer = buffer }
    fun setWriter(writer: WavFileWriter) { this.writer = writer }
    fun setLiveSink(sink: FullCallAudioRingBuffer) {
        // Lazy: don't seed synchronously (data race with capture thread).
        // Stash the sink; the capture thread picks it up on its next read
        // via flushPendingSink(), which runs on the same thread as the append.
        this.sink = sink
    }

    fun flushPendingSink() {
        // The pending sink is taken once. The snapshot excludes the chunk about to be appended, so
        // the sink gets no duplicate bytes.
        val pending = sink ?: return
        sink = null
        val preRoll = getPreRollSnapshot()
        pending.replaceLiveAudio(preRoll)
        liveSink = pending
        Logger2.debug("$TAG: live sink attached, pre-roll ${preRoll.size / AudioUtils.BYTES_PER_MS}ms, leveled=${compressor != null}")
    }

    fun clearSinks() {
        sink = null
        liveSink = null
    }
    fun setListener(audioListener: AudioCaptureManager.AudioDataListener?) {
        // Held weakly, so this object does not keep the listener alive. Once it is collected,
        // chunks are no longer delivered to it.
        listener = if (audioListener != null) WeakReference(audioListener) else null
    }
    fun setSourceType(sourceType: String) { statsBuffer.setSourceType(sourceType) }

    /**
     * The caller takes over the buffer. Later reads no longer write to it.
     */
    fun takeBuffer(): FullCallAudioRingBuffer? { val b = buffer; buffer = null; return b }
    fun takeWriter(): WavFileWriter? { val w = writer; writer = null; return w }
}
