/*
 * Runs scam detection over a live transcript that keeps growing. analyzeText splits the text into
 * words, skips words already used up by a past alarm, cuts a trailing window and starts scoring it
 * on a dispatcher that runs one task at a time. startScamDetection resets the state for each call,
 * maps the sensitivity setting to thresholds and loads the classifier or the embedding detector in
 * the background; until one is ready, the fuzzy matcher does the scoring. Each scored window then
 * goes through the classifier alarm decoder when an alarm config is loaded, and through ScamFilter
 * otherwise, with optional cross-call risk tracking on top. Positive decisions reach the callback
 * on the main thread, and release closes the models on the same dispatcher.
 */
package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2
import analytics.AnalyticsLogger
import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import com.ml.shubham0204.sentence_embeddings.SentenceEmbedding
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.datastore.SwipeCurves
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.DeviceCapabilities
import com.dalratia.app.pipeline.speech.models.SpeechModelRepository
import com.dalratia.app.pipeline.text.embeddings.ScamFilterGate.ScamFilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Manages ML model initialization and scam detection: the scam classifier where it is
 * available, otherwise the sentence-embedding [ScamDetector], with fuzzy matching as fallback.
 */
class ScamDetectionManager(private val transcriptLanguage: String = LanguageTags.instance.languageCode) {

    /**
     * Called on Dispatchers.Main with the scored result copied with isScam set to true, or with an
     * alert built by buildSignalAlert.
     */
    public interface AlertCallback {
        public fun onAlert(result: ScamDetectionResult)
    }

    /**
     * Fetched on first use; it provides the model and tokenizer paths, the download state and the
     * reference embeddings.
     */
    private val repository: EmbeddingsRepository by lazy { EmbeddingsRepository.getInstance() }
    /**
     * Set in initializeDetectorInternal before init runs; release closes it only when
     * embeddingReady is true.
     */
    private lateinit var sentenceEmbedding: SentenceEmbedding
    /**
     * Built in initializeDetectorInternal; startScamDetection touches it only when embeddingReady
     * is true.
     */
    private lateinit var scamDetector: ScamDetector
    /**
     * Created at once, so a scorer exists before any model loads; startScamDetection writes its
     * minScore and marginScale on every start.
     */
    private val fuzzyDetector: TextSimilarityMatcher = TextSimilarityMatcher()
    /**
     * Set only after the detector and its reference embeddings are ready; release clears it at
     * once.
     */
    private var embeddingReady: Boolean = false

    /**
     * Set as the last step of a successful initializeClassifier, so it turns true only after the
     * classifier, its detector and the alarm config are in place.
     */
    private var classifierReady: Boolean = false
    private var classifier: ScamClassifier? = null
    private var classifierDetector: ScamClassifierDetector? = null
    private var modelName: String? = null
    /**
     * Classifier threshold as read from its config file. Each start derives the working threshold
     * from this value again, so repeated starts do not compound the sensitivity adjustment.
     */
    private var baseThreshold = 0.5f
    /** Alarm config loaded beside the classifier; null when there is no usable alarm.json. */
    private var alarmChain: AlarmDecoder.AlarmConfig? = null
    /**
     * Alarm decoder state for the current call; recreated from alarmChain on every start, and
     * created on demand in classifierAlarmStep if it is still null.
     */
    private var detectorState: AlarmDecoder.SearchState? = null
    /**
     * Words of the last window seen by checkAlarm; ScamFilter.newWordCount compares the next
     * window against them.
     */
    private var previousWords: List<String>? = null
    /**
     * Same role as previousWords, but for classifierAlarmStep.
     */
    private var alarmWords: List<String>? = null
    /** Last [MAX_HISTORY_WORDS] heard words; the alarm windows are cut from them. */
    private val recentWords = ArrayList<String>()
    /**
     * Fresh words counted by classifierAlarmStep since the start. Minus recentWords.size, it gives
     * the absolute position of the oldest kept word.
     */
    private var wordCount = 0
    /**
     * Per-call RiskTracker state; reset on start and advanced once for every scored window when
     * cross-call tracking is on.
     */
    private var riskState = RiskTracker.RiskState.INITIAL
    /**
     * Loaded at start from the signal memory; false when that memory is absent.
     */
    private var crossCallRisk = false
    private var crossCallEnabled = false
    private var debugLogging = false

