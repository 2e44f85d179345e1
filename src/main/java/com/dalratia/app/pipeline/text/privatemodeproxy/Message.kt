package com.dalratia.app.pipeline.text.privatemodeproxy

data class Message(
    val role: String,
    val content: String
) {
    /**
     * Prints as "Message" and includes the full content.
     */
    override fun toString(): String = "Message(role=$role, content=$content)"
}
