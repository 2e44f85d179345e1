// Stand-in for sherpa-onnx's streaming recognizer (no registry serves sherpa-onnx): not sherpa-onnx. It keeps the
// names and arguments the app calls, ignores the model files and hands the audio to Debian's pocketsphinx (US English)
// through PocketSphinx, so the text comes from the audio. Endpoints follow the configured rules, with pocketsphinx's
// voice detector telling speech from silence.
package com.k2fsa.sherpa.onnx

data class OnlineTransducerModelConfig(var encoder: String = "", var decoder: String = "", var joiner: String = "")

data class OnlineModelConfig(
    var transducer: OnlineTransducerModelConfig = OnlineTransducerModelConfig(),
    var tokens: String = "",
    var numThreads: Int = 1,
    var modelType: String = "",
    var modelingUnit: String = "cjkchar",
    var bpeVocab: String = "",
)

data class FeatureConfig(var sampleRate: Int = 16000, var featureDim: Int = 80)

/** An endpoint is detected when, for one rule, speech was heard (if required) and both lengths are reached. */
data class EndpointRule(var mustContainNonSilence: Boolean, var minTrailingSilence: Float, var minUtteranceLength: Float)

data class EndpointConfig(
    var rule1: EndpointRule = EndpointRule(false, 2.4f, 0.0f),
    var rule2: EndpointRule = EndpointRule(true, 1.4f, 0.0f),
    var rule3: EndpointRule = EndpointRule(false, 0.0f, 20.0f),
)

data class OnlineRecognizerConfig(
    var featConfig: FeatureConfig = FeatureConfig(),
    var modelConfig: OnlineModelConfig = OnlineModelConfig(),
    var endpointConfig: EndpointConfig = EndpointConfig(),
    var enableEndpoint: Boolean = true,
    var decodingMethod: String = "greedy_search",
    var maxActivePaths: Int = 4,
    var hotwordsFile: String = "",
    var hotwordsScore: Float = 1.5f,
)

class OnlineRecognizerResult(val text: String)

/** Audio of one utterance stream; samples wait here until the recognizer decodes them. */
class OnlineStream internal constructor(internal val decoder: PocketSphinx) {
    internal val pending = ArrayList<ShortArray>()
    internal var utteranceSamples = 0L
    internal var trailingSilenceSamples = 0L
    internal var heardSpeech = false

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        require(sampleRate == 16000) { "the stand-in decodes 16 kHz audio only" }
        pending.add(toPcm16(samples))
    }

    fun release() = decoder.free()
}

class OnlineRecognizer(val config: OnlineRecognizerConfig) {

    fun createStream(hotwords: String = ""): OnlineStream = OnlineStream(PocketSphinx())

    fun isReady(stream: OnlineStream): Boolean = stream.pending.isNotEmpty()

    fun decode(stream: OnlineStream) {
        val chunk = stream.pending.removeAt(0)
        stream.decoder.process(chunk, chunk.size)
        stream.utteranceSamples += chunk.size
        if (stream.decoder.inSpeech()) {
            stream.heardSpeech = true
            stream.trailingSilenceSamples = 0
        } else {
            stream.trailingSilenceSamples += chunk.size
        }
    }

    fun isEndpoint(stream: OnlineStream): Boolean {
        if (!config.enableEndpoint) return false
        val rate = config.featConfig.sampleRate.toFloat()
        val e = config.endpointConfig
        return listOf(e.rule1, e.rule2, e.rule3).any { rule ->
            (!rule.mustContainNonSilence || stream.heardSpeech) &&
                stream.trailingSilenceSamples / rate >= rule.minTrailingSilence &&
                stream.utteranceSamples / rate >= rule.minUtteranceLength
        }
    }

    fun getResult(stream: OnlineStream): OnlineRecognizerResult = OnlineRecognizerResult(stream.decoder.hypothesis())

    /** Starts a new utterance on the stream. */
    fun reset(stream: OnlineStream) {
        stream.decoder.endUtterance()
        stream.utteranceSamples = 0
        stream.trailingSilenceSamples = 0
        stream.heardSpeech = false
    }

    fun release() {}
}

internal fun toPcm16(samples: FloatArray): ShortArray =
    ShortArray(samples.size) { (samples[it] * 32768f).coerceIn(-32768f, 32767f).toInt().toShort() }