    /**
     * Limited to one task at a time, so analysis steps, start resets and release cleanup never run
     * at the same moment on the fields below.
     */
    private val analysisDispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * SupervisorJob keeps one failing child from cancelling the other launches in this scope.
     */
    private val scope = CoroutineScope(analysisDispatcher + SupervisorJob())
    /**
     * Holds the latest model-loading job started by startScamDetection.
     */
    public var backgroundJob: Job? = null
    private var isRunning = false
    public var callback: AlertCallback? = null
    /**
     * These three are derived from the sensitivity setting on each start; they are read again when
     * the embedding detector is built later.
     */
    private var fireShift = 0f
    private var sensitivity = 0f
    private var marginMultiplier = 1.0f

    /**
     * analyzeText returns early while no callback is registered.
     */
    public fun registerCallback(callback: AlertCallback?) { this.callback = callback }

    /** Transcript words already consumed by a triggered alarm (reset on restart). */
    @Volatile private var processedWordCount: Int = 0

    /**
     * Last window handed to scoring; an identical window is not scored twice. Cleared by release.
     */
    private var lastWindow: String? = null

    /**
     * Restarts detection when the repository reports that a download is needed; analyzeText calls
     * it while detection is not running.
     */
    public fun refreshIfNeeded() {
        if (repository.isDownloadNeeded()) {
            startScamDetection()
        }
    }

    public fun isRunning(): Boolean = isRunning

    /**
     * Runs on the caller's thread and only decides whether to score; the scoring runs later on the
     * analysis dispatcher.
     */
    public fun analyzeText(text: String) {
        if (!isRunning) {
            Logger2.debug("Not initialized yet, skipping analysis of: $text")
            refreshIfNeeded()
            return
        }
        if (callback == null) {
            Logger2.debug("Scam detection callback is not registered, bailing out")
            return
        }
        if (text.isBlank()) {
            Logger2.debug("Skipping blank input")
            return
        }
        // Words already consumed by a triggered alarm are not scored again.
        val words = tokenize(text)
        // A stored count larger than the current word list means the transcript became shorter:
        // for example, 120 consumed words against an 80-word text resets the count to 0, and the
        // window is then cut from the whole text.
        var processed = processedWordCount
        if (processed > words.size) {
            processedWordCount = 0
            processed = 0
        }
        // Example: 200 words, none consumed. With the classifier ready the window is the last 150
        // words; otherwise it is the last 25.
        val window = joinRecent(words.subList(processed, words.size))
        // Size of the whole text, passed on so that a triggered alarm can mark all of it as
        // consumed.
        val heard = words.size
        // Only a window that changed since the last analyzed one is scored.
        if (window.isNotBlank() && window != lastWindow) {
            // Checked before lastWindow is updated, so a short window that grows into a long one
            // is still scored. For example, a 7-word window is skipped.
            if (countWords(window) < MIN_WINDOW_WORDS) {
                Logger2.debug("Skipping short window (${countWords(window)} < $MIN_WINDOW_WORDS words)")
                return
            }
            lastWindow = window
            scope.launch {
                analyzeTextInBackgroundPostResultToCallbackOnMainThread(window, heard)
            }
        }
    }

    /** Recent window ending at the newest words: the last [CLASSIFIER_WINDOW_WORDS] words
     *  once the classifier is ready, else the last [FALLBACK_WINDOW_WORDS]. */
    private fun joinRecent(words: List<String>): String {
        // The choice depends on classifierReady at the moment of the call, so the window length
        // changes as soon as the classifier finishes loading.
        val windowWords = if (classifierReady) CLASSIFIER_WINDOW_WORDS else FALLBACK_WINDOW_WORDS
        return if (words.size <= windowWords) {
            words.joinToString(" ")
        } else {
            words.takeLast(windowWords).joinToString(" ")
        }
    }

    /**
     * Runs of separators give empty pieces, which are dropped. Other whitespace characters stay
     * inside words.
     */
    private fun tokenize(text: String): List<String> = text
        .split(' ', '\t', '\n', '\r').filter { it.isNotEmpty() }

