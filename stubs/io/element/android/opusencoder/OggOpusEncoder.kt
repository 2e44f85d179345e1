// Stand-in for Element's opusencoder (io.element.android:opusencoder): Maven Central serves only its POM, not the
// AAR with the native `opuscodec` library. Without that library there is no encoder: create() fails, and the
// caller (audio/OpusEncoder, API 28 and below) falls back to sending WAV.
package io.element.android.opusencoder

import io.element.android.opusencoder.configuration.SampleRate

class OggOpusEncoder private constructor() {
    companion object {
        fun create(): OggOpusEncoder = throw IllegalStateException("native library opuscodec is not available")
    }

    fun init(filePath: String, sampleRate: SampleRate): Int = -1
    fun setBitrate(bitrate: Int): Int = -1
    fun encode(samples: ShortArray, samplesPerChannel: Int): Int = -1
    fun release() = Unit
}
