// Stand-in for sherpa-onnx's offline recognizer (no registry serves sherpa-onnx): not sherpa-onnx. It keeps the names
// the app calls, ignores the model files and decodes each stream's audio as one utterance with Debian's pocketsphinx
// (US English) through PocketSphinx, so the text comes from the audio.
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager

data class OfflineTransducerModelConfig(var encoder: String = "", var decoder: String = "", var joiner: String = "")

data class OfflineModelConfig(
    var transducer: OfflineTransducerModelConfig = OfflineTransducerModelConfig(),
    var tokens: String = "",
    var numThreads: Int = 1,
    var modelType: String = "",
    var modelingUnit: String = "cjkchar",
    var bpeVocab: String = "",
)

data class OfflineRecognizerConfig(
    var featConfig: FeatureConfig = FeatureConfig(),
    var modelConfig: OfflineModelConfig = OfflineModelConfig(),
    var decodingMethod: String = "greedy_search",
    var hotwordsFile: String = "",
    var hotwordsScore: Float = 1.5f,
)

class OfflineRecognizerResult(val text: String)

class OfflineStream internal constructor() {
    internal val pending = ArrayList<ShortArray>()
    internal var text = ""

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        require(sampleRate == 16000) { "the stand-in decodes 16 kHz audio only" }
        pending.add(toPcm16(samples))
    }

    fun release() {}
}

class OfflineRecognizer(assetManager: AssetManager?, val config: OfflineRecognizerConfig) {
    private val decoder = PocketSphinx()

    fun createStream(): OfflineStream = OfflineStream()

    /** Decodes all audio the stream holds as one utterance. */
    fun decode(stream: OfflineStream) {
        synchronized(decoder) {
            for (chunk in stream.pending) decoder.process(chunk, chunk.size)
            stream.pending.clear()
            stream.text = decoder.endUtterance()
        }
    }

    fun getResult(stream: OfflineStream): OfflineRecognizerResult = OfflineRecognizerResult(stream.text)

    fun release() = decoder.free()
}