    private fun countWords(text: String) = tokenize(text).size

    /** Starts scam detection: resets the per-call state, applies the sensitivity setting
     *  and loads the detectors in the background. */
    public fun startScamDetection() {
        riskState = RiskTracker.RiskState.INITIAL
        // The reset runs on the analysis dispatcher, so it cannot interleave with a scoring step
        // that is already running.
        scope.launch {
            previousWords = null
            val carry = carryMemory
            // Restores the filter's log M from the previous session; it starts at 0 when there is
            // no carry memory.
            val startLogM = carry?.restore(ScamSignalMemory.nowSeconds()) ?: 0L
            alarmState = ScamFilter.State.initial(startLogM)
            Logger2.debug("Scam filter starts at log M %d", alarmState.logM)
            alarmWords = null
            recentWords.clear()
            wordCount = 0
            detectorState = alarmChain?.let { config -> AlarmDecoder.createState(config) }
        }
        // Reset right away on the caller's thread, so the next analyzeText sees the whole
        // transcript again.
        processedWordCount = 0
        if (crossCallEnabled) {
            scope.launch {
                // The stored signals are checked against the current time; the result stays false
                // when there is no signal memory.
                crossCallRisk = signalMemory?.let { memory ->
                    RiskTracker.isCross(memory.load(), ScamSignalMemory.nowSeconds())
                } ?: false
                Logger2.debug("Scam cross-call risk %b", crossCallRisk)
            }
        }

        sensitivity = SettingsDataStore.getScamParanoia()
        // Offset and scale both come from the same sensitivity value through SwipeCurves.
        fireShift = SwipeCurves.INSTANCE.offsetFor(sensitivity)
        marginMultiplier = SwipeCurves.INSTANCE.scaleFor(sensitivity)
        // The recalibrated shift goes to the fuzzy matcher and, once built, the embedding detector.
        fuzzyDetector.minScore = fireShift
        fuzzyDetector.marginScale = marginMultiplier
        // When the embedding detector is not ready yet, initializeDetectorInternal applies these
        // same values while building it.
        if (embeddingReady) {
            scamDetector.setFireShift(fireShift + languageThreshold(transcriptLanguage))
            scamDetector.setMarginMultiplier(marginMultiplier)
        }
        // Recomputed from baseThreshold; if the classifier is not loaded yet, initializeClassifier
        // applies the same adjustment.
        classifierDetector?.threshold = SwipeCurves.INSTANCE.reduceByOverscroll(sensitivity, baseThreshold)
        Logger2.debug("Scam fire shift $fireShift, margin x$marginMultiplier")

        // Set before the models load, so analysis starts at once on the fuzzy matcher and moves up
        // to a model once it is ready.
        isRunning = true
        val gateEnabled = ScamFilterGate.isEnabled()
        if (ScamFilterGate.check(gateEnabled, transcriptLanguage)) {
            // Repeated starts reuse a classifier that is already loaded.
            if (!classifierReady) {
                backgroundJob = scope.launch {
                    val startTime = SystemClock.elapsedRealtime()
                    initializeClassifier()
                    // After the classifier attempt, ScamFilterGate decides from the gate flag, the
                    // language and the classifier result whether to also build the embedding
                    // detector, or only to request a model download.
                    if (ScamFilterGate.isGated(gateEnabled, transcriptLanguage, classifierReady) && !embeddingReady) {
                        initializeModelAndReferenceEmbeddings()
                    } else if (ScamFilterGate.isFallback(gateEnabled, transcriptLanguage, classifierReady)) {
                        repository.requestDownload()
                    }
                    recordSessionMetrics(startTime)
                }
            }
        } else {
            // The gate does not allow the classifier here, so only the embedding detector is
            // loaded, and only once.
            if (!embeddingReady) {
                backgroundJob = scope.launch {
                    val startTime = SystemClock.elapsedRealtime()
                    initializeModelAndReferenceEmbeddings()
                    recordSessionMetrics(startTime)
                }
            }
        }
    }

