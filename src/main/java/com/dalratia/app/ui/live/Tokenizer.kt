package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot
import com.dalratia.app.ui.live.MarkupModel.Parser

/**
 * Chooses the bright centre line of the live view: a fresh translation while it is being read,
 * else the board's focus text, else the newest translation. Also the text metrics of the lines.
 */
object Tokenizer {

    enum class Kind { FOCUS, TRANSLATION, FAILED }

    /** The centre line; [delay] is when to choose again (the time a fresh translation stays in front). */
    data class Result(val kind: Kind, val text: String, val delay: Long? = null)

    /** Line spacing, text size and the smallest size the line may shrink to, in sp. */
    data class Style(val spacingSp: Float, val textSizeSp: Float, val minTextSizeSp: Float)

    /** Text sizes of value lines, in sp. */
    class Metrics(private val base: Float, private val number: Float, private val word: Float) {
        fun baseSize(): Float = base

        /** Short numbers (codes, amounts) get the largest size, short words a larger one. */
        fun measure(text: String, isNumber: Boolean): Float = when {
            isNumber -> number
            text.length <= SHORT_VALUE_CHARS -> word
            else -> base
        }
    }

    /** How long a new translation stays the centre line before the focus comes back. */
    const val TRANSLATION_HOLD_MS = 6_000L
    private const val SHORT_VALUE_CHARS = 16
    private const val DELAY_PER_CHAR_MS = 12
    private const val MAX_DELAY_MS = 600

    private val DEFAULT_STYLE = Style(spacingSp = 6f, textSizeSp = 24f, minTextSizeSp = 16f)
    private val METRICS = Metrics(base = 24f, number = 40f, word = 30f)

    fun defaultStyle(): Style = DEFAULT_STYLE

    fun metrics(): Metrics = METRICS

    fun measure(text: String, isNumber: Boolean): Float = METRICS.measure(text, isNumber)

    /** Words the two texts share. */
    fun overlap(a: String, b: String): Int = Parser.tokenize(a).toSet().intersect(Parser.tokenize(b).toSet()).size

    /** Extra reveal delay (ms) when a line grows from [previousCount] to [nextCount] characters. */
    fun animationDelay(previousCount: Int, nextCount: Int): Int =
        ((nextCount - previousCount).coerceAtLeast(0) * DELAY_PER_CHAR_MS).coerceAtMost(MAX_DELAY_MS)

    /**
     * The centre line for [captions] and [focus]; [ageOf] gives how long ago (ms) a caption's
     * translation arrived, null when unknown.
     */
    fun tokenize(captions: List<LiveSnapshot.Caption>, focus: String?, ageOf: (Int) -> Long?): Result? {
        val translated = captions.lastOrNull { it.trState == LiveSnapshot.Caption.STATE_OK && !it.tr.isNullOrBlank() }
        if (translated != null) {
            val age = ageOf(translated.seq)
            if (age != null && age < TRANSLATION_HOLD_MS) {
                return Result(Kind.TRANSLATION, translated.tr!!.trim(), TRANSLATION_HOLD_MS - age)
            }
        }
        if (!focus.isNullOrBlank()) return Result(Kind.FOCUS, focus.trim())
        val newest = captions.lastOrNull()
        if (newest != null && newest.trState == LiveSnapshot.Caption.STATE_FAILED) return Result(Kind.FAILED, newest.text)
        return translated?.let { Result(Kind.TRANSLATION, it.tr!!.trim()) }
    }
}
