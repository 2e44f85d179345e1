package com.dalratia.app.pipeline.speech

/** One recognised word with its times in seconds; the engines name the fields in two ways. */
open class RecognizedWord {
    var word: String? = null
    var start: Double = 0.0
    var end: Double = 0.0
    var confidence: Double = 0.0

    var text: String?
        get() = word
        set(value) { word = value }
    var startTime: Double
        get() = start
        set(value) { start = value }
    var endTime: Double
        get() = end
        set(value) { end = value }
}