    /**
     * Logs and reports which detector is active once loading has finished, with the time the
     * loading took.
     */
    private fun recordSessionMetrics(startTime: Long) {
        val detectorType = getDetectorType()
        Logger2.info("Scam detector for transcript language %s: %s", transcriptLanguage, detectorType.label)
        AnalyticsLogger.logScamDetectorReady(
            transcriptLanguage,
            detectorType.label,
            modelName,
            SystemClock.elapsedRealtime() - startTime
        )
    }

    /**
     * Unlike the analysis path, this uses classifierReady without checking classifierDetector.
     */
    public fun getDetectorType(): ScamFilterType = ScamFilterGate.select(transcriptLanguage, classifierReady, embeddingReady)

    /** Scores one text and posts an alert on the main thread. Debug logs every evaluated phrase. */
    private suspend fun analyzeTextInBackgroundPostResultToCallbackOnMainThread(
        text: String,
        heard: Int,
    ) {
        // The type chosen here decides both the alarm path and the label reported to analytics.
        val detectorType = ScamFilterGate.select(
            transcriptLanguage, classifierReady && classifierDetector != null,
            embeddingReady,
        )
        // Both branches score the text the same way; the debug branch also logs the matches.
        val alert = if (!debugLogging) {
            analyzeTextSwallowExceptions(text, embeddingReady)
        } else {
            analyzeTextPrintDebugLogging(text)
        }
        // The alarm decoder is used only for classifier scores that have a loaded alarm config;
        // everything else goes through checkAlarm.
        val useAlarm = detectorType == ScamFilterType.CLASSIFIER && alarmChain != null
        val scam = if (useAlarm) {
            classifierAlarmStep(text, alert)
        } else {
            checkAlarm(text, detectorType, alert)
        }
        // A triggered classifier alarm consumes the words heard so far.
        if (useAlarm && scam) {
            // maxOf keeps the count from going down. For example, an alarm at heard = 180 makes
            // the next analyzeText skip the first 180 words.
            processedWordCount = maxOf(processedWordCount, heard)
        }
        if (crossCallEnabled) {
            // Every scored window, scam or not, is recorded, so the tracker sees the whole
            // sequence of decisions in the call.
            val update = RiskTracker.record(crossCallRisk, riskState, RiskTracker.Event(scam, 0, 0, false, false))
            // The risk state is saved only on the window that raises the tracker's first alert in
            // this call.
            val firstAlert = update.shouldAlert && !riskState.alerted
            riskState = update.state
            if (firstAlert) saveRiskState(update.state)
            if (!update.shouldAlert) return

            // If the scorer itself flagged the window, its own result is sent. Otherwise the alert
            // comes from the tracked risk signals alone.
            val alertToSend = if (alert != null && scam) {
                alert.copy(isScam = true)
            } else {
                buildSignalAlert(text, alert)
            }
            if (debugLogging && !scam) Logger2.warn("ScamSignals [SCAM] %s | window='%s'",
                    alertToSend.bestScamMatch?.reference, text
            )
            withContext(Dispatchers.Main) {
                AnalyticsLogger.logScamDetected(alertToSend.scamScore, detectorType.label, transcriptLanguage)
                callback?.onAlert(alertToSend)
            }
            return
        }

        // Without cross-call tracking, an alert needs both a scored result and a positive
        // decision.
        if (alert != null && scam) {
            val alertToSend = alert.copy(isScam = true)
            withContext(Dispatchers.Main) {
                AnalyticsLogger.logScamDetected(alertToSend.scamScore, detectorType.label, transcriptLanguage)
                callback?.onAlert(alertToSend)
            }
        }
    }

    /** Scores the text and logs the scores with the best scam and control matches. */
    private suspend fun analyzeTextPrintDebugLogging(text: String): ScamDetectionResult? {
        // The readiness flags are read before scoring, so the logged label reflects them as they
        // stood when scoring began.
        val embeddingWasReady = embeddingReady
        val classifierWasReady = classifierReady
        val result = analyzeTextSwallowExceptions(text, embeddingWasReady)

        if (result != null) {
            val bestScam = result.bestScamMatch
            val bestControl = result.bestControlMatch
            val detectorType = if (classifierWasReady) "ScamClassifier"
                else if (embeddingWasReady) "ScamDetector"
                else "FuzzyFallback"
            val decision = if (result.isScam) "SCAM" else "ok"

            Logger2.warn("%s [%s] score=%.3f ctrl=%.3f delta=%.3f | window='%s' → ref='%s' (%.3f) | ctrl-ref='%s' (%.3f)",
                detectorType, decision,
                result.scamScore, result.controlScore, result.scoreDelta,
                bestScam?.text ?: "",
                bestScam?.reference ?: "", bestScam?.similarity ?: 0f,
                bestControl?.reference ?: "", bestControl?.similarity ?: 0f,
            )
        }
        return result
    }

