package com.dalratia.app.pipeline

import android.content.Context
import app.text.Summary
import app.text.TextProcessingAdapter
import audio.WavFile
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.pipeline.speech.RecognizerState
import com.dalratia.app.pipeline.speech.ScamDetectionSpeechRecognizer
import com.dalratia.app.pipeline.speech.SpeechRecognizerFileProcessor
import com.dalratia.app.pipeline.speech.TranscriptionTimeoutException
import com.dalratia.app.pipeline.speech.VoiceNoteCapturer
import com.dalratia.app.pipeline.audio.AudioCaptureManager
import com.dalratia.app.pipeline.text.embeddings.ScamDetectionManager
import com.dalratia.app.pipeline.text.embeddings.ScamDetectionResult
import com.dalratia.app.velmenex.impl.VelmeNexListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The speech work of one call over one on-device recognizer ([VoiceNoteCapturer]): what is heard during the call
 * goes to scam detection ([ScamDetectionManager]), voice notes and recordings become notes
 * ([SpeechPipelineFileProcessor], [VoiceNoteSession]), live chunks are transcribed, and live text is summarised
 * ([TextProcessingAdapter]). [phoneNumber] is the number of the call the notes belong to.
 */
class SpeechPipeline(context: Context, private val phoneNumber: () -> String?) {

    private val capturer = VoiceNoteCapturer(context)
    private val textProcessor = TextProcessingAdapter(context)
    private var scamDetector: ScamDetectionManager? = null
    private var endedAt = 0L
    private var speechText: String? = null

    suspend fun processLiveText(text: String): Summary? = withContext(Dispatchers.IO) { textProcessor.processText(text) }

    suspend fun processLiveUpdate(transcriptSoFar: String, currentCard: String?, newPart: String): String? =
        withContext(Dispatchers.IO) { textProcessor.liveCardUpdate(transcriptSoFar, currentCard, newPart) }

    /**
     * Starts the recognizer on the call's audio ([getAudioCaptureListener]) and scores what it hears; an alert
     * reaches [listener] as its [ScamDetectionResult].
     */
    fun startScamDetection(listener: VelmeNexListener) {
        val detector = ScamDetectionManager(capturer.recognizer().getLanguage() ?: LanguageTags.instance.languageCode)
        detector.registerCallback(object : ScamDetectionManager.AlertCallback {
            override fun onAlert(result: ScamDetectionResult) = listener.onResult(result)
        })
        detector.startScamDetection()
        scamDetector?.release()
        scamDetector = detector
        capturer.startScamDetection(object : ScamDetectionSpeechRecognizer.RecognitionCallback {
            override fun onPartialResult(partialText: String) = detector.analyzeText(partialText)
            override fun onFinalResult(finalText: String) = detector.analyzeText(finalText)
        })
    }

    /** Ends the recognition [startScamDetection] started. */
    fun stopScamDetection() {
        capturer.clearCallback()
        capturer.resetToIdle()
        scamDetector?.release()
        scamDetector = null
    }

    fun getAudioCaptureListener(): AudioCaptureManager.AudioDataListener? = capturer.getAudioCaptureListener()

    /** The chunk's text along the processing mode's path; a chunk that takes longer than [timeoutMs] throws. */
    @Throws(TranscriptionTimeoutException::class)
    suspend fun transcribeLiveChunk(chunk: WavFile, timeoutMs: Long): String? = try {
        withTimeout(timeoutMs) { SpeechRecognizerFileProcessor.transcribeByMode(capturer, chunk, timeoutMs) }?.text
    } catch (e: TimeoutCancellationException) {
        throw TranscriptionTimeoutException(e)
    }

    /** Whether a voice note is being captured. */
    fun isSpeechReady(): Boolean = capturer.isReady()

    /** The creation time of the voice note being captured. */
    fun setEndedAt(timeMs: Long) {
        endedAt = timeMs
    }

    /** Listens for the voice note; its text is kept for [getSpeechData]. */
    suspend fun captureVoiceNote() {
        speechText = capturer.captureVoiceNote().first
        // a capture that heard nothing leaves the recognizer idle; the call's scam detection listens on
        if (scamDetector != null && capturer.currentState() == RecognizerState.State.IDLE) capturer.startRecognizer()
    }

    /** The voice note as heard while capturing, before its file is transcribed; null when nothing was heard. */
    fun getSpeechData(): VoiceNote? = speechText?.let { VoiceNote(phoneNumber(), 0L, null, endedAt, endedAt, it, null, null, null) }

    /** The note of a recorded file with its transcript and summary. */
    suspend fun processAudioFile(audioFile: WavFile): VoiceNote? {
        val session = VoiceNoteSession(phoneNumber())
        session.recordAudioFile(audioFile, null)
        session.onResultsUpdated(SpeechPipelineFileProcessor().processAudioFile(capturer, textProcessor, audioFile))
        return session.getNote()
    }
}
