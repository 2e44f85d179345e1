/*
 * Drives call recording and speech recognition on top of the capture, pipeline and session
 * supplied by VelmeNexManagerBase. Captured audio reaches the speech pipeline through an audio
 * listener, reaches a cloud streaming recognizer through the chunk callback, or is recorded into
 * short chunk files for live transcription. Voice-note capture writes captured data to a file,
 * runs the pipeline on it and stores the results on the current session, tracking each attempt as
 * an analytics transaction. The synchronized start and stop of live streaming share the recognizer
 * field, and stopping detaches the chunk callback before it stops the recognizer.
 */
package com.dalratia.app.velmenex.impl

import analytics.AnalyticsLogger
import android.content.Context
import android.os.Handler
import android.os.Looper
import audio.WavFile
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.pipeline.SpeechPipelineFileProcessor
import com.dalratia.app.pipeline.VoiceNoteSession
import com.dalratia.app.pipeline.speech.TranscriptionTimeoutException
import com.dalratia.app.pipeline.speech.VoiceNoteCapturer
import com.dalratia.app.pipeline.speech.googlecloud.GoogleStreamingRecognizer
import java.io.File
import live.LiveChunkSettings
import live.LiveStreamHandle
import logging.Logger2
import app.text.Summary
import app.text.TextProcessingAdapter

class VelmeNexManager(context: Context) : VelmeNexManagerBase(context) {
    private var activeStream: LiveStreamHandle? = null
    /**
     * Set by startLiveStreaming and cleared by stopLiveStreaming, both under the instance lock.
     */
    private var cloudRecognizer: GoogleStreamingRecognizer? = null

    /**
     * Transcribes a finished call recording: a fresh VoiceNoteSession, tagged with the current
     * session's phone number or null without a session, receives the file, is updated with the
     * file processor's result, and returns its note.
     */
    @Throws(TranscriptionTimeoutException::class)
    suspend fun processFullCallSuspend(outputFile: WavFile): VoiceNote? {
        Logger2.debug("processFullCallSuspend: ${outputFile.filePath}")
        
        val voiceNoteSession = VoiceNoteSession(getSession()?.phoneNumber)
        voiceNoteSession.recordAudioFile(outputFile, null)
        
        val speechPipelineFileProcessor = SpeechPipelineFileProcessor()
        val textProcessor = TextProcessingAdapter(context)
        val voiceNoteCapturer = VoiceNoteCapturer(context)
        
        val transcriptionResult = speechPipelineFileProcessor.processAudioFile(
            voiceNoteCapturer,
            textProcessor,
            outputFile
        )
        
        voiceNoteSession.onResultsUpdated(transcriptionResult)
        return voiceNoteSession.getNote()
    }

    suspend fun analyzeText(text: String): Summary? = 
        getSpeechPipeline()?.processLiveText(text)

    suspend fun analyzeTextWithContext(
        transcriptSoFar: String,
        currentCard: String?,
        newPart: String
    ): String? = getSpeechPipeline()?.processLiveUpdate(transcriptSoFar, currentCard, newPart)

    /**
     * Only resets the capture's ring buffer, and does nothing without a capture.
     */
    fun stopAudioCapture() {
        getAudioCapture()?.resetRingBuffer()
    }

    fun ensureLiveTap(): Boolean = getAudioCapture()?.ensureLiveTap() ?: false

    /**
     * Streams captured audio to a [GoogleStreamingRecognizer] that reports to [listener].
     *
     * @param languages language codes the call is expected to be in. The first entry
     *        is the primary language unless [primaryLanguage] is given.
     */
    @Synchronized
    fun startLiveStreaming(
        listener: GoogleStreamingRecognizer.Listener,
        languages: List<String>,
        primaryLanguage: String? = null
    ): Boolean {
        // Returns false before building anything when no capture exists. When primaryLanguage is
        // null, languages must be non-empty, because first() throws on an empty list.
        val capture = getAudioCapture() ?: return false
        val recognizer = GoogleStreamingRecognizer(
            listener,
            { VelmeNexManagerBase.accessToken().await() },
            languages,
            primaryLanguage ?: languages.first()
        )
        cloudRecognizer = recognizer
        recognizer.start()
        // Feed every captured chunk into the recognizer.
        capture.setChunkCallback(recognizer::appendAudio)
        return true
    }

    /**
     * Starts scam detection on the speech pipeline and attaches its audio
     * listener to the capture.
     */
    fun startLiveRecognition(scamDetectorCallback: VelmeNexListener) {
        // Without readiness or a pipeline, nothing is started or logged.
        if (isReady()) {
            getSpeechPipeline()?.let { pipeline ->
                AnalyticsLogger.logScamDetectionStarted()
                pipeline.startScamDetection(scamDetectorCallback)
                scheduleAudioConnect()
            }
        }
    }

