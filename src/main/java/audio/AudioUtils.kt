package audio

import com.dalratia.app.pipeline.audio.NativeResampler
import logging.Logger2

/**
 * Centralised utilities for PCM audio buffer analysis and manipulation.
 *
 * All methods operate on raw `ByteArray` buffers assuming 16-bit little-endian
 * signed PCM.
 */
object AudioUtils {

    const val TAG = "AudioUtils"

    /**
     * 16,000 samples/s × 2 bytes = 32,000 bytes/s, which is 32 bytes per ms.
     */
    const val BYTES_PER_MS = 32

    /** Bytes per PCM sample (16-bit = 2 bytes). */
    const val BYTES_PER_SAMPLE = 2

    // -------------------------------------------------------------------------
    // Level analysis
    // -------------------------------------------------------------------------

    /**
     * Returns the maximum absolute sample amplitude in the first [length] bytes of [buffer].
     */
    @JvmStatic
    fun maxAmplitude(buffer: ByteArray?, length: Int): Int {
        requireNotNull(buffer) { "buffer must not be null" }
        require(length >= 0) { "length must be >= 0, got $length" }
        require(length <= buffer.size) { "length ($length) must be <= buffer.length (${buffer.size})" }
        if (length < BYTES_PER_SAMPLE) return 0   // need at least one complete sample
        var max = 0
        var i = 0
        // The i + 1 < length check keeps both bytes of a sample inside the range, so an odd
        // trailing byte is ignored.
        while (i + 1 < length) {
            val sample = readSample(buffer, i)
            // The result fits in Int even for -32768, so max can reach 32768.
            val abs = if (sample < 0) -sample else sample
            if (abs > max) max = abs
            i += BYTES_PER_SAMPLE
        }
        return max
    }

    /**
     * Computes the root-mean-square amplitude of a PCM buffer.
     *
     * @param buffer  PCM data to analyse.
     * @return        RMS value as a `Double`; returns `0.0` for silence or an empty buffer.
     */
    @JvmStatic
    fun computeRms(buffer: ByteArray?): Double {
        requireNotNull(buffer) { "buffer must not be null" }
        return computeRmsOfLength(buffer, buffer.size)
    }

    /**
     * Computes the root-mean-square amplitude of a PCM buffer limited to [length] bytes.
     *
     * @param buffer  PCM data to analyse.
     * @param length  Number of bytes to consider (must be ≤ buffer.size).
     * @return        RMS value as a `Double`; returns `0.0` for silence or an empty region.
     */
    @JvmStatic
    fun computeRmsOfLength(buffer: ByteArray?, length: Int): Double {
        requireNotNull(buffer) { "buffer must not be null" }
        require(length >= 0) { "length must be >= 0, got $length" }
        require(length <= buffer.size) { "length ($length) must be <= buffer.length (${buffer.size})" }
        if (length < BYTES_PER_SAMPLE) return 0.0
        // A Long is needed because one full-scale sample squared is about 1.07e9, and two of them
        // overflow Int.
        var sumSquares = 0L
        var count = 0
        var i = 0
        while (i + 1 < length) {
            val sample = readSample(buffer, i).toLong()
            sumSquares += sample * sample
            count++
            i += BYTES_PER_SAMPLE
        }
        // Example: samples alternating +1000 and -1000 give an RMS of 1000.0.
        return if (count == 0) 0.0 else Math.sqrt(sumSquares.toDouble() / count)
    }

    /**
     * Returns `true` if one of the sampled bytes of [buffer] is non-zero, indicating
     * that it contains audio signal rather than pure silence.
     *
     * Only every 32nd byte is inspected, for speed.
     */
    @JvmStatic
    fun hasSound(buffer: ByteArray?): Boolean {
        requireNotNull(buffer) { "buffer must not be null" }
        return hasSoundWithinLength(buffer, buffer.size)
    }

    /**
     * Like [hasSound] but limits the check to the first [length] bytes of [buffer].
     */
    @JvmStatic
    fun hasSoundWithinLength(buffer: ByteArray?, length: Int): Boolean {
        requireNotNull(buffer) { "buffer must not be null" }
        require(length >= 0) { "length must be >= 0, got $length" }
        require(length <= buffer.size) { "length ($length) must be <= buffer.length (${buffer.size})" }
        if (length == 0) return false
        var i = 0
        while (i < length) {
            // Only bytes 0, 32, 64, … are checked. For 16-bit samples that is the low byte of
            // every 16th sample, so non-zero audio elsewhere still reads as silence.
            if (buffer[i] != 0.toByte()) return true
            i += 32  // stride sampling for speed
        }
        return false
    }

