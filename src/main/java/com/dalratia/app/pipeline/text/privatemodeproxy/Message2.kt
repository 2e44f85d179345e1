package com.dalratia.app.pipeline.text.privatemodeproxy

data class Message2(
    val role: String,
    val content: String
) {
    /**
     * Prints as "Message", not "Message2", and includes the full content.
     */
    override fun toString(): String = "Message(role=$role, content=$content)"
}