    /**
     * Any exception gives null, and both alarm paths treat null as "no alert".
     */
    private suspend fun analyzeTextSwallowExceptions(text: String, useEmbedding: Boolean): ScamDetectionResult? = try {
        // Read once into a local, so a later change to the field cannot alter the detector during
        // this call.
        val detector = classifierDetector
        val detectorType = ScamFilterGate.select(
                transcriptLanguage, classifierReady && detector != null,
                useEmbedding,
            )
        when (detectorType) {
            // requireNotNull throws if the detector is missing, and the catch below turns that
            // into null.
            ScamFilterType.CLASSIFIER -> requireNotNull(detector).analyzeText(text)
            ScamFilterType.EMBEDDING -> scamDetector.analyzeText(text)
            ScamFilterType.FUZZY -> {
                fuzzyDetector.match(text)
            }
        }
    } catch (e: Exception) {
        Logger2.error("Error analyzing text")
        null
    }

    /** Feeds one scored window to the scam filter of the selected detector and returns its
     *  alert decision, or the detector's own verdict when the filter has no parameters. */
    private fun checkAlarm(
        text: String,
        detectorType: ScamFilterType,
        alert: ScamDetectionResult?,
    ): Boolean {
        // A null result returns false and leaves previousWords unchanged.
        if (alert == null) return false
        val words = tokenize(text)
        val fresh = ScamFilter.newWordCount(previousWords, words)
        previousWords = words
        // Without filter parameters for this label and language, the detector's own verdict is
        // used and the filter state stays unchanged.
        val params = ScamFilter.paramsFor(detectorType.label, transcriptLanguage) ?: return alert.isScam
        // The classifier contributes its raw score; the other detectors contribute the
        // scam-minus-control delta.
        val score = if (detectorType == ScamFilterType.CLASSIFIER) {
            alert.scamScore
        } else {
            alert.scoreDelta
        }
        val next = ScamFilter.advance(
            params, alarmState, ScamFilter.Window(
                alert.isScam,
                ScamFilter.findBin(params, score),
                false,
                fresh,
                false,
            )
        )
        alarmState = next.state
        // Saved after every step, so the next start can resume from this log M.
        carryMemory?.save(alarmState.logM, ScamSignalMemory.nowSeconds())
        if (debugLogging) {
            Logger2.debug(
                "Scam filter %s: log M %d (+ block %d) / %d%s",
                detectorType.label, alarmState.logM, ScamFilter.llrOf(params, alarmState.block),
                params.binCount(), if (next.alert) " ALERT" else "",
            )
        }
        return next.alert
    }

    /** Scam filter state, restored from the carry at every start. */
    private var alarmState = ScamFilter.State.initial()

