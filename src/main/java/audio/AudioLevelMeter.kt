package audio

import analytics.AnalyticsLogger
import com.dalratia.app.datastore.SettingsDataStore
import logging.Logger2
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Accumulates audio level measurements from PCM buffers.
 *
 * The meter tracks two sets of readings:
 * - Overall readings from every buffer.
 * - Stable readings from buffers after the first [STABLE_AFTER_UPDATES] (warm-up period).
 *
 * Call [reportAndReset] to log the results and reset the counters.
 */
class AudioLevelMeter {

    var totalBytesWritten = 0
        private set

    var meanSquare = 0f
        private set

    var maxAmplitude = 0
        private set

    private var updateCount = 0

    var stableBytesWritten = 0
        private set

    var stableMaxAmplitude = 0
        private set

    private var sourceType = "UNKNOWN"

    fun setSourceType(sourceType: String) {
        this.sourceType = sourceType
    }

    /**
     * Reports and logs the accumulated audio statistics, records whether stable audio
     * was captured once the warm-up period has passed, and resets the counters
     * (the source type is kept).
     *
     * @param tag  Caller tag; not used.
     */
    fun reportAndReset(tag: String) {
        // Analytics gets the totals for all buffers, not the stable figures.
        AnalyticsLogger.logAudioCaptureSuccess(totalBytesWritten, maxAmplitude, sourceType)
        Logger2.info(
            "totalBytesWritten $totalBytesWritten " +
            "maxAmplitude $maxAmplitude " +
            "stableBytesWritten $stableBytesWritten " +
            "stableMaxAmplitude $stableMaxAmplitude " +
            "updateCount $updateCount " +
            "sourceType $sourceType"
        )
        // The stored flag changes only after more than 45 buffers since the last reset. Shorter
        // captures leave the previous value in place.
        if (updateCount > STABLE_AFTER_UPDATES) {
            SettingsDataStore.setAudioCaptureWorking(stableBytesWritten > 0 && stableMaxAmplitude > 0)
        }
        totalBytesWritten = 0
        meanSquare        = 0f
        maxAmplitude      = 0
        updateCount       = 0
        stableBytesWritten = 0
        stableMaxAmplitude = 0
    }

    /**
     * Processes a PCM audio buffer and updates all meter statistics.
     *
     * Computes the normalised mean-square level of the given buffer slice, updates the
     * peak absolute sample amplitude, adds [length] to the total byte count, and
     * increments the buffer counter. Once the counter exceeds [STABLE_AFTER_UPDATES],
     * the readings are also added to the stable counters.
     *
     * @param buffer  Raw PCM audio bytes, with samples encoded as 16-bit signed integers.
     * @param offset  Index in [buffer] at which this buffer's audio data begins.
     * @param length  Number of bytes in this buffer's audio data (i.e., the valid slice
     *   is `buffer[offset]` through `buffer[offset + length - 1]`).
     */
    fun accumulate(buffer: ByteArray, offset: Int, length: Int) {
        val shortBuffer = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN)
        meanSquare = 0f
        var bufferPeak = 0
        // One iteration per 2-byte sample, starting at offset. For length 4 this reads 2 samples.
        for (i in offset+1 until  offset + length step 2) {
            val sample = shortBuffer.getShort().toInt()
            // 1.0737418E9f = 32768², normalising each squared sample to [0, 1]
            meanSquare += sample * sample / 1.0737418E9f
            // This is a running peak since the last reset, not the peak of this buffer.
            maxAmplitude = maxAmplitude.coerceAtLeast(abs(sample))
            bufferPeak = bufferPeak.coerceAtLeast(abs(sample))
        }
        // Divides by the sample count, length / 2, so meanSquare holds the mean square with no
        // square root. A constant full-scale buffer gives about 1.0.
        meanSquare /= (0.5f*length)

        totalBytesWritten += length
        updateCount++
        if (updateCount > STABLE_AFTER_UPDATES) {
            stableBytesWritten += length
            // Only this buffer's peak, so the warm-up buffers stay out of the stable peak.
            stableMaxAmplitude = stableMaxAmplitude.coerceAtLeast(bufferPeak)
        }
    }

    companion object {
        /** Number of update‐write calls to ignore before accumulating stable statistics. */
        const val STABLE_AFTER_UPDATES = 45
    }
}
