/*
 * Streams 16 kHz mono PCM audio to Google Cloud Speech over gRPC and turns the responses into
 * transcript updates for a listener. appendAudio copies each chunk and queues it on the
 * single-thread executor. There handleAudio opens a stream when needed (token fetch, config
 * request, probe streams), drains the pending backlog, and sends every chunk to the main stream
 * and to each probe. Main-stream results go to the listener from gRPC's thread, while finals,
 * utterance ends and stream closures are posted back to the executor. On the executor the stream
 * is cut, audio after the cut is queued for replay, and the next chunk reopens a stream. Failed
 * opens back off through nextRetryAtMs and retryDelayMs. stop half-closes everything and runs its
 * callback once the last in-flight stream has closed.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import io.grpc.ManagedChannel
import io.grpc.Metadata
import io.grpc.Status
import io.grpc.ManagedChannelBuilder
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import logging.Logger2
import com.dalratia.app.pipeline.speech.googlecloud.streaming.SpeechGrpc
import android.os.SystemClock
import com.google.protobuf.ByteString
import com.google.protobuf.Duration
import com.dalratia.app.pipeline.speech.googlecloud.streaming.RecognitionConfig
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognitionConfig
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognitionResult
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognizeRequest
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognizeResponse
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

/**
 * Google Cloud Speech bidirectional streaming recognizer. Owns one main gRPC
 * stream plus up to five single-utterance language probes fed the same audio.
 *
 *  - gRPC responses arrive on gRPC's own thread. They are re-dispatched onto
 *    the single-thread [executor] before touching stream state, so that state
 *    stays confined to that thread.
 *  - [fetchToken] is suspending. The executor thread blocks on it with
 *    runBlocking.
 */
