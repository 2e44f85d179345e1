package com.dalratia.app.pipeline.text.privatemodeproxy

import android.content.Context
import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import limits.DailyLimit
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bridge to the local PrivateMode inference proxy on 127.0.0.1. Requests are
 * authenticated with a Firebase ID token.
 *
 * ### Lifecycle
 * - [prefetchHandshake] checks the proxy's `/readyz` endpoint and records readiness.
 * - [chatCompletion] / [transcribe] send blocking requests to the proxy.
 */
object PrivatemodeNativeProxy {
    private const val LOG_TAG = "PmNativeProxy"
    private const val HOST = "pm-backend.example"
    const val CHAT_MODEL = "gpt-oss-120b"
    /** Speech-to-text model. */
    const val TRANSCRIBE_MODEL = "whisper-large-v3"

    /** HTTP client for chat and readiness requests. */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .callTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build()
    }

    // ===== Speech-to-text (STT) =====

    /** Default model for [transcribe]. */
    const val DEFAULT_TRANSCRIBE_MODEL = "whisper-large-v3"

    /** HTTP client for `/v1/audio/transcriptions`. */
    private val sttHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /**
     * One-line summary of a chat completion response (finish reason, message
     * fields with their lengths, usage and reasoning) for diagnostics.
     */
    private fun describeEmpty(raw: String): String {
        // Any parse failure, including non-JSON input, yields only the exception class name, so
        // this never throws.
        return try {
            val root = JSONObject(raw)
            val choices = root.optJSONArray("choices")
            val message = choices?.optJSONObject(0)?.optJSONObject("message")
            val fields = message?.keys()?.asSequence()?.joinToString(",") { field ->
                val value = message.opt(field)
                val len = value?.toString()?.length ?: 0
                "$field($len)"
            }
            // An empty or missing reasoning_content falls back to reasoning. Missing keys give
            // empty strings, not null, once a message exists.
            val reasoning = message?.optString("reasoning_content")?.takeIf { it.isNotEmpty() }
                ?: message?.optString("reasoning")
            val finish = choices?.optJSONObject(0)?.optString("finish_reason")
            val usage = root.optJSONObject("usage")
            "finish=$finish fields=$fields usage=$usage reasoning=${reasoning?.take(600)}"
        } catch (e: Exception) {
            "unparsed (${e.javaClass.simpleName})"
        }
    }

    // ===== Native proxy state =====

    @Volatile private var nativeLib: Lib? = null
    /**
     * -1 marks the not-started state. isStarted needs a value above zero, so 0 also counts as not
     * started.
     */
    @Volatile private var port: Int = -1
    @Volatile private var ready: Boolean = false

    /** True when the native proxy port is set. */
    val isStarted: Boolean
        get() = port > 0

    /** Currently a no-op. */
    fun prefetchSecret(context: Context) {
    }

    /**
     * Checks the proxy's `/readyz` endpoint with a Firebase ID token and
     * records readiness. Returns true once the proxy reports ready; request
     * failures are logged and yield false.
     */
    fun prefetchHandshake(context: Context): Boolean {
        if (!isAvailable(context)) return false
        // ready is set only after a successful request and is never reset here, so later calls
        // skip the request.
        if (ready) return true
        // The volatile port is read once so the URL uses a single consistent value.
        val proxyPort = port
        // start is taken before the token fetch, so the logged durations include it. Integer
        // division truncates, so 1_999_999 ns logs as 1 ms.
        val start = System.nanoTime()
        return try {
            // runBlocking holds the calling thread until the token arrives.
            val firebaseToken = runBlocking {
                PrivateModeClient.getFirebaseIdToken()
            } ?: return false

            val req = Request.Builder()
                .url("http://127.0.0.1:$proxyPort/readyz")
                .header("Authorization", "Bearer $firebaseToken")
                .get()
                .build()

            httpClient.newCall(req).execute().use { r ->
                val ms = (System.nanoTime() - start) / 1_000_000
                Logger2.info(
                    "handshake prefetch: HTTP %d in %d ms",
                    r.code, ms,
                )
                if (r.isSuccessful) ready = true
                r.isSuccessful
            }
        } catch (e: Exception) {
            val ms = (System.nanoTime() - start) / 1_000_000
            Logger2.warn("handshake prefetch failed after %d ms: %s", ms, e.javaClass.simpleName)
            false
        }
    }

    /** The native proxy is currently never reported as available. */
    @Synchronized
    fun isAvailable(context: Context): Boolean {
        return false
    }

    // ===== Chat completions =====

    /**
     * Blocking call: POST `/v1/chat/completions` and return the assistant
     * message content. Throws on any error.
     *
     * @param reasoningEffort optional OpenAI-compatible `reasoning_effort`
     *   (e.g. `"low"`). When non-null it is sent as a top-level request field;
     *   null omits it.
     */
    @JvmOverloads
    fun chatCompletion(systemPrompt: String?, userMessage: String, maxTokens: Int, reasoningEffort: String? = null): String {
        // The port is read once so the check and the URL agree.
        val proxyPort = port
        require(proxyPort > 0) { "native proxy not started" }
        // Enforce the app-wide PrivateMode daily limit. Fail fast before any network work.
        if (DailyLimit.isLimitReached()) {
            throw DailyLimit.limitException()
        }

        val firebaseToken = runBlocking {
            PrivateModeClient.getFirebaseIdToken()
        } ?: throw RuntimeException("Firebase ID token is null")

        // Build messages array.
        val messages = JSONArray()
        // Only null omits the system message. An empty string is still sent.
        if (systemPrompt != null) {
            messages.put(JSONObject().put("role", "system").put("content", systemPrompt))
        }
        messages.put(JSONObject().put("role", "user").put("content", userMessage))

        val body = JSONObject()
            .put("model", CHAT_MODEL)
            .put("messages", messages)
            .put("max_completion_tokens", maxTokens)
        // Only sent when the caller provides it.
        if (reasoningEffort != null) body.put("reasoning_effort", reasoningEffort)

        val req = Request.Builder()
            .url("http://127.0.0.1:$proxyPort/v1/chat/completions")
            .header("Authorization", "Bearer $firebaseToken")
            .header("Content-Type", "application/json")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        httpClient.newCall(req).execute().use { r ->
            val raw = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                if (DailyLimit.isLimitResponse(r.code, raw)) {
                    Logger2.warn("native chat: daily limit reached")
                    // This throws the same exception as the pre-check, so callers see one kind of
                    // limit failure.
                    throw DailyLimit.limitException()
                }
                // The body is capped at 300 characters to keep the message bounded.
                throw RuntimeException("native chat HTTP ${r.code}: ${raw.take(300)}")
            }
            ready = true
            // Use is recorded before parsing, so a reply that extractContent rejects still counts
            // against the limit.
            DailyLimit.recordUse()
            return extractContent(raw)
        }
    }

    /**
     * Blocking call: POST `/v1/audio/transcriptions` (multipart/form-data) and
     * return the transcribed text. Throws on any error (non-2xx, exception).
     *
     * @param model Model id to request. Defaults to [DEFAULT_TRANSCRIBE_MODEL].
     * @param timeoutMs Per-call timeout override in ms. `0` (default) uses the
     *   shared [sttHttpClient] as-is; a positive value derives a one-off client
     *   with that timeout only for this call.
     */
    fun transcribe(
        audioBytes: ByteArray,
        fileExtension: String,
        model: String = DEFAULT_TRANSCRIBE_MODEL,
        timeoutMs: Long = 0,
    ): String {
        val proxyPort = port
        require(proxyPort > 0) { "native proxy not started" }

        val firebaseToken = runBlocking {
            PrivateModeClient.getFirebaseIdToken()
        } ?: throw RuntimeException("Firebase ID token is null")

        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                "audio.$fileExtension",
                audioBytes.toRequestBody("application/octet-stream".toMediaType()),
            )
            .addFormDataPart("model", model)
            .addFormDataPart("response_format", "json")
            .build()

        val req = Request.Builder()
            .url("http://127.0.0.1:$proxyPort/v1/audio/transcriptions")
            .header("Authorization", "Bearer $firebaseToken")
            .post(multipart)
            .build()

        // Zero or a negative value keeps the shared client.
        val client = if (timeoutMs > 0) {
            sttHttpClient.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
        } else {
            sttHttpClient
        }
        client.newCall(req).execute().use { r ->
            val raw = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                throw RuntimeException("native transcription HTTP ${r.code}: ${raw.take(300)}")
            }
            // Transcription neither checks nor records the daily limit.
            ready = true
            return extractText(raw)
        }
    }

    /**
     * Joins the non-empty content of every choice with newlines: choices "a" and "b" give "a\nb".
     * An empty choices array gives "". A missing choices key throws.
     */
    private fun extractContent(json: String): String {
        val root = JSONObject(json)
        val choices = root.optJSONArray("choices")
            ?: throw RuntimeException("no choices in response")
        val sb = StringBuilder()
        for (i in 0 until choices.length()) {
            val message = choices.getJSONObject(i).optJSONObject("message") ?: continue
            // optString on a JSON null returns the text "null", so explicit nulls are skipped
            // first.
            if (message.isNull("content")) continue
            val content = message.optString("content", "")
            if (content.isNotEmpty()) {
                if (sb.isNotEmpty()) sb.append("\n")
                sb.append(content)
            }
        }
        return sb.toString()
    }

    /**
     * Extract the `text` field from the STT JSON response body. If the body
     * isn't valid JSON, fall back to the raw body with surrounding quotes removed.
     */
    private fun extractText(json: String): String {
        return try {
            // Valid JSON without a text key gives "".
            JSONObject(json).optString("text", "")
        } catch (_: Exception) {
            // trim removes every leading and trailing quote, so a non-JSON body of ""hi"" becomes
            // hi.
            json.trim('"')
        }
    }

    /** Currently a no-op. */
    fun warmup(context: Context) {
    }

    // ===== JNA result structure =====

    @Structure.FieldOrder("r0", "r1")
    open class StartResult : Structure() {
        // JNA requires public fields.
        @JvmField var r0: Long = 0L
        /**
         * FieldOrder must match the member order of the native struct.
         */
        @JvmField var r1: Pointer? = null

        /**
         * ByValue lets the native function return the struct by value instead of by pointer.
         */
        class ByValue : StartResult(), Structure.ByValue
    }

    interface Lib : Library {
        fun PrivatemodeStartProxyEx(host: String, firebaseToken: String): StartResult.ByValue
    }
}
