/*
 * Builds a complete WebM byte array in memory from a list of already-encoded Opus packets,
 * describing one audio track with the configured sample rate and channel count. buildWebm writes
 * the EBML header, then a Segment holding three parts: an Info element with the total duration, a
 * Tracks element with an OpusHead as codec private data, and clusters of one second of
 * SimpleBlocks each. Every element is assembled in its own ByteArrayOutputStream first, so its
 * length is known before writeElement prefixes it with the encoded ID and size. The companion
 * encode wraps construction and buildWebm in one call.
 */
package audio

import java.io.ByteArrayOutputStream

/**
 * Minimal WebM/Matroska muxer for Opus audio.
 */
class WebmMuxer(
    private val sampleRate: Int = 16_000,
    private val channelCount: Int = 1
) {
    /**
     * IDs are stored with their EBML length-marker bits already set, and writeElementId relies on
     * this when choosing the byte width.
     */
    companion object {
        // EBML Header element IDs
        private const val EBML_HEADER_ID = 0x1A45DFA3
        private const val EBML_VERSION_ID = 0x4286
        private const val EBML_READ_VERSION_ID = 0x42F7
        private const val EBML_MAX_ID_LENGTH_ID = 0x42F2
        private const val EBML_MAX_SIZE_LENGTH_ID = 0x42F3
        private const val DOC_TYPE_ID = 0x4282
        private const val DOC_TYPE_VERSION_ID = 0x4287
        private const val DOC_TYPE_READ_VERSION_ID = 0x4285

        // Segment element IDs
        private const val SEGMENT_ID = 0x18538067
        private const val SEEK_HEAD_ID = 0x114D9B74
        private const val INFO_ID = 0x1549A966
        private const val TRACKS_ID = 0x1654AE6B
        private const val CLUSTER_ID = 0x1F43B675

        // Info element IDs
        private const val TIMESTAMP_SCALE_ID = 0x2AD7B1
        private const val MUXING_APP_ID = 0x4D80
        private const val WRITING_APP_ID = 0x5741
        private const val DURATION_ID = 0x4489

        // Track element IDs
        private const val TRACK_ENTRY_ID = 0xAE
        private const val TRACK_NUMBER_ID = 0xD7
        private const val TRACK_UID_ID = 0x73C5
        private const val TRACK_TYPE_ID = 0x83
        private const val CODEC_ID_ID = 0x86
        private const val CODEC_PRIVATE_ID = 0x63A2

        // Audio element IDs
        private const val AUDIO_ID = 0xE1
        private const val SAMPLING_FREQUENCY_ID = 0xB5
        private const val CHANNELS_ID = 0x9F
        private const val BIT_DEPTH_ID = 0x6264

        // Cluster element IDs
        private const val TIMESTAMP_ID = 0xE7
        private const val SIMPLE_BLOCK_ID = 0xA3

        private const val DEFAULT_CHANNEL_COUNT: Byte = 2

        /**
         * Convenience function to mux Opus frames into WebM.
         */
        fun encode(
            opusFrames: List<ByteArray>,
            sampleRate: Int = 16_000,
            channelCount: Int = 1
        ): ByteArray {
            // Each call builds a fresh muxer, so the rate and channel count apply only to that
            // output.
            return WebmMuxer(sampleRate, channelCount).buildWebm(opusFrames)
        }
    }

    /**
     * Build a WebM container from Opus frames.
     *
     * @param opusFrames List of raw Opus frames (without Ogg container)
     * @param frameDurationMs Duration of each frame in milliseconds (default 20ms)
     * @return Complete WebM file bytes
     */
    fun buildWebm(opusFrames: List<ByteArray>, frameDurationMs: Int = 20): ByteArray {
        // The duration is frame count times frame length, so 150 frames of 20 ms give 3,000 ms. It
        // is stored as a 4-byte float in milliseconds to match the 1 ms timestamp scale set in
        // writeInfo.
        val output = ByteArrayOutputStream()

        // Write EBML header
        writeEbmlHeader(output)

        // Calculate total duration
        val totalDurationMs = opusFrames.size * frameDurationMs

        // Build segment content (Info + Tracks + Cluster)
        val segmentContent = ByteArrayOutputStream()

        // Write Info element
        writeInfo(segmentContent, totalDurationMs.toDouble())

        // Write Tracks element
        writeTracks(segmentContent)

        // Write Clusters with all frames
        writeClusters(segmentContent, opusFrames, frameDurationMs)

        // Write Segment element with unknown size
        writeElementId(output, SEGMENT_ID)
        // 0x01 marks an 8-byte size, and the seven 0xFF bytes set every data bit, which EBML
        // reserves for unknown size. Readers therefore treat the Segment as running to the end of
        // the data, even though segmentContent's length is known here.
        output.write(byteArrayOf(0x01, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())) // Unknown size
        output.write(segmentContent.toByteArray())

        return output.toByteArray()
    }

    /**
     * The children go into a separate buffer so the outer EBML element can carry their total size.
     * The declared maximum ID and size lengths, 4 and 8, match the widest forms that
     * writeElementId and writeElementSize produce.
     */
    private fun writeEbmlHeader(output: ByteArrayOutputStream) {
        val header = ByteArrayOutputStream()

        writeElement(header, EBML_VERSION_ID, byteArrayOf(0x01))
        writeElement(header, EBML_READ_VERSION_ID, byteArrayOf(0x01))
        writeElement(header, EBML_MAX_ID_LENGTH_ID, byteArrayOf(0x04))
        writeElement(header, EBML_MAX_SIZE_LENGTH_ID, byteArrayOf(0x08))
        writeElement(header, DOC_TYPE_ID, "webm".toByteArray())
        writeElement(header, DOC_TYPE_VERSION_ID, byteArrayOf(0x02))
        writeElement(header, DOC_TYPE_READ_VERSION_ID, byteArrayOf(0x02))

        writeElement(output, EBML_HEADER_ID, header.toByteArray())
    }

    /**
     * A scale of 1,000,000 ns makes each timestamp tick 1 ms, which is why the duration, cluster
     * and block timestamps are all in milliseconds. toBigEndianBytes writes 1,000,000 as the three
     * bytes 0x0F 0x42 0x40.
     */
    private fun writeInfo(output: ByteArrayOutputStream, durationMs: Double) {
        val info = ByteArrayOutputStream()

        // Timestamp scale: 1,000,000 ns = 1 ms
        writeElement(info, TIMESTAMP_SCALE_ID, toBigEndianBytes(1_000_000))
        // Muxing and writing app
        writeElement(info, MUXING_APP_ID, "ExampleStudio".toByteArray())
        writeElement(info, WRITING_APP_ID, "ExampleStudio".toByteArray())
        // Duration in ms
        writeElement(info, DURATION_ID, floatToBytes(durationMs.toFloat()))

        writeElement(output, INFO_ID, info.toByteArray())
    }

    /**
     * Three levels nest here, Audio inside TrackEntry inside Tracks. Each level is finished in its
     * own buffer before being wrapped, so every size prefix is exact. The single track is number
     * 1, which createSimpleBlock hard-codes.
     */
    private fun writeTracks(output: ByteArrayOutputStream) {
        val tracks = ByteArrayOutputStream()
        val trackEntry = ByteArrayOutputStream()

        // Track number
        writeElement(trackEntry, TRACK_NUMBER_ID, byteArrayOf(0x01))
        // Track UID
        writeElement(trackEntry, TRACK_UID_ID, toBigEndianBytes(1))
        // Track type: 2 = audio
        writeElement(trackEntry, TRACK_TYPE_ID, byteArrayOf(0x02))
        // Codec ID for Opus
        writeElement(trackEntry, CODEC_ID_ID, "A_OPUS".toByteArray())
        // Opus codec private data (OpusHead)
        writeElement(trackEntry, CODEC_PRIVATE_ID, createOpusHead())

        // Audio element
        val audio = ByteArrayOutputStream()
        // Sampling frequency is a 4-byte big-endian float, so 16000 becomes 0x46 0x7A 0x00 0x00.
        // The channel count is cut down to one byte.
        writeElement(audio, SAMPLING_FREQUENCY_ID, floatToBytes(sampleRate.toFloat()))
        writeElement(audio, CHANNELS_ID, byteArrayOf(channelCount.toByte()))
        writeElement(audio, BIT_DEPTH_ID, byteArrayOf(0x10)) // 16-bit
        writeElement(trackEntry, AUDIO_ID, audio.toByteArray())

        writeElement(tracks, TRACK_ENTRY_ID, trackEntry.toByteArray())
        writeElement(output, TRACKS_ID, tracks.toByteArray())
    }

    /**
     * Frames are grouped one second per cluster. With 20 ms frames that is 1000 / 20 = 50 per
     * cluster, so 120 frames give clusters at 0, 1000 and 2000 ms holding 50, 50 and 20 frames. An
     * empty list writes no cluster, leaving only the header, Info and Tracks.
     */
    private fun writeClusters(output: ByteArrayOutputStream, frames: List<ByteArray>, frameDurationMs: Int) {
        if (frames.isEmpty()) return

        // Write clusters of frames using SimpleBlock
        var currentTimestamp = 0
        val clusterFramesPerCluster = 1000 / frameDurationMs // one second of frames per cluster

        var frameIndex = 0
        while (frameIndex < frames.size) {
            val cluster = ByteArrayOutputStream()

            // Cluster timestamp
            writeElement(cluster, TIMESTAMP_ID, toBigEndianBytes(currentTimestamp.toLong()))

            // Write SimpleBlocks for frames in this cluster
            val endIndex = minOf(frameIndex + clusterFramesPerCluster, frames.size)
            for (i in frameIndex until endIndex) {
                val frame = frames[i]
                // Block timestamps are relative to their cluster, so with 20 ms frames they run
                // from 0 to 980 ms and fit the 16-bit field written by createSimpleBlock.
                val relativeTimestamp = (i - frameIndex) * frameDurationMs
                val simpleBlock = createSimpleBlock(frame, relativeTimestamp)
                writeElement(cluster, SIMPLE_BLOCK_ID, simpleBlock)
            }

            writeElement(output, CLUSTER_ID, cluster.toByteArray())

            frameIndex = endIndex
            // The next cluster's timestamp advances by a full cluster span. This matters only when
            // another cluster follows, and that cluster is always full except possibly the last.
            currentTimestamp += clusterFramesPerCluster * frameDurationMs
        }
    }

    /**
     * Each block carries exactly one frame with no lacing, after a 4-byte prefix: a 1-byte track
     * VINT, a big-endian 16-bit cluster-relative timestamp and a keyframe flag byte. For example,
     * timestamp 980 is written as 0x03 0xD4.
     */
    private fun createSimpleBlock(frameData: ByteArray, timestamp: Int): ByteArray {
        val block = ByteArrayOutputStream()

        // Track number (VINT)
        block.write(0x81) // Track 1 with length 1
        // Timestamp (relative to cluster, int16)
        block.write((timestamp shr 8) and 0xFF)
        block.write(timestamp and 0xFF)
        // Flags: keyframe
        block.write(0x80)
        // Frame data
        block.write(frameData)

        return block.toByteArray()
    }

    /**
     * The result is 19 bytes: an 8-byte magic, version 1, a channel count byte, a 2-byte pre-skip,
     * the 4-byte input rate, a zero 2-byte gain and mapping family 0. All multi-byte fields are
     * little-endian, unlike the rest of the container.
     */
    private fun createOpusHead(): ByteArray {
        // Create OpusHead header
        val head = ByteArrayOutputStream()

        // Magic signature
        head.write("OpusHead".toByteArray())
        // Version
        head.write(0x01)
        // Channel count
        head.write(channelCount)
        // Pre-skip (little endian)
        head.write(byteArrayOf(0x38, 0x01)) // 312 samples = 6.5ms
        // Original sample rate (little endian)
        head.write(sampleRate and 0xFF)
        // For 16000 these four writes give 0x80 0x3E 0x00 0x00. The pre-skip bytes above are read
        // the same way, 0x38 0x01 being 0x0138 = 312.
        head.write((sampleRate shr 8) and 0xFF)
        head.write((sampleRate shr 16) and 0xFF)
        head.write((sampleRate shr 24) and 0xFF)
        // Output gain (little endian)
        head.write(byteArrayOf(0x00, 0x00))
        // Channel mapping family
        head.write(0x00)

        return head.toByteArray()
    }

    /**
     * Every element is written as its ID, then a size prefix covering exactly data.size bytes,
     * then the payload. Callers must therefore pass a fully built payload.
     */
    private fun writeElement(output: ByteArrayOutputStream, id: Int, data: ByteArray) {
        writeElementId(output, id)
        writeElementSize(output, data.size.toLong())
        output.write(data)
    }

    /**
     * The width is chosen by magnitude, and the top byte is ORed with that width's marker, which
     * leaves an already-marked ID unchanged. So 0x4286 gives 0x42 0x86, and 0x1A45DFA3 keeps 0x1A
     * as its first byte.
     */
    private fun writeElementId(output: ByteArrayOutputStream, id: Int) {
        // IDs already carry their length marker bits, so the width follows the byte count
        when {
            id <= 0xFF -> output.write(id)
            id <= 0xFFFF -> {
                output.write((id shr 8) or 0x40)
                output.write(id and 0xFF)
            }
            id <= 0xFFFFFF -> {
                output.write((id shr 16) or 0x20)
                output.write((id shr 8) and 0xFF)
                output.write(id and 0xFF)
            }
            else -> {
                output.write((id shr 24) or 0x10)
                output.write((id shr 16) and 0xFF)
                output.write((id shr 8) and 0xFF)
                output.write(id and 0xFF)
            }
        }
    }

    /**
     * Sizes are EBML variable-length integers, where the leading byte's highest set bit gives the
     * length. The limits are strict (< 127, < 16383 and so on) because an all-ones value in any
     * width means unknown size, so 127 moves to two bytes. For example, 4 becomes 0x84 and 300
     * becomes 0x41 0x2C.
     */
    private fun writeElementSize(output: ByteArrayOutputStream, size: Long) {
        when {
            size < 127 -> output.write((size or 0x80).toInt())
            size < 16383 -> {
                output.write(((size shr 8) or 0x40).toInt())
                output.write((size and 0xFF).toInt())
            }
            size < 2097151 -> {
                output.write(((size shr 16) or 0x20).toInt())
                output.write(((size shr 8) and 0xFF).toInt())
                output.write((size and 0xFF).toInt())
            }
            size < 268435455 -> {
                output.write(((size shr 24) or 0x10).toInt())
                output.write(((size shr 16) and 0xFF).toInt())
                output.write(((size shr 8) and 0xFF).toInt())
                output.write((size and 0xFF).toInt())
            }
            else -> {
                // Anything larger takes the 8-byte form: marker byte 0x01 followed by the low
                // seven bytes of size.
                output.write(0x01)
                for (i in 6 downTo 0) {
                    output.write(((size shr (i * 8)) and 0xFF).toInt())
                }
            }
        }
    }

    /**
     * Returns the shortest big-endian form of up to four bytes, so 1 gives 0x01 and 1,000,000
     * gives 0x0F 0x42 0x40. For values above 0xFFFFFF only the low 32 bits are kept.
     */
    private fun toBigEndianBytes(value: Long): ByteArray {
        return when {
            value <= 0xFF -> byteArrayOf(value.toByte())
            value <= 0xFFFF -> byteArrayOf(
                ((value shr 8) and 0xFF).toByte(),
                (value and 0xFF).toByte()
            )
            value <= 0xFFFFFF -> byteArrayOf(
                ((value shr 16) and 0xFF).toByte(),
                ((value shr 8) and 0xFF).toByte(),
                (value and 0xFF).toByte()
            )
            else -> byteArrayOf(
                ((value shr 24) and 0xFF).toByte(),
                ((value shr 16) and 0xFF).toByte(),
                ((value shr 8) and 0xFF).toByte(),
                (value and 0xFF).toByte()
            )
        }
    }

    /**
     * Encode a Float to 4 bytes in IEEE 754 format (big-endian).
     */
    private fun floatToBytes(value: Float): ByteArray {
        // Both sampling frequency and duration go through this, so a duration of 3000.0 ms becomes
        // 0x45 0x3B 0x80 0x00.
        val intBits = java.lang.Float.floatToIntBits(value)
        return byteArrayOf(
            ((intBits shr 24) and 0xFF).toByte(),
            ((intBits shr 16) and 0xFF).toByte(),
            ((intBits shr 8) and 0xFF).toByte(),
            (intBits and 0xFF).toByte()
        )
    }
}
