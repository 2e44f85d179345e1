/*
 * Runs a Vosk model over a whole audio file in one blocking pass. It collects every non-empty
 * recognized segment as a KaldiResult, then adds the final flush. The caller in
 * SpeechRecognizerKaldiBase runs it on Dispatchers.IO.
 */
package com.dalratia.app.pipeline.speech.kaldi

import org.vosk.Recognizer
import logging.Logger2
import com.dalratia.app.pipeline.speech.RecognitionResult
import org.vosk.Model
import java.io.FileInputStream
import java.io.IOException

object KaldiFileProcessor {
    @JvmStatic
    fun processFile(model: Model?, filename: String): List<RecognitionResult>? {
        val results: MutableList<RecognitionResult> = ArrayList<RecognitionResult>()

        // A missing model or a failed recognizer yields an empty list. A short header or a read
        // error yields null.
        if (model == null) {
            Logger2.error("Model is null, cannot process file")
            return results
        }

        val recognizer: Recognizer

        try {
            recognizer = Recognizer(model, 16000.0f) // 16kHz sample rate
        } catch (e: Exception) {
            Logger2.error("Failed to create recognizer for file processing", e)
            return results
        }

        try {
            FileInputStream(filename).use { ais ->
            if (ais.skip(44) != 44L) { // Skip the 44-byte header
                recognizer.close()
                return null
            }
            val b = ByteArray(4096)
            var nbytes: Int
            while ((ais.read(b).also { nbytes = it }) >= 0) {
                // acceptWaveForm returns true when Vosk completes an utterance, and only then is
                // that segment's result read.
                if (recognizer.acceptWaveForm(b, nbytes)) {
                    val kaldiResult = KaldiResult(recognizer.result!!)
                    if (!kaldiResult.text.isNullOrEmpty()) {
                        results.add(kaldiResult)
                    }
                }
            }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            recognizer.close()
            return null
        }
        val finalResult = recognizer.finalResult
        recognizer.close()
        Logger2.debug("FinalResult")
        val k = KaldiResult(finalResult!!)
        if (!k.text.isNullOrEmpty()) {
            results.add(k)
        }
        return results
    }
}