    // -------------------------------------------------------------------------
    // Synthesis
    // -------------------------------------------------------------------------

    /**
     * Creates a buffer filled with [sizeBytes] zeros, representing silence.
     *
     * @param sizeBytes  Number of bytes to allocate (must be ≥ 0).
     * @return           Silent PCM buffer.
     */
    @JvmStatic
    fun createSilence(sizeBytes: Int): ByteArray {
        require(sizeBytes >= 0) { "sizeBytes must be >= 0" }
        return ByteArray(sizeBytes)
    }

    /**
     * Generates a 16-bit PCM sine wave tone at the given [frequency] Hz for [durationMs]
     * milliseconds, sampled at [sampleRate] Hz.
     *
     * @param sampleRate  Audio sample rate in Hz (must be > 0).
     * @param frequency   Tone frequency in Hz (must be > 0).
     * @param durationMs  Duration in milliseconds (must be > 0).
     * @param amplitude   Peak amplitude in the range [0.0, 1.0]; default is 0.5.
     * @return            16-bit little-endian PCM `ByteArray`.
     */
    @JvmStatic
    fun generateTone(sampleRate: Int, frequency: Int, durationMs: Int, amplitude: Double = 0.5): ByteArray {
        require(sampleRate > 0) { "sampleRate must be > 0" }
        require(frequency > 0) { "frequency must be > 0" }
        require(durationMs > 0) { "durationMs must be > 0" }
        require(amplitude in 0.0..1.0) { "amplitude must be in [0.0, 1.0]" }
        // Multiplying before dividing keeps sub-second durations exact: 44100 × 10 / 1000 = 441
        // samples. Example: 16000 Hz × 250 ms gives 4000 samples, or 8000 bytes. The Int product
        // overflows once sampleRate × durationMs exceeds 2^31 - 1.
        val numSamples = sampleRate * durationMs / 1000
        val buffer = ByteArray(numSamples * BYTES_PER_SAMPLE)
        val mult = 2.0 * Math.PI
        // Example: an amplitude of 0.5 gives a peak of 16383.
        val maxVal = (Short.MAX_VALUE * amplitude).toInt()
        for (n in 0 until numSamples) {
            // The phase is computed from n for each sample rather than accumulated, so rounding
            // error does not build up over long tones.
            val value = (maxVal * Math.sin(mult * frequency * n / sampleRate)).toInt()
            writeSample(buffer, n * BYTES_PER_SAMPLE, value)
        }
        return buffer
    }

    // -------------------------------------------------------------------------
    // Format conversion
    // -------------------------------------------------------------------------

    /**
     * Downmixes interleaved stereo PCM to mono by averaging each left/right sample pair.
     *
     * The stereo buffer must be packed as `[L0][R0][L1][R1]...` with 16-bit little-endian
     * samples. Only the first [stereoLength] bytes of [stereoBuffer] are read.
     *
     * @param stereoBuffer  Input interleaved stereo PCM.
     * @param stereoLength  Number of valid bytes in [stereoBuffer] (must be ≤ buffer size).
     * @param monoBuffer    Output buffer; must be at least `stereoLength / 2` bytes.
     * @return              Number of bytes written to [monoBuffer] (half the bytes of the
     *   complete stereo frames).
     */
    @JvmStatic
    fun stereoToMono(stereoBuffer: ByteArray?, stereoLength: Int, monoBuffer: ByteArray?): Int {
        requireNotNull(stereoBuffer) { "stereoBuffer must not be null" }
        requireNotNull(monoBuffer) { "monoBuffer must not be null" }
        require(stereoLength >= 0) { "stereoLength must be >= 0" }
        require(stereoLength <= stereoBuffer.size) { "stereoLength exceeds buffer size" }
        val frameSize = BYTES_PER_SAMPLE * 2  // 4 bytes per stereo frame (2 samples)
        // Only process complete frames; discard any trailing bytes that don't form a full frame.
        val completeBytes = (stereoLength / frameSize) * frameSize
        // Based on stereoLength, not completeBytes, so the size check can ask for more room than
        // gets written. For stereoLength 10 it requires 5 bytes and writes 4.
        val outputLength = stereoLength / 2  // mono output is half the stereo input
        require(monoBuffer.size >= outputLength) { "monoBuffer too small" }
        var si = 0
        var mi = 0
        while (si + frameSize - 1 < completeBytes) {
            val left = readSample(stereoBuffer, si)
            val right = readSample(stereoBuffer, si + 2)
            // The sum of two 16-bit samples cannot overflow Int. Division truncates toward zero.
            val mixed = (left + right) / 2
            monoBuffer[mi] = (mixed and 0xFF).toByte()
            monoBuffer[mi + 1] = (mixed shr 8).toByte()
            si += frameSize
            mi += 2
        }
        return mi  // total mono bytes written = completeBytes / 2
    }

