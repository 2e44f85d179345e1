package com.dalratia.app.pipeline.text.privatemodeproxy

/**
 * A single choice in the chat completion response.
 *
 * @property message The response message containing the generated text
 */
data class Choice(
    val message: Message
)
