/*
 * Turns a WAV byte array into compressed Opus audio, picking one of two encoders by the running
 * Android API level and returning the bytes with a matching MIME type and extension. encode is the
 * only entry point: on API 29 and above it calls encodeWithMediaCodec, which feeds fixed 20 ms PCM
 * frames to a platform MediaCodec and muxes the output into a WebM temp file. Below that it calls
 * encodeWithLibOpus, which hands every sample at once to OggOpusEncoder, and that encoder writes
 * an Ogg temp file. Both paths read their temp file back and delete it, and any Exception from
 * either makes encode return the input WAV unchanged.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import io.element.android.opusencoder.OggOpusEncoder
import io.element.android.opusencoder.configuration.SampleRate
import logging.Logger2
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Encodes WAV audio bytes to Opus format.
 *
 * On API 29+ (Android 10+), uses MediaCodec with WebM container to produce
 * WebM/Opus.
 *
 * On API 28 and below, uses Element's libopusencoder library.
 */
class OpusEncoder : AudioEncoder {

    /**
     * Settings shared by both paths: 16 kHz mono at 24 kbit/s. The MediaCodec path uses all of
     * them, while the library path takes its rate from SampleRate.Rate16kHz and reuses only
     * BITRATE and WAV_HEADER_SIZE. TIMEOUT_US caps each dequeue wait at 10 ms.
     */
    companion object {
        private const val TAG = "OpusEncoder"
        private const val SAMPLE_RATE = 16_000
        private const val CHANNELS = 1
        private const val BITRATE = 24_000
        private const val FRAME_DURATION_MS = 20
        private const val FRAME_SAMPLES = SAMPLE_RATE * FRAME_DURATION_MS / 1000 // 320 samples
        /**
         * Assumes the PCM samples begin right after a 44-byte header. Nothing here parses that
         * header, so the input's real rate and channel count are never compared with SAMPLE_RATE
         * and CHANNELS.
         */
        private const val WAV_HEADER_SIZE = 44
        private const val TIMEOUT_US = 10_000L
    }