    /** Scores the alarm windows ending in the newly heard words with the classifier and
     *  advances the alarm decoder; returns its alert decision. */
    private suspend fun classifierAlarmStep(text: String, alert: ScamDetectionResult?): Boolean {
        // Without an alarm config or a loaded classifier, the detector's own verdict decides.
        val config = alarmChain ?: return alert != null && alert.isScam
        val scorer = classifier ?: return alert != null && alert.isScam
        if (alert == null) return false
        val words = tokenize(text)
        val fresh = ScamFilter.newWordCount(alarmWords, words)
        alarmWords = words
        val previousCount = wordCount
        // Appends only the words that are new since the last window and keeps the newest 400. For
        // example, 410 kept words become 400 after the 10 oldest are dropped.
        for (word in words.takeLast(fresh)) {
            recentWords.add(word)
            if (recentWords.size > MAX_HISTORY_WORDS) {
                recentWords.removeAt(0)
            }
        }
        wordCount += fresh
        // Each part starts at -1.0; it keeps that value if no window is scored or the logits are
        // too short.
        val partScores = DoubleArray(config.flagCount) { -1.0 }
        // Example: wordCount 450 with 400 kept words gives base 50, so the absolute end 449 maps
        // to list index 399.
        val base = wordCount - recentWords.size
        // AlarmDecoder.strideRange picks the window ends between the old and the new word count,
        // using the span and stride from the config.
        for (end in AlarmDecoder.strideRange(previousCount, wordCount, config.spanWords, config.spanStride)) {
            val index = end - base
            // A negative index means the window end has already dropped out of the kept history,
            // so that window is skipped.
            if (index >= 0) {
                // The window has up to spanWords words ending at index; near the start of the
                // history it is clamped to index 0.
                val window = recentWords.subList(maxOf(0, index - config.spanWords + 1), index + 1).joinToString(" ")
                val logits = scorer.logits(window, config.spanMaxTokens)
                // Part scores start at logit index 2.
                for (part in 0 until config.flagCount) {
                    if (part + 2 < logits.size) {
                        // Each part keeps its highest logit across all windows scored in this
                        // step.
                        partScores[part] = maxOf(partScores[part], logits[part + 2].toDouble())
                    }
                }
            }
        }
        // The sensitivity-adjusted detector threshold takes priority over the threshold in the
        // config.
        val threshold = classifierDetector?.threshold ?: config.threshold
        val step = AlarmDecoder.step(
            config, detectorState ?: AlarmDecoder.createState(config),
            alert.scamScore, threshold, fresh, partScores,
        )
        detectorState = step.state
        if (debugLogging) {
            val top = partScores.indices.sortedByDescending { partScores[it] }.take(3)
                .joinToString { "#%d %.2f".format(it, partScores[it]) }
            Logger2.debug(
                "Scam alarm %s: score %.3f (thr %.3f, opening %.3f) +%d words, call %d words, %d restarts | top %s | parts %s / %d%s",
                transcriptLanguage, alert.scamScore, threshold, config.openThreshold, fresh,
                step.state.target, step.state.tracks.size, top, step.parts.joinToString(),
                config.restartParts.count { it },
                if (step.restart) " ALERT (opening)" else if (step.terminal) " ALERT" else "",
            )
        }
        // Only a terminal step alerts; a restart is logged but does not return true.
        return step.terminal
    }

    /** Loads the scam classifier and its alarm config; on failure the prototype/fuzzy path stays active. */
    internal suspend fun initializeClassifier() {
        val t0 = System.currentTimeMillis()
        try {
            if (!DeviceCapabilities.isProcess64Bit) {
                Logger2.warn("Scam classifier unavailable in this process (32-bit)")
                return
            }
            val appContext = ApplicationImpl.getAppContext() ?: run {
                Logger2.info("Scam classifier not available; prototype/fuzzy path stays active")
                return
            }
            val resolved = SpeechModelRepository.ensureScamClassifierReadyByName(
                appContext, false, transcriptLanguage
            )
            if (resolved == null) {
                Logger2.info("Scam classifier not available; prototype/fuzzy path stays active")
                return
            }
            val loaded = ScamClassifier(resolved.model, resolved.tokenizer)
            // Without a threshold in the config, 0.5 is used.
            baseThreshold = ScamClassifierDetector.loadThreshold(resolved.config) ?: 0.5f
            // The adjustment uses the sensitivity value set by startScamDetection before this job
            // was launched.
            val threshold = SwipeCurves.INSTANCE.reduceByOverscroll(sensitivity, baseThreshold)
            classifier = loaded
            classifierDetector = ScamClassifierDetector(loaded, threshold)
            modelName = resolved.source
            // The alarm file is looked up in the same folder as the classifier config.
            val alarmFile = File(resolved.config.parentFile, AlarmDecoder.ALARM_FILE_NAME)
            val parsed = AlarmDecoder.loadConfig(alarmFile, transcriptLanguage)
            alarmChain = parsed
            // A null config gives a null state, and the classifier path then falls back to
            // checkAlarm.
            detectorState = parsed?.let { config -> AlarmDecoder.createState(config) }
            Logger2.info("Scam alarm for %s: %s", transcriptLanguage,
                parsed?.let {"state-space, alpha %.3f, %d ordinary chains".format(it.alpha, it.ordinaryModels.size)}
                    ?: "none (the detector's own alert)")
            classifierReady = true
            Logger2.info("Scam classifier ready in %d ms from %s (window %d words, threshold %.2f)", System.currentTimeMillis() - t0, resolved.source, CLASSIFIER_WINDOW_WORDS, threshold)
        } catch (e: Exception) {
            Logger2.error(e, "Scam classifier init failed; prototype/fuzzy path stays active")
        }
    }