    /**
     * Copies PCM data from [input] at [inputSampleRate] to [output] at [outputSampleRate].
     *
     * - **Same rate** — copies directly; the smaller of [inputLength] and [output].size is
     *   the actual amount copied, so callers must not assume the return value equals
     *   [inputLength].
     * - **Different rates** — converts the first [inputLength] bytes with [NativeResampler].
     *
     * If [output] is not large enough to hold the resampled result, the operation
     * is abandoned and `0` is returned.
     *
     * Both buffers must be 16-bit little-endian, mono, signed PCM.
     *
     * @param input             Input PCM buffer.
     * @param inputLength       Number of valid bytes in [input].
     * @param inputSampleRate   Input Hz (must be > 0).
     * @param output            Output buffer (must be large enough to hold the result).
     * @param outputSampleRate  Output Hz (must be > 0).
     * @return                  Number of bytes actually written to [output], or `0` if [output]
     *   was too small to hold the resampled result.
     */
    @JvmStatic
    fun resample(input: ByteArray?, inputLength: Int, inputSampleRate: Int, output: ByteArray?, outputSampleRate: Int): Int {
        requireNotNull(input) { "input must not be null" }
        requireNotNull(output) { "output must not be null" }
        require(inputLength >= 0) { "inputLength must be >= 0" }
        require(inputSampleRate > 0) { "inputSampleRate must be > 0" }
        require(outputSampleRate > 0) { "outputSampleRate must be > 0" }

        if (inputSampleRate == outputSampleRate) {
            // When the rates match, the bytes are copied unchanged. If inputLength exceeds
            // input.size, arraycopy throws IndexOutOfBoundsException.
            val toCopy = minOf(inputLength, output.size)
            System.arraycopy(input, 0, output, 0, toCopy)
            return toCopy
        }

        // The native resampler converts the whole array it is given, so hand it
        // exactly `inputLength` bytes.
        val resampled = if (inputLength == input.size) {
            NativeResampler.resample(input, inputSampleRate, outputSampleRate)
        } else {
            // copyOf pads with zeros if inputLength is larger than input.size.
            val trimmedInput = input.copyOf(inputLength)
            NativeResampler.resample(trimmedInput, inputSampleRate, outputSampleRate)
        }

        // Nothing is written to output unless the whole resampled result fits.
        if (resampled.size <= output.size) {
            System.arraycopy(resampled, 0, output, 0, resampled.size)
            return resampled.size
        } else {
            Logger2.warn("resample: output buffer too small, needed ${resampled.size}, got ${output.size}")
            return 0
        }
    }

    // -------------------------------------------------------------------------
    // Sample access
    // -------------------------------------------------------------------------

    /**
     * Reads one 16-bit signed little-endian sample from [buffer] at byte offset [index].
     */
    @JvmStatic
    fun readSample(buffer: ByteArray, index: Int): Int {
        // The low byte is masked to 0..255. The high byte keeps its sign through toInt(). Example:
        // 0xFF, 0xFF gives -1, and 0x00, 0x80 gives -32768.
        return (buffer[index].toInt() and 0xFF) or
               (buffer[index + 1].toInt() shl 8)
    }

    /**
     * Writes [value] as a 16-bit signed little-endian sample into [buffer] at byte offset [index].
     */
    @JvmStatic
    fun writeSample(buffer: ByteArray, index: Int, value: Int) {
        buffer[index] = (value and 0xFF).toByte()
        // Only the low 16 bits are stored, so values outside the Short range wrap around.
        buffer[index + 1] = (value shr 8).toByte()
    }
}
