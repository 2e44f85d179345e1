/*
 * Parses the whole reply into one RecognitionAlternative per entry of its "results" array. Text
 * that is not a JSON object, or that lacks "results", is printed as a JSONException and leaves
 * results empty.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import com.dalratia.app.pipeline.speech.RecognitionResult
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class RecognitionResponse(resultsString: String) {
    @JvmField
    val results: MutableList<RecognitionResult> = mutableListOf()

    init {
        try {
            val resultsData = JSONObject(JSONTokener(resultsString))
            val serverResults = resultsData.getJSONArray("results")
            for (i in 0 until serverResults.length()) {
                val result = serverResults.getJSONObject(i)
                results.add(RecognitionAlternative(result))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
