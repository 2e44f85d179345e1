package com.dalratia.app.pipeline.text.privatemodeproxy

/**
 * Response from the Privatemode API chat completions endpoint.
 *
 * This data class represents the response body from the Privatemode API's chat completions endpoint.
 * It follows the OpenAI API format.
 *
 * @property id The unique identifier for the completion
 * @property choices The response choices as a raw string
 * @property usage Token usage statistics for the request
 */
data class ChatResponse(
    val id: String,
    val choices: String,
    val usage: Usage
)
