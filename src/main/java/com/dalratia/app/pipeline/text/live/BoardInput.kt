package com.dalratia.app.pipeline.text.live

import java.time.ZoneId

/**
 * One board request; earlier defaults to no entries, and html defaults to plain text.
 */
data class BoardInput(
    val userPrompt: String,
    val callStartMs: Long,
    val zone: ZoneId,
    val target: String,
    val transcriptSoFar: String,
    val focus: String?,
    val earlier: List<String> = emptyList(),
    val newPart: String,
    val chunked: Boolean,
    /** True for HTML output, false for plain text. */
    val html: Boolean = false,
)
