/*
 * Reads one word entry into a RecognizedWord, converting its start and end strings from seconds to
 * Doubles and setting confidence to 1.0.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import com.dalratia.app.pipeline.speech.RecognizedWord
import org.json.JSONException
import org.json.JSONObject

class WordTiming(json: JSONObject) : RecognizedWord() {
    init {
        try {
            // A missing key skips the assignments after it, so a missing startTime also leaves
            // endTime and text unset here.
            startTime = parseSeconds(json.getString("startTime"))
            endTime = parseSeconds(json.getString("endTime"))
            text = json.getString("word")
            // Set to a fixed 1.0 because the word entries, as in SAMPLE_JSON, carry no confidence
            // of their own.
            confidence = 1.0
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Strips the trailing "s" unit, e.g. "1.400s" -> 1.4
    fun parseSeconds(value: String?): Double {
        return if (value != null) {
            value.substring(0, value.length - 1).toDouble()
        } else {
            0.0
        }
    }
}
