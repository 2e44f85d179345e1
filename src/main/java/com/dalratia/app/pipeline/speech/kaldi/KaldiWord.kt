/*
 * Copies the "word", "conf", "start" and "end" fields of one JSON word entry into a recognized
 * word.
 */
package com.dalratia.app.pipeline.speech.kaldi

import com.dalratia.app.pipeline.speech.RecognizedWord
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a single word in a Kaldi result.
 */
class KaldiWord(
    json: JSONObject
) : RecognizedWord() {
    init {
        // Fields are read in order, so a missing key keeps the values already read and leaves the
        // rest untouched; the error is only printed.
        try {
            this.word = json.getString("word")
            this.confidence = json.getDouble("conf")
            this.start = json.getDouble("start")
            this.end = json.getDouble("end")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
