package com.dalratia.app.pipeline

import app.text.Summary
import app.text.TextProcessingAdapter
import audio.WavFile
import com.dalratia.app.pipeline.speech.SpeechRecognizerFileProcessor
import com.dalratia.app.pipeline.speech.VoiceNoteCapturer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A recorded file to a note's content: the transcript (SpeechRecognizerFileProcessor, along the processing
 * mode's path) and its summary (TextProcessingAdapter).
 */
internal class SpeechPipelineFileProcessor {

    /** The transcript with its summary; the summary is null when there is no text to summarise. */
    class Result(val transcription: TranscriptionResult, val summary: Summary?)

    /** Null when nothing was recognized. */
    suspend fun processAudioFile(
        capturer: VoiceNoteCapturer,
        textProcessor: TextProcessingAdapter,
        audioFile: WavFile,
    ): Result? {
        val transcription = SpeechRecognizerFileProcessor.processAudioFile(capturer, audioFile) ?: return null
        val summary = withContext(Dispatchers.IO) { textProcessor.processText(transcription.text) }
        return Result(transcription, summary)
    }
}
