package audio

import audio.AudioUtils.BYTES_PER_MS
import logging.Logger2
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * A dual-mode ring buffer for call audio recording.
 *
 * **Disabled (standard):** Stores a rolling window of `recordingSeconds` of audio using two
 * alternating byte streams: when the secondary stream fills it becomes the primary and the
 * old primary is cleared and reused, so only the most recent audio is kept.
 * [dumpFullCall] writes the tail of the primary stream needed to complete the window,
 * followed by the secondary stream.
 *
 * **Enabled (live):** Writes go to [sink] when one is set, otherwise to a bounded live
 * buffer that [buildLiveChunk] turns into overlapping WAV chunks. While automatic trimming
 * is on, the live buffer is trimmed to [LIVE_BUFFER_KEEP_BYTES] (30 s) once it reaches
 * [LIVE_BUFFER_MAX_BYTES] (60 s).
 */
class FullCallAudioRingBuffer(
    val isEnabled: Boolean = false,
    recordingSeconds: Int = 90
) {
    /** Full recording window capacity in bytes. */
    private val capacity: Int = recordingSeconds * BYTES_PER_MS * 1000

    /**
     * capacity = recordingSeconds × 32,000. The default of 90 s gives 2,880,000 bytes, and the
     * minimum allowed is 32,000 bytes (1 s).
     */
    init {
        require(capacity >= BYTES_PER_MS * 1000) {
            "FullCallAudioRingBuffer needs ≥ 1 s of capacity at 16 kHz mono (got $capacity bytes; recordingSeconds=$recordingSeconds)"
        }
    }

    // Recording-window streams, written while live mode is disabled.
    private var primaryStream = ByteArrayOutputStream()
    private var secondaryStream = ByteArrayOutputStream()

    // Live mode: PCM collected since the last live chunk was built.
    private val liveBuffer = ByteArrayOutputStream()

    // Overlap context for the next live chunk: the last LIVE_CHUNK_BYTES of the
    // previous chunk, placed before the new audio.
    private var liveCarry: ByteArray = ByteArray(0)

    // Snapshot of liveCarry taken before the current pending chunk was built.
    // Restored into liveCarry by commitPendingLive().
    private var previousLiveBytes: ByteArray = ByteArray(0)

    // The new audio of the last built chunk. Put back in front of liveBuffer
    // by commitPendingLive().
    private var pendingLiveBytes: ByteArray? = null

    // Whether write() trims the live buffer once it reaches LIVE_BUFFER_MAX_BYTES;
    // cleared by replaceLiveAudio() and finishLiveTrim().
    private var trimOnOverflow: Boolean = true

    /** When set in live mode, receives the raw PCM writes instead of the live buffer. */
    @Volatile
    var sink: ((ByteArray, Int, Int) -> Unit)? = null

    /**
     * Builds a WAV chunk from the live buffer and clears the buffer.
     *
     * The chunk combines [liveCarry] (the tail of the previous chunk) with the audio
     * collected since the last chunk. The new audio is kept in [pendingLiveBytes] and the
     * old carry in [previousLiveBytes] so [commitPendingLive] can put them back; the carry
     * then becomes the last [LIVE_CHUNK_BYTES] of this chunk.
     *
     * @param callId The call identifier passed to the returned [WavFile].
     * @return Handle to the written WAV file, or null if no new audio has arrived.
     */
    fun buildLiveChunk(callId: Long): WavFile? {
        // Taking the bytes and clearing the buffer under the lock means audio written while the
        // WAV is being built goes into the next chunk.
        val newBytes = synchronized(liveBuffer) {
            val bytes = liveBuffer.toByteArray()
            liveBuffer.reset()
            bytes
        }
        if (newBytes.isEmpty()) return null  // nothing new to send
        // Example: a 64,000-byte carry plus 32,000 new bytes makes a 96,000-byte (3 s) chunk. The
        // next carry is its last 64,000 bytes.
        val chunkBytes = liveCarry + newBytes
        pendingLiveBytes = newBytes
        previousLiveBytes = liveCarry
        // On the first chunk the carry is empty. A chunk shorter than 64,000 bytes becomes the
        // whole carry.
        liveCarry = chunkBytes.copyOfRange(max(0, chunkBytes.size - LIVE_CHUNK_BYTES), chunkBytes.size)
        val writer = WavFileWriter("livechunk")
        writer.writeBytes(chunkBytes, 0, chunkBytes.size)
        writer.finish()
        Logger2.info("FullCallAudioRingBuffer: live chunk ${chunkBytes.size / BYTES_PER_MS}ms" +
            " (new ${newBytes.size / BYTES_PER_MS}ms) to ${writer.filePath}")
        return WavFile(writer.filePath ?: "", callId, callId, System.currentTimeMillis())
    }

    /**
     * Dumps the recording window to a WAV file, then resets both internal streams.
     *
     * @param callId The call identifier passed to the returned [WavFile].
     * @return Handle to the written WAV file, or null if there is no audio to dump.
     */
    fun dumpFullCall(callId: Long): WavFile? {
        val totalBytes = dumpableSize
        if (totalBytes == 0) {
            Logger2.warn("FullCallAudioRingBuffer: no audio to dump")
            return null
        }

        val writer = WavFileWriter("fullcall")

        // Complete the window with the last `missingBytes` of the primary stream,
        // when the primary holds that much.
        val missingBytes = capacity - secondaryStream.size()
        // Example: capacity 2,880,000 and secondary 1,000,000 give missingBytes 1,880,000. This is
        // taken from the end of the primary, so the dump is exactly one window.
        val offset = primaryStream.size() - missingBytes

        // Before the first swap the primary is empty, so only the secondary is written. The same
        // condition is used in dumpableSize, which keeps totalBytes in line with what gets
        // written.
        if (missingBytes > 0 && offset >= 0) {
            val primaryData = primaryStream.toByteArray()
            writer.writeBytes(primaryData, offset, missingBytes)
        }
        writer.writeStream(secondaryStream)

        writer.finish()
        val durationMs = totalBytes / BYTES_PER_MS
        Logger2.info("FullCallAudioRingBuffer: dumped $totalBytes bytes (${durationMs}ms) to ${writer.filePath}")

        // Both streams are cleared, so the next dump covers only audio written after this one.
        primaryStream.reset()
        secondaryStream.reset()
        return WavFile(writer.filePath ?: "", callId, callId, System.currentTimeMillis())
    }

    /** Returns the size of audio available for a post-call dump. */
    val dumpableSize: Int
        get() {
            val secondarySize = secondaryStream.size()
            val remainingFromPrimary = primaryStream.size() - (capacity - secondaryStream.size())
            return if (capacity - secondaryStream.size() > 0 && remainingFromPrimary >= 0) {
                // This equals capacity. When the primary can fill the gap, the dump is always a
                // full window.
                secondarySize + (capacity - secondarySize)
            } else {
                secondarySize
            }
        }

    /** Returns the current size of the live buffer in bytes. */
    val liveSize: Int
        get() = synchronized(liveBuffer) { liveBuffer.size() }

    /**
     * Puts the pending chunk's new audio back in front of the live buffer (keeping at most
     * [LIVE_BUFFER_MAX_BYTES]) and restores the previous overlap carry, or clears the carry
     * if audio had to be dropped.
     */
    fun commitPendingLive() {
        val pending = pendingLiveBytes ?: return
        // Cleared before use, so a second call with no new buildLiveChunk() does nothing.
        pendingLiveBytes = null
        synchronized(liveBuffer) {
            val newBytes = liveBuffer.toByteArray()
            liveBuffer.reset()
            // Pending audio goes in front of audio received since the build, which keeps time
            // order.
            val withPending = pending + newBytes
            val keep = min(withPending.size, LIVE_BUFFER_MAX_BYTES)
            liveBuffer.write(withPending, withPending.size - keep, keep)
            // Example: 1,900,000 pending bytes plus 100,000 new bytes gives 2,000,000. Only
            // 1,920,000 are kept and the carry is cleared, because the oldest audio no longer
            // directly follows the old carry.
            liveCarry = if (keep == withPending.size) previousLiveBytes else ByteArray(0)
        }
    }

    /** Replaces the live buffer with the last [LIVE_BUFFER_KEEP_BYTES] of [audioBytes]. */
    fun replaceLiveAudio(audioBytes: ByteArray) {
        synchronized(liveBuffer) {
            // Disable automatic trimming so the replacement audio is kept in full.
            trimOnOverflow = false
            liveBuffer.reset()
            val keep = min(audioBytes.size, LIVE_BUFFER_KEEP_BYTES)
            liveBuffer.write(audioBytes, audioBytes.size - keep, keep)
        }
    }

    /** Trims the live buffer to [LIVE_BUFFER_KEEP_BYTES] and disables automatic trimming. */
    fun finishLiveTrim() {
        synchronized(liveBuffer) {
            trimLiveTo(LIVE_BUFFER_KEEP_BYTES)
            trimOnOverflow = false
        }
    }

    /** Caller must hold the [liveBuffer] lock. */
    fun trimLiveTo(targetBytes: Int) {
        if (liveBuffer.size() <= targetBytes) return
        val allBytes = liveBuffer.toByteArray()
        liveBuffer.reset()
        // Keeps the newest targetBytes and drops the oldest.
        liveBuffer.write(allBytes, allBytes.size - targetBytes, targetBytes)
    }

    /**
     * Appends [length] bytes from [buffer] starting at [offset] to the ring buffer.
     *
     * When disabled: routes data to the secondary stream; when it fills, swaps roles so
     * the primary always contains the oldest portion of the current recording window.
     *
     * When enabled: hands the data to [sink] if one is set; otherwise appends it to the
     * live buffer, clearing the buffer first once it has reached the recording capacity,
     * and trims it to [LIVE_BUFFER_KEEP_BYTES] when it reaches [LIVE_BUFFER_MAX_BYTES]
     * while automatic trimming is on.
     */
    fun write(buffer: ByteArray, offset: Int, length: Int) {
        if (isEnabled) {
            // invoke() returns Unit, which is not null, so the live-buffer branch runs only when
            // sink is null. The sink is called outside the lock.
            sink?.invoke(buffer, offset, length) ?: synchronized(liveBuffer) {
                // With trimming off, the whole buffer is dropped once it reaches capacity
                // (2,880,000 bytes by default). If recordingSeconds is below 60, this fires before
                // the trim does.
                if (liveBuffer.size() >= capacity) liveBuffer.reset()
                liveBuffer.write(buffer, offset, length)
                // Example: at 1,920,000 bytes the buffer is cut to its last 960,000.
                if (trimOnOverflow && liveBuffer.size() >= LIVE_BUFFER_MAX_BYTES) {
                    trimLiveTo(LIVE_BUFFER_KEEP_BYTES)
                }
            }
        } else {
            // Append to the secondary stream and swap when full.
            secondaryStream.write(buffer, offset, length)
            // After the swap the primary holds at least one full window, and its previous contents
            // are discarded.
            if (secondaryStream.size() >= capacity) {
                // Swap primary/secondary so the primary always holds the oldest audio.
                primaryStream.reset()
                val tmp = primaryStream
                primaryStream = secondaryStream
                secondaryStream = tmp
            }
        }
    }

    companion object {
        // Overlap carried from the previous live chunk (2 s at 32 KB/s).
        const val LIVE_CHUNK_BYTES = 64_000

        const val DEFAULT_LIVE_SECONDS = 30

        // Live buffer ceiling: 60 s at 32 KB/s.
        const val LIVE_BUFFER_MAX_BYTES = 1_920_000

        // After trimming, keep this much: the most recent 30 s at 32 KB/s.
        const val LIVE_BUFFER_KEEP_BYTES = 960_000
    }
}
