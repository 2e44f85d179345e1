/*
 * Sends the live-call model requests, a focus board and per-segment translations, to either a
 * cloud backend or a private engine, chosen by PipelineMode. Both request kinds build their
 * prompts through LivePrompts and then go through the private complete method. That method picks
 * the path, adds a JSON schema when one is given, and turns missing clients, exceptions and blank
 * replies into null with one warning. Board text is parsed by LiveTextProcessor, and translation
 * replies by LiveSubtitleParser, keyed by segment sequence numbers. The client depends only on the
 * nested LlmBackend and PrivateEngine interfaces, and offline mode never yields a reply.
 */
package com.dalratia.app.pipeline.text.live

import logging.Logger2
import android.content.Context
import com.dalratia.app.velmenex.impl.live.ApplyResult
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.text.openai.OpenAIManager
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy
import java.io.IOException
import org.json.JSONException

/**
 * LLM access for the in-call live lanes. The cloud path goes through [OpenAIManager];
 * the private path goes through [PrivatemodeNativeProxy].
 */
class LiveLlmClient(
    private val backend: LlmBackend?,
    private val privateEngine: PrivateEngine?,
) {

    /**
     * Plain-text request with no schema, so the cloud path uses completeText; the private path
     * gets a smaller token budget (800 instead of 1500).
     */
    fun generateBoard(mode: PipelineMode, callStartMs: Long, input: BoardInput): String? =
        complete(
            lane = LivePrompts.BOARD_NAME,
            mode = mode,
            callStartMs = callStartMs,
            system = LivePrompts.buildFocusSystemPrompt(input.chunked, input.html),
            user = LivePrompts.buildFocusUserMessage(input),
            maxTokens = 1500,
            privateMaxTokens = 800,
            timeoutMs = LivePrompts.BOARD_TIMEOUT_MS,
        )

    /**
     * Returns null when no board text came back, so the parser only ever sees a non-blank reply.
     */
    fun generateLiveResult(mode: PipelineMode, callStartMs: Long, input: BoardInput): LiveTextProcessor.Result? {
        val text = generateBoard(mode, callStartMs, input) ?: return null
        return LiveTextProcessor.parseFallback(text, input.html)
    }

    /**
     * Returns an empty list when there is nothing to translate, null when the model gave no usable
     * reply, and otherwise each matched sequence number paired with its result.
     */
    fun translateSegments(
        mode: PipelineMode,
        callStartMs: Long,
        input: TranslationInput,
    ): List<Pair<Int, ApplyResult>>? {
        val sequences = input.lines.map { it.seq }
        // Short-circuits before any model call, so an empty input never costs a request or logs a
        // no-reply warning.
        if (sequences.isEmpty()) return emptyList()
        val raw = translate(mode, callStartMs, input) ?: return null
        // The requested sequence numbers are passed along so the parser can match reply entries
        // back to their segments.
        return LiveSubtitleParser.lookupTranslations(raw, sequences)
    }

    /**
     * Schema-constrained request: both paths add the schema to the system prompt, and the cloud
     * path also passes it as a structured-output schema.
     */
    fun translate(mode: PipelineMode, callStartMs: Long, input: TranslationInput): String? =
        complete(
            lane = LivePrompts.TRANSLATION_TAG,
            mode = mode,
            callStartMs = callStartMs,
            system = LivePrompts.translationSystemPrompt(),
            user = LivePrompts.buildTranslationUserMessage(input),
            schemaName = LivePrompts.LIVE_TRANSLATION_TAG,
            schema = LivePrompts.translationSchema(),
            maxTokens = 400,
            privateMaxTokens = 400,
            timeoutMs = LivePrompts.TRANSLATION_TIMEOUT_MS,
        )

    /**
     * Probes readiness without sending a prompt; any failure or missing client reports false
     * instead of throwing.
     */
    fun warmUp(mode: PipelineMode): Boolean = when (mode) {
        PipelineMode.UNENCRYPTED_MODE ->
            try {
                // A null backend counts as unavailable.
                backend?.isAvailable() ?: false
            } catch (e: Exception) {
                Logger2.warn("[LiveLlm] warm-up failed: %s", e.javaClass.simpleName)
                false
            }
        // The engine must start before its availability is probed; a failed start returns false
        // without probing or logging.
        PipelineMode.PRIVATE_MODE ->
            privateEngine?.let { engine ->
                if (!engine.start()) return@let false
                try {
                    // Measures the probe with nanoTime and converts to milliseconds for the log,
                    // e.g. 250,000,000 ns logs as 250.
                    val start = System.nanoTime()
                    val available = engine.isAvailable()
                    val ms = (System.nanoTime() - start) / 1_000_000
                    Logger2.info("[LiveLlm] private warm-up ok=%b ms=%d", available, ms)
                    available
                } catch (e: Exception) {
                    Logger2.warn("[LiveLlm] private warm-up failed: %s", e.javaClass.simpleName)
                    false
                }
            } ?: false
        // Offline mode has no model to warm up.
        PipelineMode.OFFLINE_MODE -> false
    }

    /**
     * Common path for every lane. The early returns through noReply are non-local, so they return
     * null straight from this function and skip the blank check at the end. Only a reply that
     * reached the end of the when is checked there, which keeps it to one warning per failure.
     */
    private fun complete(
        lane: String,
        mode: PipelineMode,
        callStartMs: Long,
        system: String,
        user: String,
        schemaName: String? = null,
        schema: String? = null,
        maxTokens: Int,
        privateMaxTokens: Int,
        timeoutMs: Long,
    ): String? { return when (mode) {
        PipelineMode.UNENCRYPTED_MODE -> {
            // A cloud request without a backend is reported as no_client rather than failing.
            val client = backend ?: return noReply(lane, "no_client")
            try {
                // Both schema and schemaName must be present to use the JSON call; otherwise the
                // request falls back to plain text.
                if (schemaName != null && schema != null) {
                    client.completeJson(
                        lane = lane,
                        system = LivePrompts.withJsonOutputSchema(system, schema),
                        user = user,
                        schemaName = schemaName,
                        schema = schema,
                        maxTokens = maxTokens,
                        cacheKey = cacheKey(lane, callStartMs),
                        timeoutMs = timeoutMs,
                    )
                } else {
                    client.completeText(
                        lane = lane,
                        system = system,
                        user = user,
                        maxTokens = maxTokens,
                        cacheKey = cacheKey(lane, callStartMs),
                        timeoutMs = timeoutMs,
                    )
                }
            } catch (e: Exception) {
                // Only the exception's simple class name is logged, not its message.
                return noReply(lane, e.javaClass.simpleName)
            }
        }
        PipelineMode.PRIVATE_MODE -> {
            val engine = privateEngine ?: return noReply(lane, "no_client")
            // start() is checked on every request, not only at warm-up, so an engine that became
            // unavailable yields private_unavailable.
            if (!engine.start()) return noReply(lane, "private_unavailable")
            val start = System.nanoTime()
            try {
                // The private engine has no separate schema parameter, so the schema travels only
                // inside the system prompt.
                val privateSystem =
                    if (schema != null) LivePrompts.withJsonOutputSchema(system, schema) else system
                val raw = engine.complete(
                    system = privateSystem,
                    user = user,
                    maxTokens = privateMaxTokens,
                    reasoningEffort = LivePrompts.LOW_EFFORT,
                )
                // Logs the reply length in characters and the elapsed time, not the reply text.
                Logger2.info(
                    "[LiveLlm] private lane=%s chars=%d ms=%d",
                    lane,
                    raw.length,
                    (System.nanoTime() - start) / 1_000_000,
                )
                raw
            } catch (e: Exception) {
                // Covers the declared IOException, InterruptedException and JSONException of the
                // engine as well as any other exception.
                return noReply(lane, e.javaClass.simpleName)
            }
        }
        // Offline yields null, and the trailing check returns that null silently instead of
        // logging an empty reply.
        PipelineMode.OFFLINE_MODE -> null
    }?.takeIf { it.isNotBlank() }
        ?: if (mode == PipelineMode.OFFLINE_MODE) null else noReply(lane, "empty") }

    /**
     * Logs a warning and always returns null, so callers can write return noReply(...) in a single
     * expression.
     */
    private fun noReply(lane: String, reason: String): String? {
        Logger2.warn("[LiveLlm] lane=%s no reply reason=%s", lane, reason)
        return null
    }


    /** Cloud backend built on [OpenAIManager]. */
    class OpenAiBackend : LlmBackend {
        /**
         * The OpenAIManager is created lazily on the first call, so building the backend creates
         * no client.
         */
        private val client by lazy { OpenAIManager() }
        override fun completeText(
            lane: String,
            system: String,
            user: String,
            maxTokens: Int,
            cacheKey: String,
            timeoutMs: Long,
        ): String? = client.completeLowEffort(
            system = system,
            user = user,
            maxCompletionTokens = maxTokens,
            cacheKey = cacheKey,
            timeoutMillis = timeoutMs,
            lane = lane,
        )

        override fun completeJson(
            lane: String,
            system: String,
            user: String,
            schemaName: String,
            schema: String,
            maxTokens: Int,
            cacheKey: String,
            timeoutMs: Long,
        ): String? = client.completeWithSchema(
            system = system,
            user = user,
            schemaName = schemaName,
            schema = schema,
            maxCompletionTokens = maxTokens,
            cacheKey = cacheKey,
            timeoutMillis = timeoutMs,
            lane = lane,
        )

        /**
         * Availability is decided by the manager's warmUp, which may do work on first use because
         * it forces the lazy client.
         */
        override fun isAvailable(): Boolean = client.warmUp()
    }

    interface LlmBackend {
        fun completeText(
            lane: String,
            system: String,
            user: String,
            maxTokens: Int,
            cacheKey: String,
            timeoutMs: Long,
        ): String?

        fun completeJson(
            lane: String,
            system: String,
            user: String,
            schemaName: String,
            schema: String,
            maxTokens: Int,
            cacheKey: String,
            timeoutMs: Long,
        ): String?

        fun isAvailable(): Boolean
    }

    /**
     * Callers must call start and check its result before complete; complete may throw the
     * declared checked exceptions.
     */
    interface PrivateEngine {
        fun start(): Boolean

        @Throws(IOException::class, InterruptedException::class, JSONException::class)
        fun complete(
            system: String,
            user: String,
            maxTokens: Int,
            reasoningEffort: String,
        ): String

        fun isAvailable(): Boolean
    }

    class PrivatemodeEngine(val context: Context) : PrivateEngine {

        /**
         * Starting only checks whether the native proxy is available for this context.
         */
        override fun start(): Boolean = PrivatemodeNativeProxy.isAvailable(context)

        @Throws(IOException::class, InterruptedException::class, JSONException::class)
        override fun complete(
            system: String,
            user: String,
            maxTokens: Int,
            reasoningEffort: String,
        ): String = PrivatemodeNativeProxy.chatCompletion(system, user, maxTokens, reasoningEffort)

        /**
         * Availability here performs a handshake prefetch, unlike start, which only checks
         * availability.
         */
        override fun isAvailable(): Boolean = PrivatemodeNativeProxy.prefetchHandshake(context)
    }

    companion object {
        const val BASE_TIMEOUT_MS = 2_000L
        const val PRIVATE_TIMEOUT_MS = 20_000L
        const val PRIVATE_BOARD_TIMEOUT_MS = 30_000L
        const val CHUNK_SIZE = 2_000

        /** Per-attempt timeout for a live-lane call in the given mode; the board lane gets the longer bound. */
        fun timeoutMs(mode: PipelineMode, lane: String): Long = when (mode) {
            // Worked example: if a lane timeout were 1,000 ms, the bound would be 2,000 + 2 ×
            // 1,000 = 4,000 ms.
            PipelineMode.UNENCRYPTED_MODE, PipelineMode.OFFLINE_MODE ->
                BASE_TIMEOUT_MS + 2 * if (lane == LivePrompts.BOARD_NAME) LivePrompts.BOARD_TIMEOUT_MS else LivePrompts.TRANSLATION_TIMEOUT_MS
            PipelineMode.PRIVATE_MODE -> {
                // Private mode uses fixed bounds: 30 s for the board lane and 20 s for every other
                // lane.
                if (lane == LivePrompts.BOARD_NAME) PRIVATE_BOARD_TIMEOUT_MS else PRIVATE_TIMEOUT_MS
            }
        }

        /**
         * Example: lane x with callStartMs 1000 gives live-x-1000.
         */
        fun cacheKey(lane: String, callStartMs: Long): String = "live-$lane-$callStartMs"

        @JvmStatic
        fun create(context: Context): LiveLlmClient {
            return LiveLlmClient(backend = null, privateEngine = null)
        }
    }
}
