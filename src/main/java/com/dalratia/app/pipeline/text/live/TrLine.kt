package com.dalratia.app.pipeline.text.live

/**
 * One line handed to the translator: its seq, the speech recognizer's
 * language guess and the recognized text.
 */
data class TrLine(
    val seq: Int,
    val lang: String,
    val text: String,
)