class GoogleStreamingRecognizer(
    private val listener: Listener,
    private val fetchToken: suspend () -> String?,
    private val languages: List<String>,
    private val markerLanguage: String = languages.first(),
) {

    /**
     * Callbacks come from more than one thread: transcripts, the listening state and speaking
     * changes come from gRPC threads, while the reconnecting and failed states are set on the
     * executor.
     */
    interface Listener {
        /** Transcript text changed. */
        fun onTranscript(update: SttUpdate)
        /**
         * Receives one of the STATE_ constants, and only when it differs from the previously
         * reported state.
         */
        fun onStateChanged(state: String)

        /** Someone started or stopped speaking, per the probes' speech activity. */
        fun onSpeakingChanged(speaking: Boolean) {}
    }

    /** Counts one stream's speech activity toward [activeSpeakers], at most
     *  once, until released. */
    inner class SpeechActivityToken {
        /**
         * True while this token adds one to activeSpeakers, so a repeated acquire is not counted
         * twice.
         */
        private var counted = false
        /**
         * Cleared by the first release and never set again, so a token can be counted at most once
         * in its lifetime.
         */
        private var open = true

        /**
         * Under lock, counts the token the first time it is called while still open, and reports
         * speaking only on the 0→1 transition; a second token acquiring moves the count 1→2 with
         * no callback.
         */
        fun acquire() {
            synchronized(lock) {
                if (open && !counted) {
                    counted = true
                    activeSpeakers += 1
                    if (activeSpeakers == 1) listener.onSpeakingChanged(true)
                }
            }
        }

        /**
         * Closes the token for good and, if it was counted, decrements activeSpeakers;
         * onSpeakingChanged(false) fires only when the count reaches zero. Repeated calls do
         * nothing, so every release path in the main observer can call it.
         */
        fun release() {
            synchronized(lock) {
                if (open) {
                    open = false
                    if (counted) {
                        counted = false
                        activeSpeakers -= 1
                        if (activeSpeakers == 0) listener.onSpeakingChanged(false)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Values stored in state and passed to Listener.onStateChanged.
         */
        const val STATE_LISTENING = "listening"
        const val STATE_RECONNECTING = "reconnecting"
        const val STATE_FAILED = "failed"

        /** Plain gRPC speech endpoint. */
        const val SPEECH_HOST = "speech.googleapis.com"

        // Recognition request audio: 16 kHz mono 16-bit PCM.
        private const val BYTES_PER_MILLISECOND = 32L
        /**
         * Starting value of retryDelayMs, and the value onNext resets it to after any result.
         */
        private const val INITIAL_RETRY_DELAY_MS = 250L
        /**
         * Used as the channel's keepalive timeout, not as a deadline on individual reads.
         */
        private const val READ_TIMEOUT_SECONDS = 60L
        private const val KEEPALIVE_SECONDS = 20L
        /**
         * Audio limit per main stream, measured as bytesSentOnStream / 32; once reached,
         * handleAudio closes the stream before sending the next chunk.
         */
        private val STREAM_LIMIT_MS = TimeUnit.SECONDS.toMillis(290)
        /**
         * Deadline set on the stub in openStream, so it covers the main stream and all its probes,
         * counted from when that stub is built.
         */
        private val HARD_STREAM_LIMIT_MS = TimeUnit.SECONDS.toMillis(330)
        /**
         * A final result reopens the stream only after at least this much audio has gone into it:
         * 240,000 ms × 32 = 7,680,000 bytes.
         */
        private val FINAL_REOPEN_MS = TimeUnit.SECONDS.toMillis(240)
        private val MAX_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(5)
        /**
         * Cap on audio queued while no stream is open: 3000 ms × 32 = 96,000 bytes.
         */
        private val MAX_BACKLOG_MS = TimeUnit.SECONDS.toMillis(3)
        /**
         * Size of the replay window kept in replayChunks, also 96,000 bytes.
         */
        private val PROBE_BACKLOG_MS = TimeUnit.SECONDS.toMillis(3)
        /**
         * How often updatePeakLevel logs and resets its peak.
         */
        private val PEAK_LOG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5)

        /** Status codes that retrying cannot fix. */
        private val FATAL_ERROR_CODES = setOf(
            Status.Code.INVALID_ARGUMENT,
            Status.Code.PERMISSION_DENIED,
            Status.Code.UNIMPLEMENTED,
        )

        /**
         * Truncates sub-millisecond nanos; for example, 2 s plus 750,400,000 ns gives 2750 ms.
         */
        private fun durationToMillis(duration: Duration): Long =
            (duration.seconds * 1_000) + (duration.nanos / 1_000_000)

        /** The marker language first, then up to four of [languages], without
         *  duplicates; a single language yields just the marker. */
        fun buildLanguageList(languages: List<String>, markerLanguage: String): List<String> =
            if (languages.size > 1) (listOf(markerLanguage) + languages.take(4)).distinct()
            else listOf(markerLanguage)

        /**
         * Split one Google response into committed finals and the live preview.
         *
         * Finals are never joined: each carries its own language and end time.
         * Interim transcripts are concatenated, and the first non-empty interim
         * language code is kept. Finals are returned even when every interim is
         * empty, covering an end-of-utterance response with no interim payload.
         */
        fun buildTranscript(results: List<StreamingRecognitionResult>): SttUpdate {
            // Example: results [final "Hello " en-US ending at 1.2 s, interim "wor" with no
            // language, interim "ld" es-ES] give finals [FinalSegment("Hello", "en-US", 1200)],
            // interim "world" and interimLang "es-ES".
            val finals = mutableListOf<FinalSegment>()
            val interim = StringBuilder()
            var interimLang: String? = null
            // A result with no alternatives is skipped whether it is final or not.
            for (result in results) {
                // Take the top alternative only.
                val transcript = result.alternativesList.firstOrNull()?.transcript ?: continue
                if (result.isFinal) {
                    // A final with no end time gets endMs 0 instead of being dropped.
                    val endMs = if (result.hasResultEndTime()) {
                        result.resultEndTime.seconds * 1_000 + result.resultEndTime.nanos / 1_000_000
                    } else 0L
                    // Each final is trimmed on its own, and its languageCode is stored as given,
                    // even if empty.
                    finals.add(FinalSegment(transcript.trim(), result.languageCode, endMs))
                } else {
                    // Interim pieces are joined without separators and trimmed only as a whole.
                    interim.append(transcript)
                    if (interimLang == null && result.languageCode.isNotEmpty()) interimLang = result.languageCode
                }
            }
            // interimLang stays null when no interim carried a language code, including when there
            // were no interims.
            return SttUpdate(finals, interim.toString().trim(), interimLang)
        }

    }

    // ── State confined to [executor] ───────────────────────────────────────
    private var requestStream: StreamObserver<StreamingRecognizeRequest>? = null
    /**
     * Incremented for each stream that gets a token. Each observer and its probes capture the
     * value to tag logs and to compare against activeProbeId.
     */
    private var streamSerial = 0
    /**
     * Serial of the stream whose probes are current. scheduleProbeFlush flushes only when the
     * closing stream has this serial, so a late close of an older stream leaves the newer probes
     * running.
     */
    private var activeProbeId = 0
    /**
     * Reset from gRPC's thread in onNext and doubled on the executor in scheduleNextRetry.
     */
    @Volatile private var retryDelayMs = INITIAL_RETRY_DELAY_MS
    /**
     * Bytes written to the current main stream, reset to zero when a stream opens. It drives the
     * stream-limit check and the final-reopen threshold, and it locates replay chunks by byte
     * offset.
     */
    private var bytesSentOnStream = 0L
    /**
     * Elapsed-realtime instant before which handleAudio does not try to open a stream; 0 lets the
     * next chunk reopen at once.
     */
    private var nextRetryAtMs = 0L

    /**
     * Total size of pendingChunks, kept in step by addPendingChunk and handleAudio.
     */
    private var pendingBytes = 0L

    // Recently sent audio, bounded to PROBE_BACKLOG_MS, replayed from an
    // utterance cut into the next stream.
    private var replayBytes = 0L
    /**
     * Largest absolute sample seen since the last peak log.
     */
    private var peakAmplitude = 0
    private var lastPeakLogMs = 0L
    /**
     * Written by stop on the caller's thread and read on the executor and in gRPC callbacks.
     */
    @Volatile private var stopped = false
    /**
     * Set by a fatal stream error and never cleared. After that, appendAudio, ensureStreamOpen and
     * handleAudio all return at once.
     */
    @Volatile private var failed = false

    /**
     * One TLS channel on port 443, shared by every main and probe stream and shut down in
     * stopOnExecutor.
     */
    private val channel: ManagedChannel = ManagedChannelBuilder.forAddress(SPEECH_HOST, 443)
        .useTransportSecurity()
        .keepAliveTime(KEEPALIVE_SECONDS, TimeUnit.SECONDS)
        .keepAliveTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()
    /**
     * The one thread on which the confined fields are read and written. Tasks run in submission
     * order, and after stop new tasks are rejected.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Audio waiting for a stream, oldest first, bounded by addPendingChunk.
     */
    private val pendingChunks = ArrayDeque<ByteString>()
    /**
     * Audio sent on the current stream, trimmed to the replay window. It is cleared on open and
     * after every utterance cut.
     */
    private val replayChunks = ArrayDeque<ByteString>()
    /**
     * Probe request streams of the current main stream. Each one receives every chunk, and
     * flushProbeCalls half-closes them together.
     */
    private val probeCalls = mutableListOf<StreamObserver<StreamingRecognizeRequest>>()
    /**
     * Computed once at construction, so every stream starts the same set of probes.
     */
    private val probeLanguages = buildLanguageList(languages, markerLanguage)

    /**
     * Last reported state; setState compares against it to skip duplicate notifications.
     */
    private val state = AtomicReference(STATE_LISTENING)
    /**
     * Callback from stop. Whichever of stopOnExecutor or the last markClosed gets here first takes
     * it, so it runs at most once.
     */
    private val stopCallback = AtomicReference<(() -> Unit)?>(null)
    /**
     * Main streams opened and not yet ended. It goes up after streamingRecognize returns and down
     * once per stream in markClosed.
     */
    private val inFlightStreams = AtomicInteger(0)
    /**
     * Guards activeSpeakers and each SpeechActivityToken's flags, which gRPC threads change
     * concurrently.
     */
    private val lock = Any()

    // Number of probe streams currently reporting speech, guarded by [lock].
    private var activeSpeakers = 0

    /**
     * Queues the first ensureStreamOpen so a stream is ready before audio arrives; the first
     * appendAudio chunk would otherwise open it itself. After stop the executor rejects the task,
     * and the call only logs.
     */
    fun start() {
        // Ask the channel to start connecting before the first stream opens.
        try { channel.getState(true) } catch (_: UnsupportedOperationException) { }
        try { executor.execute { ensureStreamOpen() } } catch (_: RejectedExecutionException) { Logger2.warn("[LiveStream] start after stop, ignored") }
    }

    /**
     * Runs on the executor. Any exception from openStream, such as from the token fetch or stream
     * creation, leaves no stream and schedules a backoff; handleAudio retries once nextRetryAtMs
     * has passed.
     */
    private fun ensureStreamOpen() {
        if (stopped || failed) return
        try {
            openStream()
        } catch (error: Exception) {
            Logger2.debug("[LiveStream] open failed: ${error.javaClass.simpleName}")
            requestStream = null
            nextRetryAtMs = scheduleNextRetry()
            setState(STATE_RECONNECTING)
        }
    }

    /**
     * Copies the range immediately, so the caller may reuse buffer after return. It stamps the
     * arrival time and queues handleAudio, which keeps the chunk in order with all other executor
     * tasks.
     */
    fun appendAudio(buffer: ByteArray, offset: Int, length: Int) {
        if (stopped || failed) return
        val arrivedAtMs = SystemClock.elapsedRealtime()
        val chunk = ByteString.copyFrom(buffer, offset, length)
        try {
            executor.execute { handleAudio(chunk, arrivedAtMs) }
        } catch (_: RejectedExecutionException) {
            // Already stopped; the chunk is dropped.
        }
    }

    /**
     * Sets stopped first so new audio and gRPC callbacks see it at once, then queues
     * stopOnExecutor behind the tasks already waiting. shutdown still runs those queued tasks but
     * rejects new ones. A second stop replaces a callback that has not yet run.
     */
    fun stop(onStopped: (() -> Unit)? = null) {
        stopped = true
        stopCallback.set(onStopped)
        try { executor.execute { stopOnExecutor() } } catch (_: RejectedExecutionException) { invokePendingStop() }
        executor.shutdown()
    }

    /**
     * Half-closing the streams leads to terminal callbacks, whose markClosed runs the stop
     * callback when the last stream ends. The check below covers the case where no stream is in
     * flight at all.
     */
    private fun stopOnExecutor() {
        flushProbeCalls()
        val stream = requestStream
        requestStream = null
        try { stream?.onCompleted() } catch (_: IllegalStateException) { }

        // If no stream is still in flight, nothing else will run the stop callback.
        if (inFlightStreams.get() <= 0) invokePendingStop()
        // shutdown lets calls already started finish, so in-flight streams can still deliver their
        // terminal callbacks.
        channel.shutdown()
    }

    /**
     * Runs on the executor and blocks it during the token fetch, so audio queues up meanwhile.
     * Order matters: create the RPC, raise the in-flight count, write the config, and only then
     * publish requestStream and reset the replay window. The probes start last with the same
     * serial.
     */
    private fun openStream() {
        val tokenStartedAtMs = SystemClock.elapsedRealtime()
        // An exception thrown by fetchToken propagates to ensureStreamOpen.
        val token = runBlocking { fetchToken() }
        val tokenElapsedMs = SystemClock.elapsedRealtime() - tokenStartedAtMs
        // A null token backs off like a failed open but consumes no serial.
        if (token == null) {
            Logger2.debug("[LiveStream] no Google Speech token ($tokenElapsedMs ms)")
            nextRetryAtMs = scheduleNextRetry()
            setState(STATE_RECONNECTING)
            return
        }

        val metadata = Metadata().apply {
            // Sent as a header on every call made through this stub, probes included.
            put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Bearer $token")
        }
        val speech = SpeechGrpc.newStub(channel)
            .withInterceptors(MetadataUtils.newAttachHeadersInterceptor(metadata))
            .withDeadlineAfter(HARD_STREAM_LIMIT_MS, TimeUnit.MILLISECONDS)

        // The serial identifies this RPC in logs and in probe flushes.
        streamSerial += 1
        // Captured so logs and probe flushes refer to this stream after streamSerial moves on.
        val serial = streamSerial
        // The token exists only with more than one language, and only the marker language's probe
        // receives it; the main observer releases it.
        val probeCoverage = if (languages.size > 1) SpeechActivityToken() else null
        // Lets the observer compare the current requestStream against its own stream, which is
        // known only after streamingRecognize returns.
        lateinit var opened: StreamObserver<StreamingRecognizeRequest>
        opened = speech.streamingRecognize(object : StreamObserver<StreamingRecognizeResponse> {
            // Latest result end time seen on this stream.
            @Volatile private var lastEndMs = 0L
            // Makes markClosed subtract this stream from inFlightStreams only once.
            private var closed = false

            // Route every retry decision through the same queue as appendAudio,
            // so it never interleaves with audio handling. A stopped executor
            // rejects the task, which is ignored.
            private fun scheduleStreamEnd(retry: Boolean, then: () -> Unit) {
                // The requestStream == opened check ignores the end of a stream that was already
                // replaced or cut, so that end cannot clear the newer stream or change its retry
                // time.
                try { executor.execute {
                    if (requestStream == opened) {
                        requestStream = null
                        // retry=false sets 0 so the next chunk reopens immediately, while
                        // retry=true backs off.
                        nextRetryAtMs = if (retry) scheduleNextRetry() else 0L
                        then()
                    }
                }} catch (_: RejectedExecutionException) { }
            }

            // Called from gRPC terminal callbacks; counts this stream closed
            // once. Returns true when stopped, running the pending stop
            // callback once the last stream has closed.
            private fun markClosed(): Boolean {
                // A repeated terminal call changes no count and only reports whether the
                // recognizer is stopped.
                if (closed) return stopped
                closed = true
                val remaining = inFlightStreams.decrementAndGet()
                if (!stopped) return false
                // Only the last stream to close after stop runs the callback, and a true result
                // skips scheduling a stream end.
                if (remaining <= 0) invokePendingStop()
                return true
            }

            // Server half-close: releases speech activity, flushes this stream's probes if they
            // are still current and, unless stopped, clears requestStream without backoff.
            override fun onCompleted() {
                Logger2.info("[LiveStream] stream n=$serial completed")
                probeCoverage?.release()
                scheduleProbeFlush(serial)
                if (markClosed()) return
                scheduleStreamEnd(retry = false) { }
            }

            // Runs on gRPC's thread. It touches only the retry delay, the atomic state, this
            // observer's lastEndMs and the listener, and posts every stream change to the
            // executor.
            override fun onNext(response: StreamingRecognizeResponse) {
                if (response.resultsCount > 0) {
                    // Any result shows the stream works, so backoff restarts at 250 ms and the
                    // state returns to listening.
                    retryDelayMs = INITIAL_RETRY_DELAY_MS
                    setState(STATE_LISTENING)
                    response.resultsList.forEach { result ->
                        if (result.hasResultEndTime()) {
                            // Keeps the furthest result end so an utterance end with no event time
                            // still has a cut point.
                            lastEndMs = max(lastEndMs, durationToMillis(result.resultEndTime))
                        }
                    }
                    // The listener is called directly on gRPC's thread.
                    listener.onTranscript(buildTranscript(response.resultsList))
                    if (response.resultsList.any { it.isFinal }) {
                        // reopenAtFinal decides on the executor whether enough audio has been sent
                        // to restart here.
                        try { executor.execute { reopenAtFinal(opened) } } catch (_: RejectedExecutionException) { }
                    }
                }

                // Google's end of an utterance: cut at the event time, or at
                // the latest result end when the event carries none.
                if (response.speechEventType == StreamingRecognizeResponse.SpeechEventType.END_OF_SINGLE_UTTERANCE) {
                    // Example: an event time of 4.5 s cuts at 4500 via "event"; a missing or zero
                    // event time with lastEndMs 4320 cuts at 4320 via "result".
                    val eventMs = if (response.hasSpeechEventTime()) durationToMillis(response.speechEventTime) else 0L
                    val endMs = if (eventMs <= 0L) lastEndMs else eventMs
                    val via = if (eventMs > 0L) "event" else "result"
                    try { executor.execute { finishUtterance(opened, serial, endMs, via) } } catch (_: RejectedExecutionException) { }
                }
                // Any main-stream result releases the marker probe's speech token for this stream.
                if (probeCoverage != null && response.resultsCount > 0) probeCoverage.release()
            }

            // Unlike onCompleted, this path retries with backoff. Codes in FATAL_ERROR_CODES set
            // failed and STATE_FAILED, and all other codes set STATE_RECONNECTING.
            override fun onError(t: Throwable) {
                val code = Status.fromThrowable(t).code
                Logger2.warn("[LiveStream] stream n=$serial error $code")
                probeCoverage?.release()
                scheduleProbeFlush(serial)
                if (markClosed()) return
                val fatal = code in FATAL_ERROR_CODES
                scheduleStreamEnd(retry = true) {
                    // A fatal code stops all further audio and reconnects.
                    if (fatal) {
                        failed = true
                        setState(STATE_FAILED)
                    } else setState(STATE_RECONNECTING)
                }
            }
        })

        // Counts this stream until its terminal callback.
        inFlightStreams.incrementAndGet()
        // Main stream: LINEAR16 at 16 kHz mono with punctuation. The first language is primary,
        // and up to three more, languages[1..3], are alternatives.
        val config = RecognitionConfig.newBuilder()
            .setEncoding(RecognitionConfig.Encoding.LINEAR16)
            .setSampleRateHertz(16_000)
            .setLanguageCode(languages.first())
            .addAllAlternativeLanguageCodes(languages.drop(1).take(3))
            .setAudioChannelCount(1)
            .setEnableAutomaticPunctuation(true)
            .build()
        // The first request on the stream carries only the config; audio follows in later requests
        // from sendAudioChunk.
        val startRequest = StreamingRecognizeRequest.newBuilder()
            .setStreamingConfig(
                StreamingRecognitionConfig.newBuilder()
                    .setConfig(config)
                    .setInterimResults(true),
            )
            .build()
        // Written before requestStream is published, so no audio can precede it.
        opened.onNext(startRequest)

        // Make the new stream visible to audio handling only after its config
        // was written.
        requestStream = opened
        // Byte counting restarts with the stream, so Google's stream-relative times map to byte
        // offsets by multiplying by 32.
        bytesSentOnStream = 0L
        // Replay audio from the previous stream sits on a different timeline and would misplace
        // cuts.
        replayChunks.clear()
        replayBytes = 0L
        Logger2.info("[LiveStream] rpc started n=$serial languages=$languages token=${tokenElapsedMs}ms")

        // Each probe language gets its own single-utterance stream fed the
        // same audio; its endpoints end utterances on the main stream.
        probeCalls.clear()
        // A probe that fails to start is logged and skipped; the main stream runs without it.
        probeLanguages.forEach { language ->
            try {
                startProbe(
                    speech = speech,
                    streamId = serial,
                    language = language,
                    coverage = if (language == markerLanguage) probeCoverage else null,
                    main = opened,
                )
            } catch (error: Exception) {
                Logger2.warn("[LiveStream] probe n=$serial language=$language not started: ${error.javaClass.simpleName}")
            }
        }
    }

    /**
     * Opens one single-utterance stream in language, with voice activity events, on the main
     * stream's stub. Speech-begin acquires coverage, and end-of-utterance cuts the main stream
     * through finishUtterance. Its transcripts are never passed to the listener.
     */
    private fun startProbe(
        speech: SpeechGrpc.SpeechStub,
        streamId: Int,
        language: String,
        coverage: SpeechActivityToken?,
        main: StreamObserver<StreamingRecognizeRequest>,
    ) {
        // Lets onError remove this exact call from probeCalls.
        lateinit var call: StreamObserver<StreamingRecognizeRequest>
        call = speech.streamingRecognize(object : StreamObserver<StreamingRecognizeResponse> {
            // Latest result end on this probe, used as the cut point when an end event carries no
            // time.
            @Volatile private var lastEndMs = 0L

            override fun onNext(response: StreamingRecognizeResponse) {
                response.resultsList.forEach { result ->
                    if (result.hasResultEndTime()) {
                        lastEndMs = max(lastEndMs, durationToMillis(result.resultEndTime))
                    }
                }
                val begin = StreamingRecognizeResponse.SpeechEventType.SPEECH_ACTIVITY_BEGIN
                val end = StreamingRecognizeResponse.SpeechEventType.END_OF_SINGLE_UTTERANCE
                val type = response.speechEventType
                // Only speech-begin and end-of-utterance events act; other responses just update
                // lastEndMs.
                if (type != begin && type != end) return
                val eventMs = if (response.hasSpeechEventTime()) durationToMillis(response.speechEventTime) else 0L
                if (type == begin) {
                    coverage?.acquire()
                    return
                }
                // Example: an event time of 3.2 s cuts at 3200; with no event time and lastEndMs
                // 2980, the cut is at 2980, tagged probe_result.
                val endMs = eventMs.takeIf { it > 0L } ?: lastEndMs
                val via = if (eventMs > 0L) "probe_event:$language" else "probe_result:$language"
                // Several probes may report the end of the same speech. finishUtterance acts only
                // for the first while main is still current, and later ones return early.
                try {
                    // A probe endpoint ends the utterance on the main stream.
                    executor.execute { finishUtterance(main, streamId, endMs, via) }
                } catch (_: RejectedExecutionException) { }
            }

            override fun onError(t: Throwable) {
                val code = Status.fromThrowable(t).code
                Logger2.info("[LiveStream] probe n=$streamId language=$language ended $code")
                // Runs on the executor because probeCalls is confined to it.
                try { executor.execute { probeCalls.remove(call) } } catch (_: RejectedExecutionException) { }
            }

            // Completion does not remove the call; flushProbeCalls or a refused write in
            // sendAudioChunk drops it.
            override fun onCompleted() {
                Logger2.info("[LiveStream] probe n=$streamId language=$language completed")
            }
        })

        // A probe has one language, with no alternatives and no punctuation.
        val config = RecognitionConfig.newBuilder()
            .setEncoding(RecognitionConfig.Encoding.LINEAR16)
            .setSampleRateHertz(16_000)
            .setLanguageCode(language)
            .setAudioChannelCount(1)
            .build()
        val start = StreamingRecognizeRequest.newBuilder()
            .setStreamingConfig(
                StreamingRecognitionConfig.newBuilder()
                    .setConfig(config)
                    .setInterimResults(true)
                    .setSingleUtterance(true)
                    .setEnableVoiceActivityEvents(true),
            )
            .build()
        // Config first, then registration, so sendAudioChunk never sends audio to a probe before
        // its config.
        call.onNext(start)
        probeCalls.add(call)
        // Marks this stream's probes as current for scheduleProbeFlush.
        activeProbeId = streamId
        Logger2.info("[LiveStream] probe started n=$streamId language=$language")
    }

    /**
     * Posted from gRPC terminal callbacks; the serial check stops an older stream's close from
     * flushing the probes of its replacement.
     */
    private fun scheduleProbeFlush(streamId: Int) {
        try { executor.execute { if (activeProbeId == streamId) flushProbeCalls() } } catch (_: RejectedExecutionException) { }
    }

    // Half-closes every probe stream and forgets them.
    private fun flushProbeCalls() {
        // Clears the list before completing the copies, so later audio reaches none of these
        // probes. A call that is already closed throws IllegalStateException, which is ignored.
        if (probeCalls.isEmpty()) return
        val calls = probeCalls.toList()
        probeCalls.clear()
        calls.forEach { call -> try { call.onCompleted() } catch (_: IllegalStateException) { } }
    }

    /** Ends the main stream at an utterance end and queues the audio sent
     *  after the cut, followed by the pending backlog, for the next stream. */
    private fun finishUtterance(
        stream: StreamObserver<StreamingRecognizeRequest>,
        streamId: Int,
        endMs: Long,
        via: String,
    ) {
        // Acts only while stream is still the current main stream; ends from older streams, or a
        // second end for the same cut, return here.
        if (requestStream != stream) return
        flushProbeCalls()
        try { stream.onCompleted() } catch (_: IllegalStateException) { }
        requestStream = null
        // No backoff: the next chunk reopens at once and begins with the replay.
        nextRetryAtMs = 0L

        // Replay starts at the cut and is bounded by the replay buffer.
        val replay = if (endMs > 0L) collectReplayChunks(endMs * BYTES_PER_MILLISECOND) else emptyList()
        // This local is used only for the log line and shadows the field.
        val replayBytes = replay.sumOf { it.size().toLong() }
        replayChunks.clear()
        this.replayBytes = 0L
        // After stop, the replay and backlog are discarded.
        if (stopped) return
        // The new backlog is the replay first, then audio that was already waiting, so the next
        // stream hears it in time order. addPendingChunk still trims it to 96,000 bytes, oldest
        // first.
        val retained = pendingChunks.toList()
        pendingChunks.clear()
        pendingBytes = 0L

        (replay + retained).forEach(::addPendingChunk)
        Logger2.info("[LiveStream] utterance end n=$streamId cutMs=$endMs src=$via replayMs=${replayBytes / BYTES_PER_MILLISECOND}")
    }

    /**
     * Cuts the main stream at a final once at least FINAL_REOPEN_MS of audio has gone into it,
     * rather than waiting for STREAM_LIMIT_MS in handleAudio. No replay is queued, and
     * nextRetryAtMs 0 lets the next chunk reopen.
     */
    private fun reopenAtFinal(stream: StreamObserver<StreamingRecognizeRequest>) {
        if (stopped || requestStream != stream) return
        val sentBytes = bytesSentOnStream
        val sentMs = sentBytes / BYTES_PER_MILLISECOND
        if (sentMs < FINAL_REOPEN_MS) return
        Logger2.info("[LiveStream] reopening at a final after ${sentMs / 1_000}s of audio")
        flushProbeCalls()
        try { stream.onCompleted() } catch (_: IllegalStateException) { }
        requestStream = null
        nextRetryAtMs = 0L
    }

    /**
     * Per chunk on the executor: close the stream at STREAM_LIMIT_MS, try to open one if none
     * exists and the retry time has passed, and buffer the chunk if there is still none. Otherwise
     * drain the backlog in order and then send the chunk.
     */
    private fun handleAudio(chunk: ByteString, chunkArrivedAtMs: Long) {
        if (failed) return
        // 290 s is 9,280,000 bytes; the first chunk arriving after that many have been sent closes
        // the stream.
        if (requestStream != null && (bytesSentOnStream / BYTES_PER_MILLISECOND) >= STREAM_LIMIT_MS) {
            Logger2.info("[LiveStream] reopening before Google's stream limit")
            flushProbeCalls()
            try { requestStream?.onCompleted() } catch (_: IllegalStateException) { }
            requestStream = null
        }

        // Opening may block on the token fetch. If it fails, nextRetryAtMs moves the next attempt
        // later.
        if (requestStream == null && SystemClock.elapsedRealtime() >= nextRetryAtMs) ensureStreamOpen()
        if (requestStream == null) {
            // After stop, chunks are dropped rather than buffered.
            if (!stopped) addPendingChunk(chunk)
            return
        }

        // On the first chunk of a fresh stream, this estimates when the oldest buffered audio was
        // captured. For example, 64,000 pending bytes plus a 640-byte chunk arriving at t=10,000
        // gives 10,000 − 2,020 = 7,980.
        if (bytesSentOnStream == 0L) {
            val bufferedBeforeThisChunk = pendingBytes + chunk.size().toLong()
            val firstSampleMs = chunkArrivedAtMs - (bufferedBeforeThisChunk / BYTES_PER_MILLISECOND)
            Logger2.info("[LiveStream] stream opened n=$streamSerial firstAudioT=$firstSampleMs backlogMs=${pendingBytes / BYTES_PER_MILLISECOND}")
        }
        // The backlog goes out before the new chunk so the stream receives audio in capture order.
        while (pendingChunks.isNotEmpty()) {
            val buffered = pendingChunks.removeFirst()
            pendingBytes -= buffered.size()
            sendAudioChunk(buffered)
        }
        pendingBytes = 0
        sendAudioChunk(chunk)
    }

    // The main stream and every probe receive the same request.
    private fun sendAudioChunk(chunk: ByteString) {
        // Without a main stream, nothing is counted, recorded or sent.
        val stream = requestStream ?: return
        bytesSentOnStream += chunk.size()
        replayChunks.add(chunk)
        replayBytes += chunk.size()
        // Drops the oldest chunks while the rest still hold at least 96,000 bytes, always keeping
        // one; with 640-byte chunks the window settles at 150 chunks, exactly 96,000 bytes.
        while (replayChunks.size > 1 && replayBytes - replayChunks.first().size() >= PROBE_BACKLOG_MS * BYTES_PER_MILLISECOND) {
            replayBytes -= replayChunks.removeFirst().size()
        }
        // The same request object goes to the main stream and every probe.
        val request = StreamingRecognizeRequest.newBuilder().setAudioContent(chunk).build()
        try { stream.onNext(request) } catch (error: IllegalStateException) {
            // The stream is already closed; drop it so a later chunk reopens one.
            val failedStreamId = streamSerial
            Logger2.warn("[LiveStream] stream n=$failedStreamId refused audio: ${error.javaClass.simpleName}")
            flushProbeCalls()
            requestStream = null
        }
        // A probe that refuses a write is removed and not retried, and the other probes keep
        // receiving audio.
        val callIterator = probeCalls.iterator()
        while (callIterator.hasNext()) {
            try { callIterator.next().onNext(request) } catch (_: IllegalStateException) { callIterator.remove() }
        }
    }

    /**
     * Once the total exceeds 96,000 bytes, the oldest chunks are dropped, but the newest chunk is
     * always kept, even if it is larger on its own.
     */
    private fun addPendingChunk(chunk: ByteString) {
        pendingChunks.add(chunk)
        pendingBytes += chunk.size()
        // Keep at most MAX_BACKLOG_MS of backlog, dropping the oldest audio.
        while (pendingChunks.size > 1 && pendingBytes > MAX_BACKLOG_MS * BYTES_PER_MILLISECOND) {
            pendingBytes -= pendingChunks.removeFirst().size()
        }
    }

    /**
     * Reads the chunk as little-endian signed 16-bit samples: the high byte keeps its sign and the
     * low byte is masked, and a trailing odd byte is ignored. Bytes 0x00, 0x80 give −32768, whose
     * absolute value 32768 is full scale.
     */
    private fun updatePeakLevel(chunk: ByteString) {
        val bytes = chunk.toByteArray()
        var index = 0
        while (index + 1 < bytes.size) {
            val sample = (bytes[index + 1].toInt() shl 8) or (bytes[index].toInt() and 0xFF)
            peakAmplitude = max(peakAmplitude, abs(sample))
            index += 2
        }
        val now = SystemClock.elapsedRealtime()
        if (now - lastPeakLogMs < PEAK_LOG_INTERVAL_MS) return
        // dBFS relative to 32768. The max with 1 avoids log10(0), so silence logs about −90.3 dBFS
        // and a peak of 16384 logs about −6.0.
        val dbfs = 20 * log10(max(peakAmplitude, 1) / 32768.0)
        Logger2.info("[LiveStream] peak sent %.1f dBFS (last %ds)", dbfs, PEAK_LOG_INTERVAL_MS / 1_000)
        peakAmplitude = 0
        lastPeakLogMs = now
    }

    /**
     * End time and language come from the last result, logged as −1 and "-" when absent.
     */
    private fun logResponse(streamId: Int, response: StreamingRecognizeResponse) {
        val last = response.resultsList.lastOrNull()
        val endMs = if (last == null || !last.hasResultEndTime()) {
            -1L
        } else {
            last.resultEndTime?.let { it.seconds * 1_000 + it.nanos / 1_000_000 } ?: -1L
        }
        val hasFinal = response.resultsList.any { it.isFinal }
        val event = response.speechEventType
        val language = last?.languageCode ?: "-"
        Logger2.info("[LiveStream] response n=$streamId results=${response.resultsCount} final=$hasFinal endMs=$endMs lang=$language event=$event t=${SystemClock.elapsedRealtime()}")
    }

    /**
     * Returns an absolute retry time using the current delay and doubles the delay for next time;
     * successive failures wait 250, 500, 1000, 2000, 4000, then 5000 ms.
     */
    private fun scheduleNextRetry(): Long {
        val delayMs = retryDelayMs
        retryDelayMs = min(retryDelayMs * 2, MAX_RETRY_DELAY_MS)
        Logger2.info("[LiveStream] retry in ${delayMs}ms")
        return SystemClock.elapsedRealtime() + delayMs
    }

    /**
     * getAndSet makes the change and the duplicate check one atomic step, so two threads setting
     * the same state notify only once.
     */
    private fun setState(nextState: String) {
        if (state.getAndSet(nextState) == nextState) return
        Logger2.info("[LiveStream] state=$nextState")
        listener.onStateChanged(nextState)
    }

    /**
     * Walks the replay window with absolute byte offsets starting at bytesSentOnStream −
     * replayBytes. Chunks ending at or before the cut are skipped, the chunk holding the cut is
     * split at an even offset, and later chunks are kept whole. Example: a window starting at
     * 100,000 with 640-byte chunks and a cut at 100,961 skips the first chunk and keeps the second
     * from offset 320 (321 rounded down).
     */
    private fun collectReplayChunks(cutPcmByte: Long): List<ByteString> {
        val result = mutableListOf<ByteString>()
        var firstByte = bytesSentOnStream - replayBytes
        replayChunks.forEach { chunk ->
            val nextFirst = firstByte + chunk.size()
            if (nextFirst > cutPcmByte) {
                val localCut = if (firstByte >= cutPcmByte) {
                    0
                } else {
                    // LINEAR16 is sample-aligned; replay must not emit half a sample.
                    (((cutPcmByte - firstByte) and 1L.inv()).toInt())
                }
                result.add(if (localCut == 0) chunk else chunk.substring(localCut))
            }
            firstByte = nextFirst
        }
        return result
    }

    /**
     * getAndSet(null) runs the callback at most once, even when stop, stopOnExecutor and a closing
     * stream all reach this point.
     */
    private fun invokePendingStop() {
        val callback = stopCallback.getAndSet(null)
        callback?.invoke()
    }

}
