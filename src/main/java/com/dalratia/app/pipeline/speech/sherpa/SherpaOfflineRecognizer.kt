/*
 * Wraps a Sherpa-ONNX offline transducer model as a SpeechRecognizer that handles live audio and
 * WAV files. The constructor loads the model on a single background thread and posts the result to
 * the main looper, where a small state machine (idle, pending, ready, recording, error) decides
 * whether a queued start can now run. While recording, the audio callback turns 16-bit
 * little-endian PCM into floats in a five-second buffer. Each time the buffer fills, decodeChunk
 * decodes it in a fresh stream and appends the lowercased text to the transcript, posting the
 * running transcript as a partial result. cancel and postRecognizerResults decode any leftover
 * samples first, and the buffer, counters and transcript are guarded by the instance monitor.
 */
package com.dalratia.app.pipeline.speech.sherpa

import logging.Logger2
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import analytics.AnalyticsLogger
import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.OfflineModelConfig
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.OfflineTransducerModelConfig
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.audio.AudioCaptureManager.AudioDataListener
import com.dalratia.app.pipeline.speech.RecognitionResult
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.speech.SpeechRecognizer
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.speech.models.SpeechModels.ModelConfig
import com.dalratia.app.pipeline.speech.models.SpeechModels.ModelVariant
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Offline Sherpa-ONNX recognizer that buffers incoming audio and decodes it in chunks
 * of up to five seconds, reporting the accumulated transcript to the delegate.
 */
