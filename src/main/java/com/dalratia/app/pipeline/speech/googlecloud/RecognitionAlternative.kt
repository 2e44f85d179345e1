/*
 * Fills a RecognitionResult from one entry of the response's results array, using only the first
 * alternative. Its transcript and confidence are always read, and its word timings are read only
 * when the transcript is non-empty. Start and end times come from the first and last WordTiming. A
 * JSONException is printed and stops parsing where it happened, so fields already set keep their
 * values.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import com.dalratia.app.pipeline.speech.RecognitionResult
import org.json.JSONException
import org.json.JSONObject

/** Represents an individual speech recognition result alternative.  */
class RecognitionAlternative(result: JSONObject) : RecognitionResult() {
    init {
        // Set before the try, so words is an empty list rather than null when parsing fails.
        words = ArrayList()

        try {
            val alternatives = result.getJSONArray("alternatives")
            text = alternatives.getJSONObject(0).getString("transcript")
            confidence = alternatives.getJSONObject(0).getDouble("confidence")
            if (text.isNullOrEmpty() == false) {
                // A result without "words", like the second one in SAMPLE_JSON, throws here, which
                // leaves words empty and the times unset.
                val wordTimes = alternatives.getJSONObject(0).getJSONArray("words")
                if (wordTimes != null && wordTimes.length() > 0) {
                    for (i in 0 until wordTimes.length()) {
                        val wordTime = wordTimes.getJSONObject(i)
                        words!!.add(WordTiming(wordTime))
                    }
                    startTime = words!![0].startTime
                    endTime = words!![wordTimes.length() - 1].endTime
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
