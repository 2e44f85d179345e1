package com.dalratia.app.pipeline.text.privatemodeproxy

import com.google.gson.annotations.SerializedName

/**
 * OpenAI-compatible chat completions request body.
 *
 * This data class represents the request body for the Privatemode API's chat completions endpoint.
 * It follows the OpenAI API format.
 *
 * @property model The model identifier
 * @property messages List of conversation messages
 * @property temperature Optional temperature for response randomness
 * @property maxTokens Optional maximum number of tokens to generate - maps to JSON max_tokens
 * @property maxCompletionTokens Optional maximum number of completion tokens - maps to JSON max_completion_tokens
 * @property stream Optional flag to enable streaming responses
 * @property cacheSalt Optional cache salt for request caching
 */
data class ChatRequest(
    val model: String,
    val messages: List<Message>,
    val temperature: Float? = null,
    @SerializedName("max_tokens")
    val maxTokens: Int? = null,
    @SerializedName("max_completion_tokens")
    val maxCompletionTokens: Int? = null,
    val stream: Boolean = false,
    @SerializedName("cache_salt")
    val cacheSalt: String? = null
)