class SherpaOfflineRecognizer(
    private val delegate: SpeechEngine,
    private val language: String,
    private val modelVariant: ModelVariant
) : SpeechRecognizer() {

    /**
     * Holds one of the STATE_ constants. PENDING means start was called before the model finished
     * loading.
     */
    private var state = STATE_IDLE
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs only the model load started in init. releaseModel shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private var recognizer: OfflineRecognizer? = null
    /**
     * Volatile because decodeFile and isAvailable can read it off the main thread, for example
     * from processFile on Dispatchers.Default.
     */
    @Volatile private var cachedConfig: ModelConfig? = null
    /**
     * Each decoded chunk's lowercased text is appended here followed by one space, and readers
     * trim the result.
     */
    private var transcript = StringBuilder()

    // Auto-stop: once autoStopCounter reaches this many samples, the delegate is asked to finish recording
    private val autoStopThreshold = (SAMPLE_RATE * 1.0f).toLong()
    /**
     * A value of -1 means auto-stop is off, and reset arms it at 0. For example, 512-sample
     * callbacks reach 16384 after 32 calls, which passes the 16000 threshold and posts onTimeout
     * once before the counter goes back to -1.
     */
    private var autoStopCounter = -1L

    // Audio callback
    private var audioCallback: AudioCallback? = null

    // Chunked decode state
    private var audioBuffer = FloatArray(MAX_BUFFER_SAMPLES)
    /**
     * Counts the valid samples at the front of audioBuffer. decodeChunk sets it back to 0 after
     * each decode.
     */
    private var sampleCount = 0

    init {
        // Pre-initialize recognizer in background
        val variantName = modelVariant.name
        AnalyticsLogger.logSherpaModelLoadStarted(language, variantName)
        val loadStartTime = SystemClock.elapsedRealtime()
        executor.execute(object : Runnable {
            override fun run() {
                var configName: String? = null
                try {
                    // A SecurityException is rethrown as an IOException so that it reaches the
                    // single failure path below.
                    val config: ModelConfig? = try {
                        SpeechModelRepository.ensureSherpaModelReadyBlocking(
                            ApplicationImpl.getAppContext(), language, modelVariant
                        )
                    } catch (e: SecurityException) {
                        throw java.io.IOException(
                            "Sherpa offline model not on disk and offline flavor cannot download", e
                        )
                    }
                    if (config == null) {
                        throw java.io.IOException(
                            "Sherpa offline model not available after ensureModelReady"
                        )
                    }
                    // Set before createRecognizer runs, so if creating the recognizer fails, the
                    // failure analytics still name the model that was resolved.
                    configName = config.modelName
                    val rec = createRecognizer(config)
                    // The model name is what gets reported as the accelerator, or "unknown" when
                    // it is null.
                    val accelerator = config.modelName ?: "unknown"
                    val loadDuration = SystemClock.elapsedRealtime() - loadStartTime
                    AnalyticsLogger.logSherpaModelLoadSuccess(
                        language, variantName, accelerator, config.encoderPath, loadDuration
                    )
                    // Hands the recognizer to the main looper so that recognizer and state are
                    // only changed there. The failure path does the same.
                    mainHandler.post { onRecognizerReady(rec, config) }
                } catch (t: Throwable) {
                    Logger2.error(t, "Failed to create SherpaOffline %s recognizer (class: %s)",
                        language, t.javaClass.name)
                    AnalyticsLogger.logSherpaModelLoadFailed(
                        language, variantName, "${t.javaClass.simpleName}: ${t.message}", configName
                    )
                    mainHandler.post { onRecognizerFailed() }
                }
            }
        })
    }

    /**
     * Coming from IDLE, this only marks the recognizer ready. Coming from PENDING, it also replays
     * the deferred start, which then begins recording. Any other state is left as it is.
     */
    private fun onRecognizerReady(rec: OfflineRecognizer, config: ModelConfig) {
        recognizer = rec
        cachedConfig = config
        if (state == STATE_IDLE) {
            state = STATE_READY
        } else if (state == STATE_PENDING) {
            state = STATE_READY
            start()
        }
    }

    private fun onRecognizerFailed() {
        state = STATE_ERROR
        // Always reports -1 as the error code; the cause is only logged and sent to analytics.
        delegate.onError(-1)
    }

    // --- SpeechRecognizer base class methods ---

    override fun start() {
        // The callback exists even before the model loads, so getAudioListener returns a listener
        // that ignores audio until the state is RECORDING.
        if (audioCallback == null) {
            audioCallback = AudioCallback()
        }
        Logger2.debug("start, state=%d, lang=%s", state, language)
        if (state == STATE_READY) {
            // Each session starts with an empty transcript and a new buffer.
            transcript = StringBuilder()
            audioBuffer = FloatArray(MAX_BUFFER_SAMPLES)
            sampleCount = 0
            state = STATE_RECORDING
            Logger2.debug("SherpaOffline %s started", language)
        } else {
            Logger2.debug("start PENDING")
            // While the model is still loading, the start is recorded as pending, which
            // onRecognizerReady completes once the model has loaded.
            if (state == STATE_IDLE) {
                // A start made in ERROR or RECORDING changes nothing here.
                state = STATE_PENDING
            }
        }
    }

    override fun cancel(): String? {
        Logger2.debug("cancel, state=%d", state)
        // Samples not yet decoded are decoded first, so the returned text covers all of the audio
        // heard.
        val results = if (state == STATE_RECORDING && recognizer != null) {
            if (sampleCount > 0) {
                decodeChunk()
            }
            transcript.toString().trim()
        } else null
        // Whatever state it was in, the recognizer returns to READY with no callback, so start
        // must run again before more audio is accepted.
        synchronized(this) {
            state = STATE_READY
            audioCallback = null
            autoStopCounter = -1L
            sampleCount = 0
        }
        // An empty or blank transcript comes back as null.
        return results?.ifEmpty { null }
    }

    /**
     * Delivers the full transcript so far with confidence 1.0. It leaves the state, the transcript
     * and the callback unchanged.
     */
    override fun postRecognizerResults() {
        Logger2.debug("postRecognizerResults")
        if (state == STATE_RECORDING && recognizer != null) {
            if (sampleCount > 0) {
                decodeChunk()
            }
            val text = transcript.toString().trim()
            if (text.isNotEmpty()) {
                delegate.onResults(text, 1.0f)
            }
        }
    }

    /**
     * Clears the text and arms auto-stop, so one second of further audio triggers
     * delegate.onTimeout.
     */
    override fun reset() {
        synchronized(this) {
            transcript = StringBuilder()
            autoStopCounter = 0L
        }
    }

    /**
     * Stops accepting audio and turns auto-stop off. The loaded recognizer and the state are kept.
     */
    override fun shutdown() {
        Logger2.debug("shutdown")
        synchronized(this) {
            audioCallback = null
            autoStopCounter = -1L
            sampleCount = 0
        }
    }

    /**
     * Takes the same monitor as decodeChunk, so the native recognizer is not released while a
     * chunk is being decoded.
     */
    override fun releaseModel() {
        synchronized(this) {
            recognizer?.release()
            recognizer = null
        }
        executor.shutdown()
    }

    override fun getAudioListener(): AudioDataListener? = audioCallback

    override fun getModelName(): String = SpeechModels.displayName(modelVariant)

    /**
     * True once the live model has loaded, or when the repository reports the model files as
     * ready.
     */
    override fun isAvailable(): Boolean =
        cachedConfig != null || SpeechModelRepository.isSherpaModelReady(
            ApplicationImpl.getAppContext(), language, modelVariant
        )

    override suspend fun processFile(filename: String): List<RecognitionResult>? =
        withContext(Dispatchers.Default) {
            decodeFile(filename)
        }

    /**
     * Uses the cached config when the live model has loaded, and otherwise resolves the model by
     * blocking. Each call builds its own recognizer and releases it afterwards. An unavailable
     * model gives an empty list, while a header shorter than 44 bytes or an I/O error gives null.
     */
    private fun decodeFile(wavPath: String): List<RecognitionResult>? {
        val results = ArrayList<RecognitionResult>()
        var config = cachedConfig
        if (config == null) {
            try {
                config = SpeechModelRepository.ensureSherpaModelReadyBlocking(
                    ApplicationImpl.getAppContext(), language, modelVariant
                )
            } catch (e: SecurityException) {
                Logger2.error(e, "Sherpa offline model not on disk and offline flavor cannot download")
                return results
            }
        }
        if (config == null) {
            Logger2.error("Sherpa offline model not available for file processing")
            return results
        }

        val offlineRec = try {
            createRecognizer(config)
        } catch (e: Exception) {
            Logger2.error(e, "Failed to create offline sherpa recognizer for file processing")
            return results
        }

        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(wavPath)
            // Skips a fixed 44-byte header and treats the rest as 16 kHz, mono, 16-bit
            // little-endian samples.
            val skipped = fis.skip(44)
            if (skipped != 44L) { fis.close(); return null }

            val buf = ByteArray(4096)
            val chunks = ArrayList<FloatArray>()
            var totalSamples = 0
            var bytesRead: Int
            // Each 4096-byte read gives 2048 samples. With an odd byte count, the last byte is
            // dropped.
            while (fis.read(buf).also { bytesRead = it } >= 0) {
                val n = bytesRead / 2
                val chunk = FloatArray(n)
                for (i in 0 until n) {
                    // The high byte is shifted in and the low byte masked to unsigned, then the
                    // cast to Short restores the sign. For example, bytes 0x00,0x80 give -32768,
                    // which becomes -1.0, and bytes 0xFF,0x7F give 32767, about 0.99997.
                    val sample = ((buf[i * 2 + 1].toShort().toInt() shl 8) or
                        (buf[i * 2].toShort().toInt() and 0xFF)).toShort() /
                        32768.0f
                    chunk[i] = sample
                }
                chunks.add(chunk)
                totalSamples += n
            }
            fis.close()

            // The blocks are joined so that the whole file is decoded in a single stream, with no
            // chunking.
            val samples = FloatArray(totalSamples)
            var offset = 0
            for (chunk in chunks) {
                System.arraycopy(chunk, 0, samples, offset, chunk.size)
                offset += chunk.size
            }

            val stream = offlineRec.createStream()
            stream.acceptWaveform(samples, SAMPLE_RATE)
            offlineRec.decode(stream)
            val result = offlineRec.getResult(stream)
            stream.release()
            var text = result?.text ?: ""
            val trimmed = text.trim()
            if (trimmed.isNotEmpty()) {
                val rr = RecognitionResult()
                rr.text = normalizeText(trimmed)
                rr.startSeconds = 0.0
                // For example, 48000 samples give 3.0 seconds.
                rr.durationSeconds = totalSamples.toDouble() / SAMPLE_RATE
                rr.confidence = 1.0
                results.add(rr)
            }
        } catch (e: IOException) {
            Logger2.error(e, "Error processing file with offline sherpa")
            return null
        } finally {
            // Runs on every path after the recognizer is created, including the early null return
            // for a short header.
            offlineRec.release()
            try { fis?.close() } catch (e: IOException) { }
        }

        Logger2.debug("Sherpa offline file processing complete, %d results", results.size)
        return results
    }

    // --- Audio callback ---

    inner class AudioCallback : AudioDataListener {
        override fun onAudioData(buffer: ByteArray, length: Int) {
            // Audio is dropped unless the state is recording and the model has loaded.
            if (state != STATE_RECORDING || recognizer == null) return

            val numSamples = length / 2
            // The buffer is shared with cancel and postRecognizerResults on the main thread.
            synchronized(this@SherpaOfflineRecognizer) { for (i in 0 until numSamples) {
                val sample = ((buffer[i * 2 + 1].toShort().toInt() shl 8) or
                    (buffer[i * 2].toShort().toInt() and 0xFF)).toShort() /
                    32768.0f
                // When the buffer reaches 80000 samples, the chunk is decoded inside the loop and
                // sampleCount resets. One callback can therefore span a chunk boundary, and the
                // rest of its samples go into the emptied buffer. decodeChunk takes the same
                // monitor again, which is allowed because the monitor is reentrant.
                audioBuffer[sampleCount++] = sample

                if (sampleCount >= MAX_BUFFER_SAMPLES) {
                    decodeChunk()
                }
            } }

            synchronized(this@SherpaOfflineRecognizer) {
                if (autoStopCounter >= 0) {
                    autoStopCounter += numSamples
                    if (autoStopCounter >= autoStopThreshold) {
                        autoStopCounter = -1L
                        // The timeout is delivered on the main looper.
                        mainHandler.post(Runnable { delegate.onTimeout() })
                    }
                }
            }
        }
    }

    // --- Internal methods ---

    @Synchronized
    private fun decodeChunk() {
        if (recognizer == null || sampleCount == 0) return
        val startTime = System.currentTimeMillis()

        // Only a partly filled buffer is copied. A full buffer is passed as it is.
        val samples = if (sampleCount < audioBuffer.size) {
            audioBuffer.copyOf(sampleCount)
        } else {
            audioBuffer
        }

        // A new stream is used for each chunk, so no acoustic context carries over from one
        // five-second chunk to the next.
        val stream = recognizer!!.createStream()
        stream.acceptWaveform(samples, SAMPLE_RATE)
        recognizer!!.decode(stream)
        val result = recognizer!!.getResult(stream)
        stream.release()

        val elapsed = System.currentTimeMillis() - startTime
        val text = result?.text ?: ""
        if (text.trim().isNotEmpty()) {
            val normalized = normalizeText(text.trim())
            transcript.append(normalized).append(" ")
            Logger2.debug("SherpaOffline decoded chunk: '%s' (%d ms, %d samples)",
                normalized, elapsed, sampleCount)
            // Takes a snapshot before posting, so text appended later does not change the partial
            // that is delivered.
            val partial = transcript.toString().trim()
            mainHandler.post { delegate.onPartialResult(partial) }
        } else {
            Logger2.debug("SherpaOffline decoded chunk: (empty) (%d ms, %d samples)",
                elapsed, sampleCount)
        }

        sampleCount = 0
    }

    companion object {
        const val SAMPLE_RATE = 16000
        const val CHUNK_SECONDS = 5.0f
        /**
         * 16000 times 5.0 gives 80000 samples.
         */
        private val MAX_BUFFER_SAMPLES = (SAMPLE_RATE * CHUNK_SECONDS).toInt()

        const val STATE_IDLE = 0
        const val STATE_READY = 1
        const val STATE_RECORDING = 2
        const val STATE_PENDING = 3
        const val STATE_ERROR = 4

        /**
         * Builds a transducer config from the model paths. Hotwords are turned on only when a BPE
         * vocab path exists, and in that case modified beam search with a hotword score of 2.0 is
         * used; without it, greedy search is used. Configuration errors from the native
         * constructor surface to the caller.
         */
        @JvmStatic
        @Throws(java.io.IOException::class)
        fun createRecognizer(cfg: SpeechModels.ModelConfig): OfflineRecognizer {
            val modelConfig = OfflineModelConfig().apply {
                transducer = OfflineTransducerModelConfig(cfg.encoderPath, cfg.decoderPath, cfg.joinerPath)
                tokens = cfg.tokensPath
                modelType = cfg.modelType
                numThreads = 2
            }
            // Whatever writeHotwordsFile returns becomes hotwordsFile, and that value decides the
            // decoding method below.
            val hotwordsFile = cfg.bpeVocabPath?.let {
                modelConfig.bpeVocab = it
                modelConfig.modelingUnit = "bpe"
                ScamHotwords.writeHotwordsFile(
                    com.dalratia.app.ApplicationImpl.getAppContext(),
                    cfg.variant
                )
            }
            val mfcc = FeatureConfig().apply {
                sampleRate = SAMPLE_RATE
                featureDim = cfg.featureDim
            }
            val recognizerConfig = OfflineRecognizerConfig().apply {
                featConfig = mfcc
                this.modelConfig = modelConfig
                if (hotwordsFile != null) {
                    decodingMethod = "modified_beam_search"
                    this.hotwordsFile = hotwordsFile
                    hotwordsScore = 2.0f
                } else {
                    decodingMethod = "greedy_search"
                }
            }
            Logger2.warn(
                "SHERPA OFFLINE createRecognizer encoder=%s modelType=%s decoding=%s hotwords=%s",
                cfg.encoderPath, cfg.modelType, recognizerConfig.decodingMethod,
                hotwordsFile ?: "(disabled — no bpe.vocab)"
            )
            val t0 = android.os.SystemClock.elapsedRealtime()
            // Samples the native heap before and after the constructor to log the load cost. The
            // values are converted to whole megabytes by integer division.
            val heapBefore = android.os.Debug.getNativeHeapAllocatedSize()
            // No asset manager is passed, so the model paths are read as ordinary files.
            val rec = OfflineRecognizer(null, recognizerConfig)
            val loadMs = android.os.SystemClock.elapsedRealtime() - t0
            val heapAfter = android.os.Debug.getNativeHeapAllocatedSize()
            Logger2.warn(
                "SHERPA OFFLINE loaded in %dms, native heap: %dMB -> %dMB (delta %dMB)",
                loadMs, heapBefore / (1024 * 1024), heapAfter / (1024 * 1024),
                (heapAfter - heapBefore) / (1024 * 1024)
            )
            return rec
        }

        /**
         * Lowercases the text, and null passes through unchanged.
         */
        private fun normalizeText(text: String?): String? = text?.lowercase()
    }
}
