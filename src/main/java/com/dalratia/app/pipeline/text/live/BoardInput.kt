package com.dalratia.app.pipeline.text.live

import java.time.ZoneId

/**
 * Everything one task-prompt write sees.
 *
 * @property userPrompt what the focus should show, as the user typed it.
 * @property callStartMs the call's start as epoch milliseconds, to tell the model the time of day.
 * @property zone the time zone of the user's phone.
 * @property target the code of the language the board is written in.
 * @property transcriptSoFar the transcript already reflected in the focus.
 * @property focus the current focus text, or null before the first one.
 * @property earlier the earlier focus texts, oldest first.
 * @property newPart the transcript part not yet reflected in the focus.
 * @property chunked whether the update was split into more than one speech chunk.
 * @property html whether the board renders HTML focuses.
 *
 * earlier defaults to no entries, and html defaults to plain text.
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
    val html: Boolean = false,
)
