package audio

import com.dalratia.app.pipeline.audio.NativeResampler
import logging.Logger2
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Audio source that receives PCM data externally via [write] and serves it
 * to the encoding pipeline.
 *
 * Input data is expected in the format specified by [configure]; output is always
 * 16-bit mono 16 kHz.
 */
class AudioRecordProxy @JvmOverloads constructor(
    private var startTimeUs: Long = -1L
) : AudioSource {

    /**
     * Unbounded, so write() never blocks or drops. Each element is the converted output of one
     * write() call.
     */
    private val queue: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    private var sampleRate  = SAMPLE_RATE
    private var channelCount = 1
    private var bitsPerSample = BYTES_PER_SAMPLE * 8

    @Volatile private var running = false

    /** Bytes of a queued buffer that did not fit in the reader's array on the last read. */
    @Volatile private var pending: ByteArray? = null

    val isRunning: Boolean get() = running

    // ── AudioSource ──────────────────────────────────────────────────────────

    override fun start() {
        running = true
        // Discards buffers left over from an earlier run, so the first read after start returns
        // only new audio.
        queue.clear()
        pending = null
        Logger2.info("AudioRecordProxy started")
    }

    override fun stop() {
        running = false
        queue.clear()
        pending = null
        Logger2.info("AudioRecordProxy stopped")
    }

    /**
     * Returns up to the size of [b] PCM bytes from the internal queue.
     * Blocks for at most 100 ms when no data is available.
     *
     * @return number of bytes copied into [b], or 0 on timeout / null input.
     */
    override fun read(b: ByteArray?): Int {
        b ?: return 0
        return try {
            // Waits at most 100 ms, so a reader can go back and check isRunning instead of
            // blocking after stop().
            val buf = pending ?: queue.poll(100, TimeUnit.MILLISECONDS) ?: return 0
            // If the queued buffer is larger than b, the extra bytes are kept and returned by
            // the next read.
            val n = minOf(buf.size, b.size)
            System.arraycopy(buf, 0, b, 0, n)
            pending = if (buf.size > n) buf.copyOfRange(n, buf.size) else null
            n
        } catch (ie: InterruptedException) {
            // Restores the interrupt flag that poll() cleared, so the calling thread still sees
            // the interrupt.
            Thread.currentThread().interrupt()
            0
        }
    }

    override fun hasData(): Boolean = running && (pending != null || queue.isNotEmpty())

    override fun getStartTimeMs(): Long = if (startTimeUs < 0) startTimeUs else startTimeUs / 1000

    /**
     * These report the output format and do not depend on configure().
     */
    override fun getSampleRate(): Int     = SAMPLE_RATE   // always 16 kHz after conversion
    override fun getChannels(): Int       = 1             // always mono
    override fun getBufferDurationMs(): Int = 64
    override fun getBufferSize(): Int     = BUFFER_SIZE
    override fun isRecording(): Boolean   = running
    override fun getName(): String        = "PROXY"

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Describes the PCM format of the data that will be delivered via [write].
     */
    fun configure(sampleRate: Int, channelCount: Int, bitsPerSample: Int) {
        this.sampleRate    = sampleRate
        this.channelCount  = channelCount
        this.bitsPerSample = bitsPerSample
        Logger2.info("Configured audio format: ${sampleRate}Hz, $channelCount channel(s), $bitsPerSample bits")
    }

    /**
     * Converts [audio] to 16-bit mono 16 kHz PCM and enqueues the result.
     * Drops the buffer if the proxy is not running (logging a warning) or the
     * converted result is null or empty.
     */
    fun write(audio: ByteArray?) {
        // Audio written before start() or after stop() is dropped.
        if (!running) { Logger2.warn("write() called but proxy is not running"); return }
        val resampled = resample(audio) ?: return
        if (resampled.isNotEmpty()) queue.offer(resampled)
    }

    fun setStartTime(startTimeUs: Long) { this.startTimeUs = startTimeUs }

    // ── Resampling ────────────────────────────────────────────────────────────

    fun resample(inputBuffer: ByteArray?): ByteArray? {
        if (inputBuffer == null || inputBuffer.isEmpty()) return null
        return NativeResampler.resample(inputBuffer, sampleRate, SAMPLE_RATE, channelCount)
    }

    companion object {
        const val TAG = "AudioRecordProxy"

        /**
         * 16 kHz × 2 bytes mono = 32,000 bytes per second.
         */
        const val SAMPLE_RATE       = 16_000
        const val BUFFER_SIZE       = 2048
        const val BYTES_PER_SAMPLE  = 2
    }
}