    /**
     * Encodes WAV audio bytes to Opus format.
     *
     * On API 29+: Uses MediaCodec with WebM container.
     * On API 28-: Uses Element's libopusencoder library.
     * Falls back to the original WAV bytes if encoding fails.
     *
     * @param wavBytes The complete WAV file as a byte array.
     * @return EncodedAudio containing the encoded data and format info.
     */
    override fun encode(wavBytes: ByteArray): EncodedAudio {
        // Only Exception is caught, so an Error thrown on either path propagates out of encode
        // instead of producing the WAV fallback.
        return try {
            // VERSION_CODES.Q is API 29. The two branches produce different containers, so
            // mimeType and extension must follow the branch taken.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+: Use MediaCodec with WebM container
                Logger2.info("Using MediaCodec for Opus encoding (API ${Build.VERSION.SDK_INT})")
                val webmData = encodeWithMediaCodec(wavBytes)
                // The percentage is output size over input size, so 8,000 WebM bytes from a
                // 64,044-byte WAV log as 12.5%. wavBytes.size is above 44 whenever this line runs,
                // because smaller input throws first, so the division never hits zero.
                Logger2.info("Encoded ${wavBytes.size} WAV bytes to ${webmData.size} WebM/Opus bytes (${"%.1f".format(webmData.size * 100.0 / wavBytes.size)}%)")
                EncodedAudio(bytes = webmData, mimeType = "audio/webm", extension = "webm")
            } else {
                // API 28-: Use Element's libopusencoder
                Logger2.info("Using Element libopusencoder for Opus encoding (API ${Build.VERSION.SDK_INT})")
                val opusData = encodeWithLibOpus(wavBytes)
                Logger2.info("Encoded ${wavBytes.size} WAV bytes to ${opusData.size} Ogg/Opus bytes (${"%.1f".format(opusData.size * 100.0 / wavBytes.size)}%)")
                EncodedAudio(bytes = opusData, mimeType = "audio/ogg", extension = "ogg")
            }
        } catch (e: Exception) {
            // Reached for a too-short WAV as well as for codec, muxer or file errors. Callers then
            // get audio/wav with the original bytes, so they must read mimeType rather than assume
            // Opus.
            Logger2.error("Opus encoding failed, falling back to WAV: ${e.message}", e)
            // Gracefully fall back to WAV instead of crashing
            EncodedAudio(bytes = wavBytes, mimeType = "audio/wav", extension = "wav")
        }
    }

    /**
     * Encodes using MediaCodec (API 29+).
     * Outputs WebM/Opus container.
     */
    private fun encodeWithMediaCodec(wavBytes: ByteArray): ByteArray {
        // Skip the WAV header to get PCM data
        if (wavBytes.size <= WAV_HEADER_SIZE) {
            // Any input of 44 bytes or less has no samples after the header. encode turns this
            // exception into the WAV fallback.
            throw IllegalArgumentException("WAV file too small: ${wavBytes.size} bytes")
        }
        val pcmData = wavBytes.copyOfRange(WAV_HEADER_SIZE, wavBytes.size)

        // Create temp file for muxer output
        val tempFile = File.createTempFile("opus_encode_", ".webm")

        // The finally below deletes the temp file on every exit; on success that happens after its
        // bytes have been read into memory.
        try {
            // Configure Opus encoder
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, SAMPLE_RATE, CHANNELS).apply {
                setInteger(MediaFormat.KEY_BIT_RATE, BITRATE)
            }

            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
            // If configure, start or the MediaMuxer constructor throws, the codec is released
            // here, because the loop's cleanup has not been reached yet. The error then goes on
            // through the outer finally.
            val muxer = try {
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()

                // Initialize WebM muxer
                MediaMuxer(tempFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM)
            } catch (e: Throwable) {
                encoder.release()
                throw e
            }

            // muxerTrackIndex and muxerStarted stay unset until the codec reports its output
            // format. pcmOffset counts PCM bytes already queued, and presentationTimeUs is the
            // timestamp for the next input frame.
            var muxerTrackIndex = -1
            var muxerStarted = false
            var presentationTimeUs = 0L
            var pcmOffset = 0
            var inputDone = false
            var outputDone = false

            // Each pass queues at most one input frame and handles at most one output event, each
            // waiting up to TIMEOUT_US. A negative index means nothing was ready and the pass
            // simply repeats, so the loop ends only when an output buffer carries the
            // end-of-stream flag.
            while (!outputDone) {
                try {
                    // Feed input
                    if (!inputDone) {
                        val inputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_US)
                        if (inputBufferIndex >= 0) {
                            val inputBuffer = encoder.getInputBuffer(inputBufferIndex)!!
                            inputBuffer.clear()

                            if (pcmOffset < pcmData.size) {
                                // A frame is FRAME_SAMPLES samples of BYTES_PER_SAMPLE bytes each.
                                // Only the final frame can be shorter, when the remaining PCM does
                                // not fill a whole frame.
                                val bytesToWrite = minOf(FRAME_SAMPLES * AudioUtils.BYTES_PER_SAMPLE, pcmData.size - pcmOffset)
                                inputBuffer.put(pcmData, pcmOffset, bytesToWrite)

                                // Zero padding keeps every queued frame the same length, so the
                                // last frame ends in silence. If frames are F bytes and 100 bytes
                                // remain, F - 100 zero bytes follow them.
                                if (bytesToWrite < FRAME_SAMPLES * AudioUtils.BYTES_PER_SAMPLE) {
                                    // Pad last frame with zeros
                                    val padding = ByteArray(FRAME_SAMPLES * AudioUtils.BYTES_PER_SAMPLE - bytesToWrite)
                                    inputBuffer.put(padding)
                                }

                                // The queued size is always a full frame, whether or not padding
                                // was added.
                                encoder.queueInputBuffer(
                                    inputBufferIndex, 0, FRAME_SAMPLES * AudioUtils.BYTES_PER_SAMPLE,
                                    presentationTimeUs, 0
                                )
                                // Timestamps advance 20,000 µs per frame, so frame n starts at n ×
                                // 20 ms. pcmOffset advances only by real bytes, and after a padded
                                // frame it equals pcmData.size, which sends the next pass to the
                                // end-of-stream branch.
                                presentationTimeUs += FRAME_DURATION_MS * 1000L
                                pcmOffset += bytesToWrite
                            } else {
                                // Once all PCM is queued, an empty buffer flagged end-of-stream
                                // tells the codec to flush. inputDone then stops any further input
                                // dequeues.
                                encoder.queueInputBuffer(
                                    inputBufferIndex, 0, 0,
                                    presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                                inputDone = true
                            }
                        }
                    }

                    // Drain output
                    val bufferInfo = MediaCodec.BufferInfo()
                    val outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)

                    if (outputBufferIndex >= 0) {
                        val outputBuffer = encoder.getOutputBuffer(outputBufferIndex)!!

                        // Output that has zero size, or that arrives before the muxer has started,
                        // is released without being written. The muxer has no track until the
                        // format-change event.
                        if (bufferInfo.size > 0 && muxerStarted) {
                            // Position and limit are narrowed so the muxer reads exactly the valid
                            // bytes that bufferInfo describes.
                            outputBuffer.position(bufferInfo.offset)
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                            muxer.writeSampleData(muxerTrackIndex, outputBuffer, bufferInfo)
                        }

                        encoder.releaseOutputBuffer(outputBufferIndex, false)

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            outputDone = true
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The track must be built from the codec's reported output format, and
                        // MediaMuxer requires addTrack and start before any writeSampleData. That
                        // is why this branch sets muxerStarted.
                        val newFormat = encoder.outputFormat
                        Logger2.info("Output format changed: $newFormat")
                        muxerTrackIndex = muxer.addTrack(newFormat)
                        muxer.start()
                        muxerStarted = true
                    }
                } catch (e: Throwable) {
                    // Any failure inside the loop tears down the codec and muxer before
                    // rethrowing. muxer.stop runs only if start ran, and encode turns the rethrown
                    // error into the WAV fallback when it is an Exception.
                    encoder.stop()
                    encoder.release()
                    if (muxerStarted) {
                        muxer.stop()
                    }
                    muxer.release()
                    throw e
                }
            }

            // Normal teardown mirrors the failure path. The muxer is stopped and released before
            // the temp file is read, so the WebM data is finalized first.
            encoder.stop()
            encoder.release()
            if (muxerStarted) {
                muxer.stop()
            }
            muxer.release()

            // Read the muxed WebM file
            val webmBytes = tempFile.readBytes()
            // The sample count is PCM bytes divided by bytes per sample, so it leaves out the zero
            // padding added to the last frame.
            Logger2.info("MediaCodec encoded ${pcmData.size / AudioUtils.BYTES_PER_SAMPLE} samples to ${webmBytes.size} bytes WebM")
            return webmBytes

        } finally {
            tempFile.delete()
        }
    }

    /**
     * Encodes using Element's libopusencoder library (API 28-).
     * Outputs Ogg/Opus container.
     */
    private fun encodeWithLibOpus(wavBytes: ByteArray): ByteArray {
        // Skip the WAV header to get PCM data
        if (wavBytes.size <= WAV_HEADER_SIZE) {
            // This is the same size check as the MediaCodec path, and encode likewise turns it
            // into the WAV fallback.
            throw IllegalArgumentException("WAV file too small: ${wavBytes.size} bytes")
        }
        // The copied bytes are reinterpreted below as little-endian 16-bit samples. An odd byte
        // count drops the last byte, so 1,001 PCM bytes give 500 samples.
        val pcmData = wavBytes.copyOfRange(WAV_HEADER_SIZE, wavBytes.size)

        // Convert bytes to shorts (16-bit PCM) in a single allocation
        val pcmShorts = ByteBuffer.wrap(pcmData)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .let { buffer ->
                ShortArray(buffer.remaining()).also { buffer.get(it) }
            }

        val tempFile = File.createTempFile("opus_encode_", ".ogg")
        try {
            // Create and initialize the Opus native encoder
            val encoder = OggOpusEncoder.create()

            try {
                // init returns 0 on success. Any other code throws, which releases the encoder in
                // the finally and leads encode to the WAV fallback. No channel count is passed, so
                // the samples are fed exactly as given.
                val result = encoder.init(tempFile.absolutePath, SampleRate.Rate16kHz)
                if (result != 0) {
                    throw RuntimeException("Failed to initialize Opus encoder: $result")
                }

                // Set the target bitrate
                encoder.setBitrate(BITRATE)

                // The whole recording goes in one call together with its sample count. A non-zero
                // result is treated as failure, just as with init.
                val encodeResult = encoder.encode(pcmShorts, pcmShorts.size)
                if (encodeResult != 0) {
                    throw RuntimeException("Failed to encode audio: $encodeResult")
                }

                Logger2.info("Element encoder processed ${pcmShorts.size} samples")
            } finally {
                // release runs whether init, setBitrate and encode succeeded or threw, and it
                // always runs before the temp file is read.
                encoder.release()
            }

            // If anything above threw, this read is skipped, and the outer finally still deletes
            // the file.
            val oggOpusBytes = tempFile.readBytes()
            Logger2.info("Element encoder produced ${oggOpusBytes.size} bytes Ogg/Opus")
            return oggOpusBytes

        } finally {
            tempFile.delete()
        }
    }
}
