package audio

/**
 * A source of 16-bit PCM audio that the capture loop reads ([AdaptiveAudioRecord], [AudioRecordProxy],
 * AudioRecordSuperAdaptive, AudioRecordOboe).
 */
interface AudioSource {
    fun start()
    fun stop()
    /** Reads up to `buffer.size` bytes; the count read, or a negative value when there is no source. */
    fun read(buffer: ByteArray?): Int
    /** Whether recent reads carried sound. */
    fun hasData(): Boolean
    fun isRecording(): Boolean
    fun getSampleRate(): Int
    fun getChannels(): Int
    fun getBufferSize(): Int
    fun getBufferDurationMs(): Int
    fun getStartTimeMs(): Long
    fun getName(): String
}
