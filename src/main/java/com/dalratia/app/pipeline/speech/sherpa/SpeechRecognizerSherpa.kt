/*
 * Turns 16 kHz 16-bit PCM into lowercase text with a sherpa-onnx streaming transducer, both live
 * from captured audio and offline from WAV files. Construction starts a model load on a
 * single-thread executor, and the finished recognizer is handed to the main thread. There the
 * state machine moves from IDLE or PENDING to READY and, if start() was waiting, opens a stream.
 * While LISTENING, the inner audio listener converts each buffer, feeds it under the shared lock
 * and posts partial and final text to the delegate on the main thread. File transcription builds
 * its own recognizer and leaves the live stream alone.
 */
package com.dalratia.app.pipeline.speech.sherpa

import analytics.AnalyticsLogger
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.k2fsa.sherpa.onnx.EndpointConfig
import com.k2fsa.sherpa.onnx.EndpointRule
import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.OnlineModelConfig
import com.k2fsa.sherpa.onnx.OnlineRecognizer
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig
import com.k2fsa.sherpa.onnx.OnlineRecognizerResult
import com.k2fsa.sherpa.onnx.OnlineStream
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.speech.RecognitionResult
import com.dalratia.app.pipeline.speech.SpeechEngine
import com.dalratia.app.pipeline.speech.SpeechRecognizer
import com.dalratia.app.pipeline.speech.models.ModelInstaller
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.speech.models.SpeechModels
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Streaming speech recognizer backed by a sherpa-onnx OnlineRecognizer.
 *
 * Endpoints detected by sherpa close an utterance; partial text is reported in between.
 *
 * @param delegate receives the transcription callbacks
 * @param language language code; drives model variant resolution via
 *   {@link SpeechModels#variantFor(String)}.
 */
class SpeechRecognizerSherpa(
    private val delegate: SpeechEngine,
    private val language: String
) : SpeechRecognizer() {
    companion object {
        /**
         * Live capture and WAV input are both fed at this rate. It goes to the feature extractor
         * and every acceptWaveform call, and it converts sample counts to seconds (16000 samples =
         * 1 s).
         */
        private const val SAMPLE_RATE = 16000

        // Instance states
        private const val STATE_IDLE: Int = 0
        /**
         * IDLE lasts until a recognizer is loaded. READY means loaded with no stream, LISTENING
         * means a stream is receiving audio, PENDING means start() arrived before a recognizer
         * existed, and ERROR follows a failed load or stream creation.
         */
        private const val STATE_READY: Int = 1
        private const val STATE_LISTENING: Int = 2
        private const val STATE_PENDING: Int = 3
        private const val STATE_ERROR: Int = 4

        /**
         * Create a new online recognizer for a given model config.
         *
         * @param cfg model config to build the recognizer from
         * @return configured OnlineRecognizer instance
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createRecognizer(cfg: SpeechModels.ModelConfig): OnlineRecognizer {
            // The config is built in layers: transducer file paths, model settings with two
            // threads, optional BPE and hotword settings, 16 kHz features, endpoint rules, then
            // the decoding method.
            val transducerConfig: OnlineTransducerModelConfig =
                OnlineTransducerModelConfig(cfg.encoderPath, cfg.decoderPath, cfg.joinerPath)

            val modelConfig: OnlineModelConfig =
                OnlineModelConfig(transducer = transducerConfig, tokens = cfg.tokensPath, modelType = cfg.modelType, numThreads = 2)

            // BPE models need the vocab file and modelingUnit = "bpe"; hotwords
            // are only written for them.
            val bpeVocab: String? = cfg.bpeVocabPath
            // A hotwords file is produced only in the BPE branch, so a null here later selects
            // greedy decoding.
            val hotwordsFile: String? = if (bpeVocab != null) {
                modelConfig.bpeVocab = bpeVocab
                modelConfig.modelingUnit = "bpe"
                ScamHotwords.writeHotwordsFile(ApplicationImpl.getAppContext(), cfg.variant)
            } else {
                null
            }

            val featureConfig: FeatureConfig = FeatureConfig(sampleRate = SAMPLE_RATE, featureDim = cfg.featureDim)

            // In sherpa-onnx an EndpointRule takes (mustContainNonSilence, minTrailingSilence,
            // minUtteranceLength). Rule1 ends an utterance after 2.4 s of trailing silence even if
            // nothing was decoded, rule2 after 1.4 s once something was decoded, and rule3 once an
            // utterance reaches 20 s.
            val endpointConfig: EndpointConfig =
                EndpointConfig(
                    rule1 = EndpointRule(false, 2.4f, 0.0f),
                    rule2 = EndpointRule(true, 1.4f, 0.0f),
                    rule3 = EndpointRule(false, 0.0f, 20.0f),
                )

            val onlineConfig: OnlineRecognizerConfig =
                OnlineRecognizerConfig(
                    featConfig = featureConfig,
                    modelConfig = modelConfig,
                    endpointConfig = endpointConfig,
                    enableEndpoint = true,
                )

            // Hotwords require modified_beam_search; otherwise greedy_search.
            if (hotwordsFile != null) {
                // Beam search keeps 4 active paths, and hotwordsScore sets how strongly the listed
                // hotwords are favoured.
                onlineConfig.decodingMethod = "modified_beam_search"
                onlineConfig.maxActivePaths = 4
                onlineConfig.hotwordsFile = hotwordsFile
                onlineConfig.hotwordsScore = 2.0f
            } else {
                onlineConfig.decodingMethod = "greedy_search"
            }

            Logger2.info(
                "SHERPA STREAMING createRecognizer encoder=%s modelType=%s decoding=%s hotwords=%s",
                cfg.encoderPath,
                cfg.modelType,
                onlineConfig.decodingMethod,
                hotwordsFile ?: "(disabled — no bpe.vocab)",
            )

            // Timing and heap readings bracket only the OnlineRecognizer constructor. Dividing by
            // 1024*1024 truncates to whole megabytes, so a 700 KB growth logs as delta 0MB.
            val startTime: Long = SystemClock.elapsedRealtime()
            val heapBefore: Long = Debug.getNativeHeapAllocatedSize()

            val recognizer: OnlineRecognizer = OnlineRecognizer(config = onlineConfig)

            val elapsed: Long = (SystemClock.elapsedRealtime() - startTime)
            val heapAfter: Long = Debug.getNativeHeapAllocatedSize()
            Logger2.info(
                "SHERPA STREAMING loaded in %dms, native heap: %dMB -> %dMB (delta %dMB)",
                elapsed,
                heapBefore / (1024 * 1024),
                heapAfter / (1024 * 1024),
                (heapAfter - heapBefore) / (1024 * 1024),
            )

            return recognizer
        }

        /** Lowercases recognized text; null stays null. */
        private fun normalizeText(text: String?): String? {
            return text?.lowercase()
        }
    }

    /**
     * This is set on the main thread by onRecognizerLoaded and cleared by releaseModel. Whether it
     * is null decides whether start() reloads and which state cancel() leaves behind.
     */
    private var recognizer: OnlineRecognizer? = null

    /** Config of the loaded model; null until loaded or after release. */
    @Volatile
    private var cachedConfig: SpeechModels.ModelConfig? = null

    /** Guards against stacking multiple async loads when start() is called
     *  repeatedly while the initial load is still running. */
    private val loadInFlight: AtomicBoolean = AtomicBoolean(false)

    /**
     * The stream is replaced on each start() and released and nulled by cancel(), shutdown() and
     * releaseModel(). Every one of those, and the listener's feed, touches it under lock.
     */
    private var stream: OnlineStream? = null
    /**
     * Created by start() and reused across starts. cancel() and shutdown() drop it, so
     * getAudioListener() returns null afterwards.
     */
    private var audioListener: AudioCaptureManager.AudioDataListener? = null

    /**
     * The audio thread reads this without the lock. start(), cancel() and releaseModel() change it
     * on their caller's thread, and the load callbacks change it on the main thread.
     */
    private var state: Int = STATE_IDLE
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single thread means model loads run one after another, never in parallel.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    private val lock = Any()
    /**
     * Counts samples toward the timeout; -1 switches counting off. Only reset() arms it at 0. It
     * returns to -1 on cancel, shutdown, release, or once the timeout fires.
     */
    private var samplesRecorded: Long = -1L

    // speech context (reset on cancel/start)
    private var accumulated: StringBuilder = StringBuilder()
    /**
     * Holds the last partial string posted, so an identical partial is not posted twice.
     */
    private var partial: String = ""

    /**
     * Fixed at construction as the language's variant, or EN_STREAMING when variantFor has none,
     * passed through resolveFlavor. It is used for loading, file transcription, availability and
     * the model name.
     */
    private val variant: SpeechModels.ModelVariant = ModelInstaller.resolveFlavor(
        ApplicationImpl.getAppContext(),
        language,
        SpeechModels.variantFor(language) ?: SpeechModels.ModelVariant.EN_STREAMING,
    )

    /**
     * 480000 samples at 16000 Hz is 30 s of audio before onTimeout is posted.
     */
    private val maxSamples: Long = 480000L

    /**
     * Because loading starts here, a start() right after construction finds the load in flight and
     * moves to PENDING.
     */
    init {
        // Kick off async model creation
        loadRecognizerAsync()
    }

    /**
     * Async recognizer load body: makes sure the model is on disk, then builds
     * the recognizer from it and hands it to the main thread.
     */
    private fun loadRecognizerInBackground(finalVariant: SpeechModels.ModelVariant, variantName: String, startedAt: Long) {
        // Declared outside the try so the failure analytics can name the model when the failure
        // comes after the config was obtained, for example inside createRecognizer.
        var modelName: String? = null
        try {
            val cfg: SpeechModels.ModelConfig? = try {
                // Blocks the executor thread until the repository returns a config. A
                // SecurityException is rethrown as IOException so it joins the single failure path
                // below.
                SpeechModelRepository.ensureSherpaModelReadyBlocking(
                    ApplicationImpl.getAppContext(), language, finalVariant,
                )
            } catch (e: SecurityException) {
                throw IOException("Sherpa model not on disk and offline flavor cannot download", e)
            }
            if (cfg == null) {
                throw IOException("Sherpa model not available after ensureModelReady")
            }
            modelName = cfg.modelName
            val rec: OnlineRecognizer = createRecognizer(cfg)
            AnalyticsLogger.logSherpaModelLoadSuccess(
                language, variantName, cfg.modelName ?: "unknown", cfg.encoderPath,
                SystemClock.elapsedRealtime() - startedAt,
            )
            // Recognizer and config are handed to the main looper, so the state update and any
            // replayed start() run there rather than on the executor thread.
            mainHandler.post(Runnable { onRecognizerLoaded(rec, cfg) })
        } catch (t: Throwable) {
            Logger2.error(t, "Failed to create sherpa %s recognizer (class: %s)", language, t.javaClass.name)
            AnalyticsLogger.logSherpaModelLoadFailed(
                language, variantName, "${t.javaClass.simpleName}: ${t.message}", modelName,
            )
            // Any Throwable, including one from native loading, ends as a single onError(-1)
            // delivered on the main thread.
            mainHandler.post(Runnable { onRecognizerLoadFailed() })
        } finally {
            // Cleared on both outcomes, before the posted callback runs, so a later
            // loadRecognizerAsync() can start a new load.
            loadInFlight.set(false)
        }
    }

    private fun onRecognizerLoaded(rec: OnlineRecognizer, cfg: SpeechModels.ModelConfig) {
        this.recognizer = rec
        this.cachedConfig = cfg
        // From IDLE the recognizer is simply marked ready. From PENDING, start() is replayed so
        // the waiting caller gets a stream. READY, LISTENING and ERROR keep their state, although
        // the recognizer field is still replaced.
        if (this.state == STATE_IDLE) {
            this.state = STATE_READY
        } else if (this.state == STATE_PENDING) {
            this.state = STATE_READY
            start()
        }
    }

    private fun onRecognizerLoadFailed() {
        this.state = STATE_ERROR
        // The same code, -1, is passed for every load failure.
        delegate.onError(-1)
    }

    private fun loadRecognizerAsync() {
        // compareAndSet checks and claims in one step, so two racing calls start only one load.
        if (!loadInFlight.compareAndSet(false, true)) {
            Logger2.info("loadRecognizerAsync: load already in flight, ignoring duplicate request")
            return
        }
        val variantName: String = variant.name
        AnalyticsLogger.logSherpaModelLoadStarted(language, variantName)
        val startedAt = SystemClock.elapsedRealtime()
        // startedAt is taken before queueing, so the logged load duration includes any wait behind
        // an earlier task on the executor.
        executor.execute { loadRecognizerInBackground(variant, variantName, startedAt) }
    }

    /**
     * Transcribe a full WAV file with a dedicated OnlineRecognizer.
     *
     * Reads the PCM data from the WAV file, feeds it to a recognizer stream
     * in chunks, and collects all recognized text with timing information.
     *
     * @param wavFilePath path to the .wav file (16-bit PCM, 16kHz, mono)
     * @return list of RecognitionResult objects, or null if the file could not be read
     */
    private fun transcribeFile(wavFilePath: String): List<RecognitionResult>? {
        // Returns an empty list when no model or recognizer can be obtained. It returns null when
        // the 44-byte header cannot be skipped or an IOException occurs.
        val results: MutableList<RecognitionResult> = ArrayList<RecognitionResult>()

        // Reuses the live model's config when one is loaded; otherwise it blocks until the
        // repository supplies one. Either way a separate OnlineRecognizer is built, so the live
        // stream is not disturbed but a second copy of the model is loaded.
        var cfg: SpeechModels.ModelConfig? = cachedConfig
        if (cfg == null) {
            try {
                cfg = SpeechModelRepository.ensureSherpaModelReadyBlocking(
                    ApplicationImpl.getAppContext(), language, variant,
                )
            } catch (e: SecurityException) {
                Logger2.error(e, "Sherpa model not on disk and offline flavor cannot download")
                return results
            }
        }
        if (cfg == null) {
            Logger2.warn("Sherpa model not available for file processing")
            return results
        }

        val fileRecognizer: OnlineRecognizer
        try {
            fileRecognizer = createRecognizer(cfg)
        } catch (t: Exception) {
            Logger2.error(t, "Failed to create sherpa recognizer for file processing")
            return results
        }

        var wavStream: OnlineStream? = null
        try {
            FileInputStream(wavFilePath).use { fis ->
                // Skip WAV header (44 bytes)
                val headerSkipped = fis.skip(44)
                // A file shorter than 44 bytes returns null. The non-local return from the inline
                // use block still runs the finally below, releasing the recognizer.
                if (headerSkipped != 44L) {
                    return null
                }

                wavStream = fileRecognizer.createStream(hotwords = "")

                // 4096 bytes hold 2048 samples, so each full read advances sampleOffset by 0.128
                // s.
                val byteBuf: ByteArray = ByteArray(4096)
                var sampleOffset = 0.0
                while (true) {
                    val bytesRead: Int = fis.read(byteBuf)
                    if (bytesRead < 0) {
                        break
                    }

                    // Convert 16-bit PCM bytes to normalized float samples
                    val numSamples: Int = bytesRead / 2
                    val floatSamples: FloatArray = FloatArray(numSamples)
                    for (i in 0 until numSamples) {
                        // Samples are little-endian. The low byte is masked with 0xFF to drop sign
                        // extension, and the high byte carries the sign. Bytes 0x34,0x12 give
                        // 4660, about 0.142; bytes 0x00,0xFF give -256, about -0.0078.
                        val sample: Short = ((byteBuf[i * 2 + 1].toInt() shl 8) or (byteBuf[i * 2].toInt() and 0xFF)).toShort()
                        floatSamples[i] = sample / 32768.0f
                    }

                    // Feed samples to the streaming recognizer
                    val s = wavStream!!
                    s.acceptWaveform(samples = floatSamples, sampleRate = SAMPLE_RATE)

                    // Decode all available frames
                    while (fileRecognizer.isReady(wavStream!!)) {
                        fileRecognizer.decode(wavStream!!)
                    }

                    // Check for endpoint detection within the file
                    if (fileRecognizer.isEndpoint(wavStream!!)) {
                        val result: OnlineRecognizerResult? = fileRecognizer.getResult(wavStream!!)
                        val text: String = result?.text ?: ""
                        if (text.trim().isNotEmpty()) {
                            val segment: RecognitionResult = RecognitionResult()
                            segment.text = normalizeText(text.trim())
                            segment.startSeconds = sampleOffset / SAMPLE_RATE.toDouble()
                            segment.endSeconds = (sampleOffset + numSamples) / SAMPLE_RATE.toDouble()
                            segment.confidence = 1.0
                            results.add(segment)
                        }
                        // The stream is reset after every endpoint, even one with empty text, so
                        // the next segment's text starts fresh.
                        fileRecognizer.reset(wavStream!!)
                    }

                    sampleOffset += numSamples
                }

                // Get any remaining text after the file ends
                val finalResult: OnlineRecognizerResult? = fileRecognizer.getResult(wavStream!!)
                val finalText: String = finalResult?.text ?: ""
                if (finalText.trim().isNotEmpty()) {
                    val segment: RecognitionResult = RecognitionResult()
                    segment.text = normalizeText(finalText.trim())
                    segment.startSeconds = sampleOffset / SAMPLE_RATE
                    segment.endSeconds = sampleOffset / SAMPLE_RATE
                    segment.confidence = 1.0
                    results.add(segment)
                }
            }
        } catch (e: IOException) {
            Logger2.error(e, "Error processing file with sherpa")
            return null
        } finally {
            try {
                // Both releases run on every exit path, including the early return and
                // IOException. Each is guarded separately, so one failing does not skip the other.
                wavStream?.release()
            } catch (t: Throwable) {
                Logger2.warn(t, "fileStream release")
            }
            try {
                fileRecognizer.release()
            } catch (t: Throwable) {
                Logger2.warn(t, "fileRecognizer release")
            }
        }

        Logger2.debug("Sherpa file processing complete, %d results", results.size)
        return results
    }

    override fun cancel(): String? {
        Logger2.debug("cancel, state=%d", state)

        var text: String? = null

        // The in-progress hypothesis is folded into accumulated before reading, so the returned
        // text includes words no endpoint has closed yet. The stream is then released, dropping
        // its decoding state.
        synchronized(lock, block = {
            val s: OnlineStream? = stream
            if ((state == STATE_LISTENING) && (recognizer != null) && (s != null)) {
                val result: OnlineRecognizerResult? = recognizer!!.getResult(s)
                val currentText: String = result?.text ?: ""
                if (currentText.trim().isNotEmpty()) {
                    accumulated.append(normalizeText(currentText.trim())).append(" ")
                }

                text = accumulated.toString().trim()

                s.release()
                stream = null
            }
        })

        // Ends in READY, so the next start() creates a fresh stream; IDLE while no recognizer is loaded yet, so the
        // next start() waits for it.
        state = if (recognizer != null) STATE_READY else STATE_IDLE
        this.audioListener = null
        this.samplesRecorded = -1L

        // No active listening stream, or only whitespace, yields null rather than an empty string.
        if ((text != null) && (text!!.isNotEmpty())) {
            return text
        }

        return null
    }

    override fun getAudioListener(): AudioCaptureManager.AudioDataListener? {
        return audioListener
    }

    override fun getModelName(): String {
        return SpeechModels.modelName(variant)
    }

    /**
     * releaseModel clears cachedConfig, so after a release this falls back to the repository
     * check.
     */
    override fun isAvailable(): Boolean {
        if (cachedConfig != null) return true
        return SpeechModelRepository.isSherpaModelReady(
            ApplicationImpl.getAppContext(), language, variant,
        )
    }

    /**
     * Reports a snapshot: accumulated plus the current hypothesis, copied into a new builder.
     * Accumulated and the stream stay unchanged, and listening continues.
     */
    override fun postRecognizerResults() {
        Logger2.debug("postRecognizerResults")

        var text: String = ""
        synchronized(lock, block = {
            val s: OnlineStream? = stream
            if ((state == STATE_LISTENING) && (recognizer != null) && (s != null)) {
                val result: OnlineRecognizerResult? = recognizer!!.getResult(s)
                val currentText: String = result?.text ?: ""
                val combined = StringBuilder(accumulated)
                if (currentText.trim().isNotEmpty()) {
                    combined.append(normalizeText(currentText.trim())).append(" ")
                }
                text = combined.toString().trim()
            }
        })

        if (text.isNotEmpty()) {
            delegate.onResults(text, 1.0f)
        }
    }

    /**
     * Process an audio file with a dedicated streaming recognizer.
     *
     * @param wavFilePath path to the WAV file (16-bit PCM, 16kHz, mono)
     * @return list of RecognitionResult objects, or null if the file could not be read
     */
    suspend override fun processFile(wavFilePath: String): List<RecognitionResult>? = withContext(Dispatchers.Default) {
        // Moves the blocking model lookup, recognizer build and decoding off the caller's thread
        // onto the Default dispatcher.
        transcribeFile(wavFilePath)
    }

    /**
     * Afterwards state is IDLE with no recognizer, so the next start() takes the reload branch.
     */
    override fun releaseModel() {
        val nativeHeapBefore = Debug.getNativeHeapAllocatedSize()
        synchronized(lock, block = {
            val s: OnlineStream? = stream
            if (s != null) {
                try {
                    s.release()
                } catch (t: Throwable) {
                    Logger2.warn(t, "stream release")
                }
                this.stream = null
            }
            if (recognizer != null) {
                try {
                    recognizer!!.release()
                } catch (t: Throwable) {
                    Logger2.warn(t, "recognizer release")
                }
                this.recognizer = null
            }
        })
        this.cachedConfig = null
        this.state = STATE_IDLE
        this.samplesRecorded = -1L
        System.gc()
        val nativeHeapAfter = Debug.getNativeHeapAllocatedSize()
        Logger2.info(
            "Sherpa releaseModel: native heap %dMB -> %dMB (delta %dMB)",
            nativeHeapBefore / (1024 * 1024),
            nativeHeapAfter / (1024 * 1024),
            (nativeHeapAfter - nativeHeapBefore) / (1024 * 1024),
        )
    }

    /**
     * Drops the listener and stream but keeps the recognizer and leaves state unchanged. With no
     * stream, feedSamples returns early.
     */
    override fun shutdown() {
        Logger2.debug("shutdown")
        audioListener = null

        synchronized(lock, block = {
            val s: OnlineStream? = stream
            if (s != null) {
                s.release()
                this.stream = null
            }
        })
        samplesRecorded = -1L
    }

    override fun start() {
        // One listener instance is reused across starts. It checks state on each buffer and
        // ignores audio until LISTENING.
        if (this.audioListener == null) {
            this.audioListener = AudioListener()
        }

        Logger2.debug("start, state=%d, lang=%s", state, language)
        when {
            // A new stream also clears the accumulated and partial text.
            // A second start() while listening begins a new stream as READY does.
            state == STATE_READY || state == STATE_LISTENING -> {
                // The old stream is released and the new one created inside the lock that
                // feedSamples also holds, so a buffer is fed either to the old stream or to the
                // new one.
                try {
                    synchronized(lock, block = {
                        stream?.release()
                        stream = recognizer!!.createStream(hotwords = "")
                        accumulated = StringBuilder()
                        partial = ""
                    })
                    this.state = STATE_LISTENING
                    Logger2.debug("Sherpa %s stream created, listening started", language)
                } catch (e: Exception) {
                    Logger2.error(e, "Error starting sherpa stream")
                    // A failed createStream leaves the state as ERROR.
                    this.state = STATE_ERROR
                }
            }
            (state == STATE_IDLE || state == STATE_ERROR) && recognizer == null -> {
                // The recognizer was released or is still loading: wait for the
                // running load, or start a new one. Either completes into READY.
                this.state = STATE_PENDING
                // If the constructor's load is still running, its callback will replay start().
                // Otherwise a new load starts, and because state is now PENDING its completion
                // replays start().
                if (loadInFlight.get()) {
                    Logger2.debug("start: load already in flight from init, will resume on completion")
                } else {
                    Logger2.debug("start: recognizer was released, reloading")
                    loadRecognizerAsync()
                }
            }
            else -> {
                // Reached when already PENDING, or when IDLE or ERROR with a recognizer present.
                // start() is replayed only when a load callback arrives.
                Logger2.debug("start PENDING")
                this.state = STATE_PENDING
            }
        }
    }

    override fun reset() {
        synchronized(lock, block = {
            accumulated = StringBuilder()
            partial = ""
        })
        // Zero rather than -1 switches on the listener's 30 s timeout count.
        samplesRecorded = 0L
    }

    private inner class AudioListener : AudioCaptureManager.AudioDataListener {
        override fun onAudioData(buffer: ByteArray, length: Int) {
            // State is read here without the lock, and feedSamples checks it again under the lock.
            if (state != STATE_LISTENING) return

            // Convert 16-bit PCM bytes to FloatArray normalized to [-1.0, 1.0]
            val numSamples: Int = length / 2
            val floatSamples: FloatArray = FloatArray(numSamples)
            for (i in 0 until numSamples) {
                val sample: Short = ((buffer[i * 2 + 1].toInt() shl 8) or (buffer[i * 2].toInt() and 0xFF)).toShort()
                floatSamples[i] = sample / 32768.0f
            }

            // Feed audio to sherpa under the lock
            synchronized(lock, block = {
                feedSamples(floatSamples)
            })

            // Track recording duration
            if (samplesRecorded >= 0) {
                // The timeout fires once: the counter drops to -1 and stays off until reset() arms
                // it again.
                samplesRecorded += numSamples
                if (samplesRecorded >= maxSamples) {
                    samplesRecorded = -1L
                    mainHandler.post { delegate.onTimeout() }
                }
            }
        }

        /**
         * Called only from onAudioData under lock. It decodes every ready frame, then either
         * closes the utterance at an endpoint or reports a growing partial.
         */
        private fun feedSamples(floatSamples: FloatArray) {
            if (recognizer == null || stream == null) return
            if (state != STATE_LISTENING) return

            // Feed samples to the online stream
            val s: OnlineStream = stream!!
            s.acceptWaveform(samples = floatSamples, sampleRate = SAMPLE_RATE)

            // Decode available frames
            while (recognizer!!.isReady(stream!!)) {
                recognizer!!.decode(stream!!)
            }

            // Check for endpoint detection
            val isEndpoint: Boolean = recognizer!!.isEndpoint(stream!!)

            // Text decoded so far for the current utterance
            val result: OnlineRecognizerResult? = recognizer!!.getResult(stream!!)
            val text: String = result?.text ?: ""

            // At an endpoint with text, the utterance is appended to accumulated, and
            // onFinalResult receives all accumulated text. After "hello" and then "world", it
            // receives "hello world".
            if (isEndpoint && text.trim().isNotEmpty()) {
                val normalized: String? = normalizeText(text.trim())
                accumulated.append(normalized).append(" ")
                Logger2.debug("Sherpa endpoint: '%s', accumulated: '%s'", normalized, accumulated)
                recognizer!!.reset(stream!!)
                partial = ""
                val finalText: String = accumulated.toString().trim()
                mainHandler.post { delegate.onFinalResult(finalText) }
            } else if (isEndpoint) {
                recognizer!!.reset(stream!!)
            } else if (text.trim().isNotEmpty()) {
                // Accumulated already ends with a space, so "hello " plus "wor" posts "hello wor".
                // An unchanged string is not posted again.
                val currentPartial: String = accumulated.toString() + normalizeText(text.trim())
                if (currentPartial != partial) {
                    partial = currentPartial
                    mainHandler.post { delegate.onPartialResult(currentPartial) }
                }
            }
        }
    }
}
