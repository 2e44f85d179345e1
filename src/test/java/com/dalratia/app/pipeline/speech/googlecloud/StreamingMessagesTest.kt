/*
 * Builds the live-caption start request and a sample response, serialises and parses them, and
 * checks the fields that matter to the app. It also checks one field at the byte level against its
 * wire tag. The parsed results then go through GoogleStreamingRecognizer.buildTranscript, which
 * splits them into final segments and one interim text with its language.
 */
package com.dalratia.app.pipeline.speech.googlecloud

import com.dalratia.app.pipeline.speech.googlecloud.streaming.RecognitionConfig
import com.dalratia.app.pipeline.speech.googlecloud.streaming.SpeechRecognitionAlternative
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognitionConfig
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognitionResult
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognizeRequest
import com.dalratia.app.pipeline.speech.googlecloud.streaming.StreamingRecognizeResponse
import com.google.protobuf.Duration
import org.junit.Assert.assertEquals
import org.junit.Test

/** The live-caption stream's messages on the wire (Google's cloud_speech v1 field numbers) and their parsing. */
class StreamingMessagesTest {

    @Test
    fun startRequestAndResponsesSurviveTheWire() {
        val config = RecognitionConfig.newBuilder()
            .setEncoding(RecognitionConfig.Encoding.LINEAR16)
            .setSampleRateHertz(16_000)
            .setLanguageCode("en-US")
            .addAllAlternativeLanguageCodes(listOf("ru-RU"))
            .setAudioChannelCount(1)
            .build()
        val request = StreamingRecognizeRequest.newBuilder()
            .setStreamingConfig(StreamingRecognitionConfig.newBuilder().setConfig(config).setInterimResults(true))
            .build()
        // audio_channel_count is field 7, a varint: tag byte 0x38
        val configBytes = config.toByteArray()
        // The tag is (7 << 3) | 0 = 56 = 0x38, followed by the varint 1, found as an adjacent pair
        // of bytes.
        assertEquals(true, configBytes.toList().windowed(2).contains(listOf(0x38.toByte(), 1.toByte())))
        val parsed = StreamingRecognizeRequest.parseFrom(request.toByteArray()).streamingConfig
        assertEquals(1, parsed.config.audioChannelCount)
        assertEquals("en-US", parsed.config.languageCode)
        assertEquals(listOf("ru-RU"), parsed.config.alternativeLanguageCodesList)
        assertEquals(true, parsed.interimResults)

        // When endSeconds is above 0, the end time is that many seconds plus half a second, so 3
        // gives 3.5 s. The default of 0 leaves the end time unset.
        fun result(text: String, final: Boolean, lang: String, endSeconds: Long = 0) =
            StreamingRecognitionResult.newBuilder()
                .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript(text))
                .setIsFinal(final).setLanguageCode(lang)
                .also { if (endSeconds > 0) it.setResultEndTime(Duration.newBuilder().setSeconds(endSeconds).setNanos(500_000_000)) }
                .build()
        val response = StreamingRecognizeResponse.newBuilder()
            .addResults(result(" call me back ", true, "en-us", 3))
            .addResults(result("tomorrow ", false, "en-us"))
            .addResults(result("morning", false, ""))
            .build()
        val update = GoogleStreamingRecognizer.buildTranscript(
            StreamingRecognizeResponse.parseFrom(response.toByteArray()).resultsList,
        )
        // The final transcript is trimmed, and its 3 s plus 500,000,000 ns end time becomes 3,500
        // ms.
        assertEquals(listOf(FinalSegment("call me back", "en-us", 3_500)), update.finals)
        // The two interim pieces "tomorrow " and "morning" become "tomorrow morning".
        assertEquals("tomorrow morning", update.interim)
        // The last interim has an empty language code, yet the reported language is still en-us.
        assertEquals("en-us", update.interimLang)
    }
}
