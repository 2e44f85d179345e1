package com.dalratia.app.pipeline.text.live

/**
 * One line handed to the translator: its seq, the speech recognizer's
 * language guess and the recognized text.
 * One line to translate, with its seq number and lang.
 */
data class TrLine(
    val seq: Int,
    val lang: String,
    val text: String,
)