    @Synchronized
    fun stopLiveStreaming(onStopped: (() -> Unit)? = null) {
        // Detaching the chunk callback first stops audio from reaching a recognizer that is
        // shutting down.
        getAudioCapture()?.setChunkCallback(null)
        activeStream?.stop()
        activeStream = null
        // Reading and clearing the field under the lock means a repeated stop finds null and runs
        // onStopped at once; otherwise onStopped is handed to the recognizer's stop.
        val recognizer = cloudRecognizer
        cloudRecognizer = null
        if (recognizer != null) {
            recognizer.stop(onStopped)
        } else {
            onStopped?.invoke()
        }
    }

    private fun scheduleAudioConnect() {
        val handler = Handler(Looper.getMainLooper())
        // Attempt 0 runs immediately and each miss reschedules 500 ms later. The last of the 20
        // attempts therefore runs about 9.5 seconds after the first, and a warning follows.
        val maxAttempts = 20

        // Retries every 500 ms until the pipeline exposes its audio listener.
        fun attachAudioListener(attempts: Int) {
            // If the pipeline or the capture is missing on any attempt, the retry chain ends
            // without a log.
            getSpeechPipeline()?.let { pipeline ->
                getAudioCapture()?.let { capture ->
                    val audioListener = pipeline.getAudioCaptureListener()
                    if (audioListener != null) {
                        capture.setAudioListener(audioListener)
                        Logger2.debug("Audio listener connected to STT (attempt ${attempts + 1})")
                    } else {
                        if (attempts + 1 < maxAttempts) {
                            handler.postDelayed({ attachAudioListener(attempts + 1) }, 500)
                        } else {
                            Logger2.warn("Failed to connect audio listener after $maxAttempts attempts")
                        }
                    }
                }
            }
        }

        attachAudioListener(0)
    }

    suspend fun transcribeLiveChunkSuspend(): String? {
        val pipeline = getSpeechPipeline() ?: return null
        val capture = getAudioCapture() ?: return null
        val chunkFile = capture.readRecording() ?: return null
        // Falls back to 20000 ms, which is 20 seconds, when no timeout provider is set.
        val timeout = LiveChunkSettings.liveChunkTimeoutProvider?.invoke() ?: 20000L
        return try {
            pipeline.transcribeLiveChunk(chunkFile, timeout)
        } catch (e: TranscriptionTimeoutException) {
            getAudioCapture()?.flushRingBuffer()
            Logger2.warn("[Live] chunk timed out, its audio goes with the next one")
            null
        } finally {
            // Deletes the chunk file whether transcription succeeded, timed out or threw.
            File(chunkFile.filePath).delete()
        }
    }

    private fun logVoiceNoteResult(voiceNote: VoiceNote?) {
        // Success means non-null text, and the length of that text is logged.
        if (voiceNote?.text != null) {
            AnalyticsLogger.endTransaction("voice_note_capture")
            AnalyticsLogger.logVoiceNoteCaptureSuccess(voiceNote.text!!.length)
        } else {
            AnalyticsLogger.cancelTransaction("voice_note_capture", "no transcription")
            AnalyticsLogger.logVoiceNoteCaptureFailed("no transcription")
        }
    }

    @Throws(TranscriptionTimeoutException::class)
    suspend fun captureVoiceNoteSuspend(): VoiceNote? {
        val pipeline = getSpeechPipeline()
        // An already speech-ready pipeline is only logged as a busy tap, and capture still goes
        // ahead.
        if (pipeline?.isSpeechReady() == true) {
            Logger2.debug("captureVoiceNote called while already in progress")
            AnalyticsLogger.logEvent("voice_note_capture_tap_while_busy")
        }

        AnalyticsLogger.logEvent("voice_note_capture_started")
        AnalyticsLogger.beginTransaction("voice_note_capture")

        if (!isReady()) {
            AnalyticsLogger.cancelTransaction("voice_note_capture", "not ready")
            return null
        }

        val localPipeline = getSpeechPipeline()
        val localCapture = getAudioCapture()
        if (localPipeline == null || localCapture == null) {
            AnalyticsLogger.cancelTransaction("voice_note_capture", "no speech pipeline instance")
            AnalyticsLogger.logVoiceNoteCaptureFailed("no speech pipeline instance")
            return null
        }

        // Writing starts before the recording info is created, and that file's creation time
        // becomes the pipeline's end time.
        localCapture.startWritingCapturedData()
        
        val audioFile = localCapture.createRecordingInfo()
        localPipeline.setEndedAt(audioFile.creationTimeMs)

        localCapture.setAudioListener(localPipeline.getAudioCaptureListener())
        // Writing stops even if captureVoiceNote throws, for example the declared
        // TranscriptionTimeoutException, which then propagates to the caller.
        try {
            localPipeline.captureVoiceNote()
        } finally {
            localCapture.stopWritingCapturedData()
        }

        // The session receives the raw speech data first and the processed voice note second, and
        // that note may be null.
        getSession()?.addVoiceNote(localPipeline.getSpeechData())

        val voiceNote = localPipeline.processAudioFile(audioFile)
        logVoiceNoteResult(voiceNote)
        getSession()?.addVoiceNote(voiceNote)
        return voiceNote
    }
}