    /**
     * Initializes sentence embedding + ScamDetector from existing files.
     * Returns true when ScamDetector is ready.
     */
    internal suspend fun initializeDetectorInternal(): Boolean {
        try {
            val modelPath = repository.getModelPath()
            val tokenizerPath = repository.getTokenizerPath()

            // Both paths must exist; otherwise no model is loaded.
            if (modelPath == null || tokenizerPath == null) {
                Logger2.error("Model files not available after download")
                return false
            }

            if (!DeviceCapabilities.isProcess64Bit) {
                Logger2.warn("Embedding detector unavailable in this process (32-bit); scam detection runs without it")
                return false
            }

            Logger2.debug("Loading sentence embedding model from: $modelPath")
            val embedding = SentenceEmbedding()
            // Assigned before init. If init throws, the field holds this instance, but
            // embeddingReady stays false and release does not close it.
            sentenceEmbedding = embedding

            // The tokenizer file is read fully into memory and passed to the model as bytes.
            val tokenizerBytes = File(tokenizerPath).readBytes()
            embedding.init(
                modelPath,
                tokenizerBytes,
                true,
                EmbeddingsReferenceManager.OUTPUT_TENSOR_NAME,
                normalizeEmbeddings = true
            )

            Logger2.debug("Creating scam detector with ${UiConstants.phrases.size} scam references")
            scamDetector = ScamDetector(sentenceEmbedding, repository)
            // The language adds to the shift: Russian transcripts get 0.05 more, all other
            // languages nothing.
            scamDetector.setFireShift(fireShift + languageThreshold(transcriptLanguage))
            scamDetector.setMarginMultiplier(marginMultiplier)

            Logger2.info("ScamDetectionManager embedding detector built")
            return true
        } catch (e: Exception) {
            Logger2.error("Error initializing detector", e)
            return false
        }
    }

    /**
     * Order: model files, then the detector, then the reference embeddings, and only then
     * embeddingReady. The flag never turns true before the references exist.
     */
    internal suspend fun initializeModelAndReferenceEmbeddings() {
        Logger2.debug("Initializing ScamDetectionManager...")
        val startTime = System.currentTimeMillis()

        // Returns early when the files are missing, leaving the fuzzy matcher in use.
        val filesReady = repository.ensureModelFiles()
        if (!filesReady) {
            Logger2.warn("Model files not available — fuzzy fallback remains active")
            return
        }

        val detectorReady = initializeDetectorInternal()
        if (!detectorReady) {
            Logger2.warn("Embedding detector init failed — fuzzy fallback remains active")
        } else {
            repository.ensureEmbeddingsReadyUsingSession(sentenceEmbedding)
            embeddingReady = true

            Logger2.info("Embedding detector ready, upgrading from fuzzy fallback")
        }

        val elapsedTime = System.currentTimeMillis() - startTime
        Logger2.debug("Initialization completed in ${elapsedTime}ms, embeddingReady=$embeddingReady")
    }

    public fun release() {
        // Readiness flags drop at once so a following start reloads the models; the models are
        // closed on the analysis dispatcher, after any queued analysis step.
        val embeddingToClose = if (embeddingReady) sentenceEmbedding else null
        embeddingReady = false
        // The classifier is torn down only if it was ready when release was called.
        val releaseClassifier = classifierReady
        classifierReady = false
        isRunning = false
        callback = null
        lastWindow = null
        // Runs on the analysis dispatcher, never at the same time as a scoring step that may still
        // use these models.
        scope.launch {
            try {
                embeddingToClose?.close()
                if (releaseClassifier) {
                    classifier?.close()
                    classifier = null
                    classifierDetector = null
                    modelName = null
                    alarmChain = null
                    detectorState = null
                }

                // Runs after the models are closed, whether or not the classifier was released.
                NativeMemUtils.INSTANCE.purgeMalloc()
            } catch (e: Exception) {
                Logger2.error("Error releasing resources", e)
            }
        }
    }

