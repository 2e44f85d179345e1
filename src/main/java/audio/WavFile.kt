package audio

import java.io.File

/**
 * A recorded 16 kHz mono 16-bit WAV file: [startRecordingMs] is when its recording began, [creationTimeMs] when
 * the file was written (both epoch ms), [callCreationMs] when its call began.
 */
class WavFile(
    val filePath: String,
    val callCreationMs: Long,
    val startRecordingMs: Long,
    val creationTimeMs: Long,
) {
    /** Length of the file in bytes. */
    val sizeBytes: Long get() = File(filePath).length()

    /** Length of the audio: 32 bytes a millisecond after the 44-byte header. */
    val durationMs: Long get() = maxOf(0L, sizeBytes - 44) / AudioUtils.BYTES_PER_MS

    /** The file as it is sent: WAV bytes. */
    fun readAudio(): EncodedAudio = EncodedAudio(File(filePath).readBytes(), "audio/wav", "wav")
}
