/*
 * Sends chat completions and image requests to proxy endpoints. Two lazily built clients serve
 * ordinary chat and image generation, while a separately cached live client, with a fixed timeout
 * and no SDK retries, serves the schema-constrained, low-effort and warm-up completions and is
 * rebuilt on age, a missing token, or a 401 or server error. Every chat path checks ProxyGate
 * before sending and records a success afterwards, and turns a 429 carrying `x-should-retry:
 * false` into the gate's blocked error. Image generation tries the FLUX endpoint first, then the
 * OpenAI image API, and yields a base64 string, a URL or null.
 */
package com.dalratia.app.pipeline.text.openai

import gate.ProxyGate
import logging.Logger2
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.openai.client.OpenAIClient
import com.openai.client.okhttp.OpenAIOkHttpClient
import com.openai.core.JsonValue
import com.openai.core.jsonMapper
import com.openai.core.RequestOptions
import com.openai.core.http.Headers
import com.openai.errors.InternalServerException
import com.openai.errors.RateLimitException
import com.openai.errors.UnauthorizedException
import com.openai.models.ChatModel
import com.openai.models.ReasoningEffort
import com.openai.models.ResponseFormatJsonSchema
import com.openai.models.chat.completions.ChatCompletion
import com.openai.models.chat.completions.ChatCompletionCreateParams
import com.openai.models.images.ImageGenerateParams
import com.openai.models.images.ImageModel
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class OpenAIManager() {

    /**
     * Guards cachedLiveClient and liveClientCreatedAt, which are only read and written inside the
     * synchronized block in liveClient.
     */
    private val clientLock: Any = Any()
    private var cachedLiveClient: OpenAIClient? = null
    /**
     * Zero marks "rebuild on next use": it is the initial value and is also stored when a build
     * had no token.
     */
    private var liveClientCreatedAt: Long = 0L

    private suspend fun readClientToken(): String? {
        return null
    }

    private suspend fun readLiveToken(): String? {
        return null
    }

    companion object {
        const val TAG = "OpenAIManager"

        const val MODEL_ID = "gpt-5.2"
        const val PROXY_URL = "https://functions.example/openai_proxy"
        const val IMAGE_PROXY_URL = "https://functions.example/generate_image_v2"
        const val FLUX_URL = "https://functions.example/generate_image_flux"
        const val CHAT_MODEL: String = "gpt-5.2"
        /** Hard cap per live LLM request. */
        const val CLIENT_TIMEOUT_MILLIS: Long = 12_000L
        /** A cached live client is rebuilt after this long, so a renewed ID token is picked up. */
        const val CLIENT_TTL_MILLIS: Long = 50L * 60_000L
        /** Lane tag of warm-up requests in the metric log. */
        const val WARM_LANE: String = "warm"
        /** Output token cap of a warm-up request. */
        const val WARM_MAX_TOKENS: Long = 16L
    }

    /**
     * The token is read once, on first access, and the client is then kept for the life of this
     * object, so a later token is not picked up here, unlike the live client; runBlocking blocks
     * the first caller until the read ends.
     */
    val openAI: OpenAIClient by lazy {
        val token = runBlocking { readClientToken() }

        OpenAIOkHttpClient.builder()
            .apiKey(token ?: "no-token")
            .baseUrl("$PROXY_URL/")
            .build()
    }

    /**
     * Built the same way as openAI but pointed at the image proxy, so chat and image traffic never
     * share a client.
     */
    val openAIForImages: OpenAIClient by lazy {
        val token = runBlocking { readClientToken() }

        OpenAIOkHttpClient.builder()
            .apiKey(token ?: "no-token")
            .baseUrl("$IMAGE_PROXY_URL/")
            .build()
    }

    fun generateImage(prompt: String): String? {
        return generateImageWithFallback(prompt)
    }

    /**
     * Any exception from the FLUX path triggers the fallback, including a missing token, a non-2xx
     * status, unparsable JSON or a missing b64_json. generateImageOpenAi catches its own errors,
     * so this method returns null rather than throwing.
     */
    fun generateImageWithFallback(prompt: String): String? {
        return try {
            generateImageFlux(prompt)
        } catch (e: Exception) {
            Logger2.warn("FLUX image generation failed, falling back to OpenAI: ${e.message}")
            generateImageOpenAi(prompt)
        }
    }

    fun generateImageFlux(prompt: String): String? {
        Logger2.debug("Generating FLUX image for prompt: ${prompt.take(100)}...")

        // Throwing here, rather than returning null, is what sends the request to the OpenAI
        // fallback.
        val clientToken = runBlocking { readClientToken() }
            ?: throw RuntimeException("No Firebase token")

        // Gson encodes the prompt as a quoted, escaped JSON string, so a prompt like He said "hi"
        // is embedded as "He said \"hi\"" and cannot break the payload.
        val payload = """{"prompt":${Gson().toJson(prompt)},"width":1024,"height":1024,"model":"flux-2-klein-9b"}"""
        val request = Request.Builder()
            .url("$FLUX_URL")
            .header("Authorization", "Bearer $clientToken")
            .header("Content-Type", "application/json")
            .post(payload.toRequestBody("application/json".toMediaType()))
            .build()

        // A new OkHttp client is built on every call, with a 120 second read timeout to allow slow
        // image generation.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()

        // use closes the response on every path, including the throws below.
        return httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Only the first 200 characters of the error body go into the exception message.
                val errorBody = response.body?.string()?.take(200)
                throw RuntimeException("FLUX proxy returned ${response.code}: $errorBody")
            }

            val responseBody = response.body!!.string()
            // asJsonObject throws if the body is not a JSON object, and that exception also
            // triggers the fallback.
            val json = JsonParser.parseString(responseBody).asJsonObject
            val b64 = json.get("b64_json")?.asString

            // An empty string counts as missing, so callers never receive an empty image.
            if (b64.isNullOrEmpty()) {
                throw RuntimeException("FLUX response missing b64_json")
            }

            Logger2.debug("FLUX image generated successfully (base64, ${b64.length} chars)")
            b64
        }
    }

    fun generateImageOpenAi(prompt: String): String? {
        return try {
            Logger2.debug("Generating OpenAI image for prompt: ${prompt.take(100)}...")
            val params = ImageGenerateParams.builder()
                .model(ImageModel.of("gpt-image-2.6-flare"))
                .prompt(prompt)
                .size(ImageGenerateParams.Size._1024X1024)
                .quality(ImageGenerateParams.Quality.LOW)
                .n(1)
                .build()

            val response = openAIForImages.images().generate(params)
            val data = response.data().orElse(null)

            // One image is requested with n(1), and the last entry of the data list is taken.
            val imageData = data?.lastOrNull()
            if (imageData != null) {
                val b64 = imageData.b64Json().orElse(null)
                val url = imageData.url().orElse(null)

                // Base64 is preferred over a URL, so the caller gets either form and must tell
                // them apart.
                if (b64 != null) {
                    Logger2.debug("Image generated successfully (base64)")
                    b64
                } else if (url != null) {
                    Logger2.debug("Image generated successfully (url)")
                    url
                } else {
                    Logger2.error("Image data present but no b64_json or url")
                    null
                }
            } else {
                Logger2.error("No image data in response")
                null
            }
        } catch (e: Exception) {
            Logger2.error("Failed to generate image: ${e.message}", e)
            null
        }
    }

    /**
     * Runs one OpenAI call behind the [ProxyGate]: fails fast while the gate is blocked, records a success,
     * and blocks the gate when a 429 response carries `x-should-retry: false`. Any other error is rethrown as is.
     *
     * @param block the OpenAI call.
     * @return the value returned by [block].
     */
    private fun <T> guarded(block: () -> T): T {
        // While the gate is blocked, no request is sent at all.
        if (ProxyGate.isBlocked()) {
            throw ProxyGate.blockedError()
        }

        return try {
            // A success is recorded only when the block returns without throwing.
            block().also { ProxyGate.recordSuccess() }
        } catch (e: RateLimitException) {
            val headers: Headers = e.headers()
            // A 429 with "x-should-retry: false" means the daily cap is spent.
            val dailyLimitReached = headers.names().any { name ->
                name.equals("x-should-retry", ignoreCase = true) &&
                    headers.values(name).any { value -> value.trim().equals("false", ignoreCase = true) }
            }
            if (dailyLimitReached) {
                Logger2.warn("openai_proxy: daily limit reached")
                throw ProxyGate.blockedError(e)
            }

            // Other rate limits reach the caller unchanged and leave the gate state alone.
            throw e
        }
    }

    /**
     * Returns the content of the last choice, or null when there are no choices or the message has
     * no content. Errors from the gate or the API propagate.
     */
    fun chat(systemPrompt: String, userMessage: String): String? {
        val params = ChatCompletionCreateParams.builder()
            .model(ChatModel.of(CHAT_MODEL))
            .addSystemMessage(systemPrompt)
            .addUserMessage(userMessage)
            .temperature(0.2)
            .build()
        val completion = guarded {
            openAI.chat().completions().create(params)
        }
        return completion.choices().lastOrNull()?.message()?.content()?.orElse(null)
    }

    fun chatWithInput(systemPrompt: String, prompt: String, input: String): String {
        val params = ChatCompletionCreateParams.builder()
            .model(ChatModel.of(CHAT_MODEL))
            .addSystemMessage(systemPrompt)
            .addUserMessage("$prompt\n\n$input")
            .temperature(0.2)
            .build()
        val completion = guarded {
            openAI.chat().completions().create(params)
        }
        // When the response has no content, the unchanged input is returned, so callers always get
        // a string; exceptions still propagate.
        return completion.choices().lastOrNull()?.message()?.content()?.orElse(null) ?: input
    }

    fun chatWithInputFallback(systemPrompt: String, prompt: String, input: String): String {
        // Delegates unchanged, so it behaves exactly like chatWithInput, including on errors.
        return chatWithInput(systemPrompt, prompt, input)
    }

    /**
     * Returns the cached live client, building a new one when [forceRefresh] is true, no client exists yet,
     * the last build had no token, or [CLIENT_TTL_MILLIS] has elapsed. Retries are disabled and the timeout is fixed.
     */
    private fun liveClient(forceRefresh: Boolean): OpenAIClient {
        synchronized(clientLock) {
            val now = System.currentTimeMillis()
            val existing = cachedLiveClient
            // Example: with CLIENT_TTL_MILLIS of 3,000,000 ms, a client built with a token at t=0
            // is reused at 2,940,000 ms and rebuilt at 3,000,000 ms, since the comparison is
            // strict.
            if (!forceRefresh && existing != null && liveClientCreatedAt > 0L &&
                now - liveClientCreatedAt < CLIENT_TTL_MILLIS
            ) {
                return existing
            }

            // The token read runs inside the lock, so concurrent callers wait for it instead of
            // building duplicate clients.
            val token = runBlocking { readLiveToken() }
            val built = OpenAIOkHttpClient.builder()
                .apiKey(token ?: "no-token")
                .baseUrl("$PROXY_URL/")
                .maxRetries(0)
                .timeout(Duration.ofMillis(CLIENT_TIMEOUT_MILLIS))
                .build()
            cachedLiveClient = built
            // With no token, the timestamp stays zero, so the next call builds again instead of
            // keeping a tokenless client for the full TTL.
            liveClientCreatedAt = if (token != null) now else 0L
            return built
        }
    }

    /**
     * Sends one chat completion through the live client behind the [ProxyGate], retrying once with a rebuilt
     * client on a 401 or a server error, and logs token usage and latency tagged with [lane].
     */
    private fun createChatCompletion(
        lane: String,
        params: ChatCompletionCreateParams,
        requestOptions: RequestOptions
    ): ChatCompletion {
        // The clock starts before the gate check, so the logged latency includes any retry.
        val startNanos = System.nanoTime()
        if (ProxyGate.isBlocked()) {
            throw ProxyGate.blockedError()
        }

        // The outer catch sees a RateLimitException from either the first attempt or the retry.
        val completion = try {
            try {
                liveClient(false).chat().completions().create(params, requestOptions)
            } catch (e: UnauthorizedException) {
                Logger2.warn("[LiveLlm] lane=%s HTTP 401, renewing the ID token and retrying once", lane)
                // Rebuilds the client with a fresh token and tries once more; a second 401
                // propagates to the caller.
                liveClient(true).chat().completions().create(params, requestOptions)
            } catch (e: InternalServerException) {
                Logger2.warn(
                    "[LiveLlm] lane=%s HTTP %d, renewing the ID token and retrying once",
                    lane,
                    e.statusCode()
                )
                // Server errors get the same single rebuild-and-retry; any failure of the retry
                // propagates, except a 429, which goes to the outer handler.
                liveClient(true).chat().completions().create(params, requestOptions)
            }.also { ProxyGate.recordSuccess() }
        } catch (e: RateLimitException) {
            val headers: Headers = e.headers()
            // A 429 with "x-should-retry: false" means the daily cap is spent.
            val dailyLimitReached = headers.names().any { name ->
                name.equals("x-should-retry", ignoreCase = true) &&
                    headers.values(name).any { value -> value.trim().equals("false", ignoreCase = true) }
            }
            if (dailyLimitReached) {
                Logger2.warn("openai_proxy: daily limit reached")
                throw ProxyGate.blockedError(e)
            }

            throw e
        }

        // Integer division truncates, so 1,530,900,000 ns logs as 1530 ms.
        val elapsedMillis = (System.nanoTime() - startNanos) / 1_000_000
        // When the response carries no usage, the token counts below are logged as 0.
        val usage = completion.usage().orElse(null)
        Logger2.info(
            "[LiveMetric] llm lane=%s model=%s prompt=%d cached=%d completion=%d ms=%d",
            lane,
            completion.model(),
            usage?.promptTokens() ?: 0L,
            usage?.promptTokensDetails()?.orElse(null)?.cachedTokens()?.orElse(null) ?: 0L,
            usage?.completionTokens() ?: 0L,
            elapsedMillis
        )
        return completion
    }

    /**
     * Converts a JSON schema string into this client's schema type, copying every top-level field
     * unchanged as an additional property.
     */
    private fun buildResponseSchema(schemaJson: String): ResponseFormatJsonSchema.JsonSchema.Schema {
        val schemaBuilder = ResponseFormatJsonSchema.JsonSchema.Schema.builder()
        // Only top-level fields are walked; each nested value is copied whole. Invalid schema JSON
        // makes readTree throw before any request is sent.
        val fields = jsonMapper().readTree(schemaJson).fields()
        while (fields.hasNext()) {
            val entry = fields.next()
            schemaBuilder.putAdditionalProperty(entry.key, JsonValue.fromJsonNode(entry.value))
        }

        return schemaBuilder.build()
    }

    /**
     * Runs one schema-constrained completion on the live client.
     *
     * @param user one user message, used as is.
     * @param lane the tag of the metric log, defaults to the schema name.
     * @param timeoutMillis the per-request timeout.
     * @return the output text, `null` if the response has no content.
     */
    fun completeWithSchema(
        system: String,
        user: String,
        schemaName: String,
        schema: String,
        maxCompletionTokens: Int,
        cacheKey: String,
        timeoutMillis: Long,
        lane: String = schemaName
    ): String? {
        // Strict schema mode with no reasoning effort; the output is expected to be JSON text
        // matching the schema, returned unparsed.
        val params = ChatCompletionCreateParams.builder()
            .model(ChatModel.of(CHAT_MODEL))
            .addSystemMessage(system)
            .addUserMessage(user)
            .reasoningEffort(ReasoningEffort.NONE)
            .responseFormat(
                ResponseFormatJsonSchema.builder()
                    .jsonSchema(
                        ResponseFormatJsonSchema.JsonSchema.builder()
                            .name(schemaName)
                            .schema(buildResponseSchema(schema))
                            .strict(true)
                            .build()
                    )
                    .build()
            )
            .maxCompletionTokens(maxCompletionTokens.toLong())
            .promptCacheKey(cacheKey)
            .build()
        val completion = createChatCompletion(
            lane,
            params,
            RequestOptions.builder().timeout(Duration.ofMillis(timeoutMillis)).build()
        )
        return completion.choices().lastOrNull()?.message()?.content()?.orElse(null)
    }

    /**
     * Runs one low-reasoning-effort completion without a response schema on the live client.
     *
     * @return the output text, `null` if the response has no content.
     */
    fun completeLowEffort(
        system: String,
        user: String,
        maxCompletionTokens: Int,
        cacheKey: String,
        timeoutMillis: Long,
        lane: String
    ): String? {
        // Same flow as completeWithSchema, but with low reasoning effort and free-form text
        // output.
        val params = ChatCompletionCreateParams.builder()
            .model(ChatModel.of(CHAT_MODEL))
            .addSystemMessage(system)
            .addUserMessage(user)
            .reasoningEffort(ReasoningEffort.LOW)
            .maxCompletionTokens(maxCompletionTokens.toLong())
            .promptCacheKey(cacheKey)
            .build()
        val completion = createChatCompletion(
            lane,
            params,
            RequestOptions.builder().timeout(Duration.ofMillis(timeoutMillis)).build()
        )
        return completion.choices().lastOrNull()?.message()?.content()?.orElse(null)
    }

    /**
     * Sends a minimal request through the live client so later calls start warm. Every failure is logged
     * and reported as `false`.
     */
    fun warmUp(): Boolean {
        return try {
            // A single user message with a 16-token cap keeps the warm-up request small; no cache
            // key is set.
            val params = ChatCompletionCreateParams.builder()
                .model(ChatModel.of(CHAT_MODEL))
                .addUserMessage("ok")
                .reasoningEffort(ReasoningEffort.NONE)
                .maxCompletionTokens(WARM_MAX_TOKENS)
                .build()
            // The completion itself is discarded; reaching the next line means the request
            // succeeded.
            createChatCompletion(
                WARM_LANE,
                params,
                RequestOptions.builder().timeout(Duration.ofMillis(CLIENT_TIMEOUT_MILLIS)).build()
            )
            true
        } catch (e: Exception) {
            Logger2.warn("[LiveLlm] warm-up failed: %s", e.javaClass.simpleName)
            false
        }
    }
}
