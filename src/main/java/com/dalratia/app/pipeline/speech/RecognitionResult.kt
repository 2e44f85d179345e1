package com.dalratia.app.pipeline.speech

/**
 * One recognised segment: its text, confidence, words, and where it lies in the audio ([start] and [end] in
 * seconds). The engines write the times under their own names, which all stand for [start] and [end].
 */
open class RecognitionResult {
    var text: String? = null
    var confidence: Double = 0.0
    var words: MutableList<RecognizedWord>? = null
    var start: Double = 0.0
    var end: Double = 0.0

    var startTime: Double
        get() = start
        set(value) { start = value }
    var endTime: Double
        get() = end
        set(value) { end = value }
    var startSeconds: Double
        get() = start
        set(value) { start = value }
    var endSeconds: Double
        get() = end
        set(value) { end = value }
    var startSec: Double
        get() = start
        set(value) { start = value }

    /** Length of the segment; setting it places [end] that far after [start]. */
    var durationSeconds: Double
        get() = end - start
        set(value) { end = start + value }
    var durationMs: Long
        get() = ((end - start) * 1000).toLong()
        set(value) { end = start + value / 1000.0 }
}
