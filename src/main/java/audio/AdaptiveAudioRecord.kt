package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import logging.Logger2

/**
 * Microphone capture through [AudioRecord] at 16 kHz mono 16-bit. It adapts to the device by taking the first
 * input source that initializes: the call-tuned ones first, the plain microphone last.
 */
class AdaptiveAudioRecord(bufferBytes: Long) : AudioSource {

    companion object {
        private const val SAMPLE_RATE = 16000
        private val SOURCES = intArrayOf(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            MediaRecorder.AudioSource.MIC,
        )
    }

    private val bufferSize = maxOf(
        AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
        bufferBytes.toInt(),
    )
    private var record: AudioRecord? = null
    private var sourceId = -1
    private var startTimeMs = 0L
    @Volatile private var lastReadHadSound = false

    init {
        for (id in SOURCES) {
            val candidate = try {
                AudioRecord(id, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            } catch (e: Exception) {
                Logger2.warn(e, "AdaptiveAudioRecord: source $id failed")
                null
            }
            if (candidate?.state == AudioRecord.STATE_INITIALIZED) { record = candidate; sourceId = id; break }
            candidate?.release()
        }
        if (record == null) Logger2.warn("AdaptiveAudioRecord: no input source initialized")
    }

    override fun start() {
        record?.startRecording()
        startTimeMs = System.currentTimeMillis()
    }

    override fun stop() {
        record?.let { it.stop(); it.release() }
        record = null
    }

    override fun read(buffer: ByteArray?): Int {
        val r = record ?: return -1
        if (buffer == null) return -1
        val n = r.read(buffer, 0, buffer.size)
        if (n > 0) lastReadHadSound = AudioUtils.hasSoundWithinLength(buffer, n)
        return n
    }

    override fun hasData(): Boolean = lastReadHadSound
    override fun isRecording(): Boolean = record?.recordingState == AudioRecord.RECORDSTATE_RECORDING
    override fun getSampleRate(): Int = SAMPLE_RATE
    override fun getChannels(): Int = 1
    override fun getBufferSize(): Int = bufferSize
    override fun getBufferDurationMs(): Int = bufferSize / AudioUtils.BYTES_PER_MS
    override fun getStartTimeMs(): Long = startTimeMs
    override fun getName(): String = "ADAPTIVE_$sourceId"
}
