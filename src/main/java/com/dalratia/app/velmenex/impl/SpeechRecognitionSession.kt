package com.dalratia.app.velmenex.impl

import logging.Logger2
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.audio.NativeResampler
import com.dalratia.app.pipeline.audio.SndCompressor
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.speech.SpeechRecognizer
import com.dalratia.app.pipeline.speech.kaldi.ConfiguredKaldiRecognizer
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.speech.models.SpeechModels.ModelVariant
import com.dalratia.app.pipeline.speech.sherpa.SherpaOfflineRecognizer
import com.dalratia.app.pipeline.speech.sherpa.SpeechRecognizerSherpa
import com.dalratia.app.pipeline.text.embeddings.ScamDetectionManager
import com.dalratia.app.pipeline.text.embeddings.ScamDetectionResult

/**
 *
 * Provides responsibility of the speech recognition pipeline:
 * - Initializing the speech recognizer and text analyzer
 * - Configuring audio format (sample rate, channels, etc.)
 * - Receiving recognition results and forwarding them to text analysis components
 * - Managing resources and callbacks
 *
 */
class SpeechRecognitionSession(
    private val onScamDetected: (ScamDetectionResult) -> Unit,
    private val onTextRecognized: ((String) -> Unit)? = null
) : SpeechEngine {

    /**
     * recognizer holds whichever engine start() created. The two typed fields let stop() choose
     * the matching shutdown.
     */
    private var recognizer: SpeechRecognizer? = null
    private var sherpaRecognizer: SpeechRecognizerSherpa? = null
    private var offlineRecognizer: SherpaOfflineRecognizer? = null

    private var scamAnalyzer: ScamDetectionManager? = null

    // Audio pipeline: compressor + audio listener of the active recognizer
    private var audioSink: AudioCaptureManager.AudioDataListener? = null
    private var compressor: SndCompressor? = null

    private var jitterBuffer: PcmJitterBuffer? = null

    // State
    @Volatile private var running: Boolean = false
    /**
     * Never null, so the offline branch depends only on the language and model lookup.
     */
    private val modelVariant: ModelVariant? = ModelVariant.RU_OFFLINE_ZIPFORMER
    // Input audio format defaults (overridden via configureAudioFormat())
    private var inputRate: Int = 48_000
    private var channelCount: Int = 1
    private var bitsPerSample: Int = 16


    /**
     * Partials are forwarded and also analyzed. onFinalResult only forwards text, and onResults
     * only analyzes it.
     */
    override fun onPartialResult(hypothesis: String?) {
        Logger2.debug("onPartialResult: $hypothesis")
        if (hypothesis.isNullOrBlank()) return
        onTextRecognized?.invoke(hypothesis)
        scamAnalyzer?.analyzeText(hypothesis)
    }

    override fun onFinalResult(hypothesis: String?) {
        if (hypothesis.isNullOrBlank()) return
        onTextRecognized?.invoke(hypothesis)
    }

    override fun onError(error: Int) {
        Logger2.error("Speech recognition error: $error")
    }

    override fun onTimeout() {
        Logger2.debug("Speech recognition timeout")
    }

    override fun onRmsChanged(rmsdB: Float) {
        // no-op
    }

    /**
     * Configure the input audio format from the audio capture pipeline.
     *
     * @param sampleRateHz input audio sample rate (default 48_000)
     * @param channels number of channels (1 = mono, 2 = stereo)
     * @param bits bits per sample (only 16 supported for resampling)
     */
    fun configureAudioFormat(sampleRateHz: Int, channels: Int, bits: Int) {
        Logger2.debug("configureAudioFormat: $sampleRateHz Hz, $channels ch, $bits bit")
        this.inputRate = sampleRateHz
        this.channelCount = channels
        this.bitsPerSample = bits
    }

    override fun onResults(text: String?, score: Float) {
        Logger2.debug("onResults: $text")
        if (text.isNullOrBlank()) return
        scamAnalyzer?.analyzeText(text)
    }

    /**
     * Feed 16kHz PCM to the compressor and to the speech recognizer's audio listener.
     * This method is called by:
     * - feedDirect(): from the direct listener (raw audio path)
     * - the jitter buffer (buffered path)
     */
    private fun compressAndFeed(pcmData: ByteArray) {
        // Audio is dropped before start() sets the sink and after stop() clears it. The compressor
        // is created lazily here; stop() closes it, so the next session creates a new one.
        synchronized(this) {
            val sink = audioSink ?: return
            val c = compressor ?: SndCompressor.create(SpeechRecognitionSession.SAMPLE_RATE).also { compressor = it }
            c?.process(pcmData, pcmData.size)
            sink.onAudioData(pcmData, pcmData.size)
        }
    }

    /**
     * Resample audio and queue it in the jitter buffer.
     */
    fun feedJitterBuffer(audioData: ByteArray, timestampMs: Long) {
        // Timestamps here and in feedBuffered() must use the same millisecond clock, because both
        // map onto one sample timeline.
        val pcm16k = resampleTo16k(audioData) ?: return
        jitterBuffer?.enqueue(pcm16k, timestampMs)
    }

    /**
     * Process a single event, compress, and feed directly to speech recognizer.
     */
    fun feedDirect(audioData: ByteArray, timestampMs: Long) {
        // timestampMs is not used on this path. The audio skips the jitter buffer and any mixing.
        val pcm16k = resampleTo16k(audioData) ?: return
        compressAndFeed(pcm16k)
    }

    /**
     * Add event to the jitter buffer's mix window.
     */
    fun feedBuffered(audioData: ByteArray, timestampMs: Long) {
        val pcm16k = resampleTo16k(audioData) ?: return
        jitterBuffer?.appendAndTrim(pcm16k, timestampMs)
    }

    fun start() {
        Logger2.debug("start")
        // A repeated start() is ignored, so recognizers and the analyzer are never created twice.
        if (running) {
            Logger2.warn("Already running")
            return
        }
        running = true

        // Create jitter buffer that emits to compressor
        jitterBuffer = PcmJitterBuffer(sampleRate = SpeechRecognitionSession.SAMPLE_RATE, emit = { pcm16k ->
            this.compressAndFeed(pcm16k)
        })

        val lang = LanguageTags.instance.languageCode
        val supportedBySherpa = SpeechModels.sherpaLanguages.contains(lang)

        val modelLang = SpeechModels.variantFor(lang)

        // Instantiate the appropriate speech recognizer based on language
        // modelVariant controls which Sherpa model is used for Russian offline path
        if (modelLang != null && modelVariant != null && lang == "ru") {
            Logger2.debug("Using sherpa-onnx OFFLINE recognizer for lang=$lang, variant=$modelVariant")
            offlineRecognizer = SherpaOfflineRecognizer(this, lang, modelVariant).also {
                recognizer = it
                it.start()
                audioSink = it.getAudioListener()
            }
        } else if (supportedBySherpa) {
            Logger2.debug("Using sherpa-onnx recognizer for lang=$lang")
            sherpaRecognizer = SpeechRecognizerSherpa(this, lang).also {
                recognizer = it
                it.start()
                audioSink = it.getAudioListener()
            }
        } else {
            Logger2.debug("Using Kaldi recognizer for lang=$lang")
            recognizer = ConfiguredKaldiRecognizer(this).also {
                it.start()
                audioSink = it.getAudioListener()
            }
        }

        // The analyzer follows the recognizer's language and falls back to the app language code
        // when that is null.
        val analyzerLang = recognizer?.getLanguage() ?: lang
        scamAnalyzer = ScamDetectionManager(transcriptLanguage = analyzerLang).apply {
            registerCallback(object : ScamDetectionManager.AlertCallback {
                override fun onAlert(result: ScamDetectionResult) {
                    Logger2.warn(
                        "SCAM DETECTED: score=${result.scamScore}, " +
                                "delta=${result.scoreDelta}"
                    )
                    onScamDetected(result)
                }
            })
            startScamDetection()
        }

        Logger2.debug("Started successfully")
    }

    fun stop() {
        Logger2.debug("stop")
        // Cleared first so resampleTo16k() rejects new audio while components are torn down.
        running = false

        // Any queued audio in the buffer is discarded without being emitted.
        jitterBuffer = null

        // At most one typed field is set. Kaldi is recognised only by the runtime type of
        // recognizer.
        if (offlineRecognizer != null) {
            // Stop offline recognizer
            offlineRecognizer?.shutdown()
            offlineRecognizer?.releaseModel()
            offlineRecognizer = null
        } else if (sherpaRecognizer != null) {
            // Stop Sherpa streaming recognizer
            sherpaRecognizer?.shutdown()
            sherpaRecognizer?.releaseModel()
            sherpaRecognizer = null
        } else {
            // Stop Kaldi recognizer if running
            (recognizer as? ConfiguredKaldiRecognizer)?.shutdown()
            (recognizer as? ConfiguredKaldiRecognizer)?.releaseModel()
        }
        recognizer = null

        synchronized(this) {
            audioSink = null

            scamAnalyzer?.release()
            scamAnalyzer = null

            // Close audio compressor
            runCatching { compressor?.close() }
            compressor = null
        }
    }

    /**
     * Resample audio from the input format (e.g. 48kHz mono) to 16kHz mono PCM.
     *
     * Only supports 16-bit PCM input.
     *
     * @param pcmData source 16-bit little-endian PCM bytes at [inputRate]
     * @return 16kHz mono 16-bit PCM bytes ready for speech recognizer consumers
     */
    private fun resampleTo16k(pcmData: ByteArray): ByteArray? {
        // A null return makes every feed method drop the chunk.
        if (!running) return null
        if (bitsPerSample != 16) {
            Logger2.warn("Only 16-bit audio supported, got $bitsPerSample")
            return null
        }

        return NativeResampler.resample(
            inputData = pcmData,
            inputRate = inputRate,
            outputRate = SpeechRecognitionSession.SAMPLE_RATE,
            channels = channelCount,
        )
    }

    companion object {
        private const val SAMPLE_RATE = 16000
    }
}