    companion object {
        public const val RESULT_DEBOUNCE_MS: Long = 400L
        /** Window length while the classifier is not ready. */
        public const val FALLBACK_WINDOW_WORDS: Int = 25
        /**
         * Windows shorter than this are never scored.
         */
        public const val MIN_WINDOW_WORDS: Int = 10
        /** Window length scored by the classifier. */
        public const val CLASSIFIER_WINDOW_WORDS: Int = 150
        /** Heard words kept for the alarm windows. */
        public const val MAX_HISTORY_WORDS: Int = 400

        /**
         * Added to the embedding fire shift only for the exact tag "ru"; a tag such as "ru-RU"
         * gets 0.
         */
        public const val RUSSIAN_THRESHOLD: Float = 0.05f

        /** Extra fire shift for Russian transcripts. */
        @JvmStatic
        public fun languageThreshold(lang: String): Float = if (lang == "ru") {
            RUSSIAN_THRESHOLD
        } else{
            .0f
        }

        /**
         * Requires at least 400 MB available and no low-memory flag. For example, 524,288,000
         * bytes is 500 MB, which passes. Any exception gives false.
         */
        public fun hasEnoughMemory(context: Context): Boolean {
            return try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memInfo = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(memInfo)

                // Integer division rounds down, so 399.9 MB counts as 399 and fails the check.
                val availableMb = memInfo.availMem / (1024 * 1024)
                Logger2.debug("Memory check: available=${availableMb}MB, required=400MB, lowMemory=${memInfo.lowMemory}")

                availableMb >= 400 && !memInfo.lowMemory
            } catch (e: Exception) {
                Logger2.error("Error checking memory availability", e)
                false
            }
        }
    }

    /** Alarm's carry between sessions (kept in the app's no-backup dir); null when no context exists. */
    internal val carryMemory: ScamFilterCarry? by lazy {
        // Resolved once, on first use; a null result is cached as well.
        val dir = ApplicationImpl.getInstance()?.noBackupFilesDir
            ?: return@lazy null
        ScamFilterCarry(File(dir, ScamFilterCarry.FILE_NAME))
    }

    /**
     * Holds the cross-call signals: read at start and updated by saveRiskState; null when there is
     * no app instance.
     */
    private val signalMemory: ScamSignalMemory? by lazy {
        val dir = ApplicationImpl.getInstance()?.noBackupFilesDir
            ?: return@lazy null
        ScamSignalMemory(File(dir, ScamSignalMemory.FILE_NAME))
    }

    /**
     * Built when only the risk tracker fired. The reason lists "risk" when crossCallRisk is set
     * and "org" when the state is an org; with both it is "signals:risk+org", and with neither it
     * is "signals:". The scores come from the scored result, or 0 without one.
     */
    internal fun buildSignalAlert(text: String, alert: ScamDetectionResult?): ScamDetectionResult {
        val reason = listOf(
            "risk".takeUnless { !crossCallRisk },
            "org".takeUnless { !riskState.isOrg }
        )
            .filterNotNull()
            .joinToString("+")

        return ScamDetectionResult(
            isScam = true, scamScore = alert?.scamScore ?: 0f, controlScore = alert?.controlScore ?: 0f, scoreDelta = alert?.scoreDelta ?: 0f,
            bestScamMatch = SimilarityMatch(text, "signals:$reason", 0f),
            bestControlMatch = alert?.bestControlMatch,
            processingTimeMs = alert?.processingTimeMs ?: 0L,
        )
    }

    /**
     * Merges the call's state into the stored signals at the current time; does nothing without a
     * signal memory.
     */
    internal fun saveRiskState(state: RiskTracker.RiskState) {
        val memory = signalMemory ?: return
        memory.save(RiskTracker.update(memory.load(), state, ScamSignalMemory.nowSeconds()))
    }
}
