/*
 * Sends a recorded audio file to the Google Cloud Speech-to-Text synchronous recognize endpoint
 * and turns the reply into a RecognitionResponse. recognize reads the whole file and encodes it
 * with OpusEncoder. It maps the resulting MIME type to an API encoding name and posts the audio
 * through requestTranscript. It then removes lines holding an empty result and parses what
 * remains. Every call shares one OkHttpClient with 30-second connect, read and write timeouts, and
 * each request reads its primary language from LanguageTags at call time.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import audio.OpusEncoder
import com.dalratia.app.pipeline.LanguageTags
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Base64
import java.util.concurrent.TimeUnit
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal object GoogleCloudSttClient {
    /**
     * A single client serves every request, so its connection pool and threads are reused across
     * calls.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    @Throws(IOException::class)
    fun recognize(filename: String, accessToken: String): RecognitionResponse {
        val audioBytes = readAudioFile(filename)
        val encoded = OpusEncoder().encode(audioBytes)
        val contentType = encoded.mimeType
        Logger2.debug("Encoded " + audioBytes.size + " bytes to " + encoded.bytes.size + " bytes (" + contentType + ")")
        // Any MIME type other than the two listed falls back to LINEAR16; for example, "audio/wav"
        // gives "LINEAR16".
        val encoding = when (contentType) {
            "audio/webm" -> "WEBM_OPUS"
            "audio/ogg" -> "OGG_OPUS"
            else -> "LINEAR16"
        }
        // requestTranscript sends this as sampleRateHertz for OGG_OPUS and LINEAR16 and leaves it
        // out for WEBM_OPUS.
        val rate = 16000
        val responseBody = requestTranscript(encoded.bytes, encoding, rate, accessToken)
        // Drop lines that hold an empty result
        val response = if (responseBody != null) {
            // A line is removed only when it matches the compact text exactly; any difference in
            // spacing keeps it. A null body becomes "", which RecognitionResponse cannot parse, so
            // it ends up with no results.
            responseBody.split("\n")
                .filter { it != "{\"result\":[]}" }
                .joinToString("\n")
        } else ""
        Logger2.debug("Google Cloud response received")
        return RecognitionResponse(response)
    }

    @JvmStatic
    fun requestTranscript(audioBytes: ByteArray, encoding: String, rate: Int, accessToken: String): String? {
        // Any exception is logged and rethrown as an IOException. Non-success HTTP responses still
        // return their body.
        try {
            // The encoded audio goes inline as Base64 in audio.content, so the whole recording is
            // held in memory as part of the JSON body.
            httpClient.newCall(
                Request.Builder()
                    .url("https://speech.googleapis.com/v1/speech:recognize")
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer $accessToken")
                    .post(
                        JSONObject().apply {
                            put("audio", JSONObject().apply {
                                put("content", Base64.getEncoder().encodeToString(audioBytes))
                            })
                            put("config", JSONObject().apply {
                                put("encoding", encoding)
                                if (encoding != "WEBM_OPUS") {
                                    put("sampleRateHertz", rate)
                                }
                                put("maxAlternatives", 1)
                                put("model", "phone_call")
                                put("useEnhanced", true)

                                val primaryLang = LanguageTags.instance.languageTag
                                put("languageCode", primaryLang)

                                // At most three alternative languages
                                val alternateLangs = JSONArray()
                                // The list always ends with three codes, because en-US and ru-RU
                                // are added unless they match the primary language and the cap
                                // applies only to the later three. For example, "en-US" gives
                                // ru-RU, es-ES, fr-FR, while "de-DE" gives en-US, ru-RU, es-ES.
                                if (!primaryLang.startsWith("en")) alternateLangs.put("en-US")
                                if (!primaryLang.startsWith("ru")) alternateLangs.put("ru-RU")
                                if (!primaryLang.startsWith("es") && alternateLangs.length() < 3) alternateLangs.put("es-ES")
                                if (!primaryLang.startsWith("fr") && alternateLangs.length() < 3) alternateLangs.put("fr-FR")
                                if (!primaryLang.startsWith("de") && alternateLangs.length() < 3) alternateLangs.put("de-DE")
                                if (alternateLangs.length() > 0) {
                                    put("alternativeLanguageCodes", alternateLangs)
                                }

                                put("enableWordTimeOffsets", true)
                            })
                        }.toString().toRequestBody(jsonMediaType)
                    )
                    .build()
            ).execute().use {
                // An error reply's JSON body is returned like any other. It normally lacks
                // "results", so RecognitionResponse then yields an empty list.
                if (it.body != null) {
                    return it.body!!.string()
                }
            }
            return null

        } catch (e: Exception) {
            Logger2.warn(e, "Google Cloud STT request failed")
            throw if (e is IOException) e else IOException("Google Cloud STT request failed", e)
        }
    }

    @Throws(IOException::class)
    fun readAudioFile(filename: String): ByteArray {
        val file = File(filename)
        if (!file.exists()) {
            throw IOException("Couldn't find audio file: $filename")
        }
        val randomAccessFile = RandomAccessFile(file, "r")
        return try {
            // The buffer is sized from the file length, and readFully throws EOFException if fewer
            // bytes can be read than that.
            ByteArray(randomAccessFile.length().toInt()).also { buffer ->
                randomAccessFile.readFully(buffer)
            }
        } finally {
            // Closing in finally releases the file handle even when the read throws.
            randomAccessFile.close()
        }
    }

    /**
     * Shows the shape that RecognitionResponse and RecognitionAlternative read. Each result holds
     * alternatives, and the first alternative gives transcript, confidence and optional words with
     * times ending in "s".
     */
    @JvmField
    val SAMPLE_JSON = """    "results": [
      {
        "alternatives": [
          {
            "transcript": "okay so what am I doing here...(etc)...",
            "confidence": 0.96596134,
            "words": [
              { "startTime": "1.400s", "endTime": "1.800s", "word": "okay" },
              { "startTime": "1.800s", "endTime": "2.300s", "word": "so" },
              { "startTime": "2.300s", "endTime": "2.400s", "word": "what" },
              { "startTime": "2.400s", "endTime": "2.600s", "word": "am" },
              { "startTime": "2.600s", "endTime": "2.600s", "word": "I" },
              { "startTime": "2.600s", "endTime": "2.700s", "word": "doing" },
              { "startTime": "2.700s", "endTime": "3s", "word": "here" },
              { "startTime": "3s", "endTime": "3.300s", "word": "why" },
              { "startTime": "3.300s", "endTime": "3.400s", "word": "am" },
              { "startTime": "3.400s", "endTime": "3.500s", "word": "I" },
              { "startTime": "3.500s", "endTime": "3.500s", "word": "here" }
            ]
          }
        ]
      },
      {
        "alternatives": [
          {
            "transcript": "so so what am I doing here...(etc)...",
            "confidence": 0.9642093
          }
        ]
      }
    ]
}"""
}
