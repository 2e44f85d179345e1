package audio

/** Turns a WAV recording into the bytes that are sent. */
interface AudioEncoder {
    fun encode(wavBytes: ByteArray): EncodedAudio
}
