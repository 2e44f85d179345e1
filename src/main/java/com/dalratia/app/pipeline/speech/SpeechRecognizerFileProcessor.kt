/*
 * Routes a WAV recording to transcription according to the processing mode read from
 * SettingsDataStore. In the two remote modes, processAudioFile tries the cloud path first and
 * drops to the local path when that yields no non-blank text; every other mode goes straight to
 * local. transcribeByMode picks exactly one path per mode with no fallback, and only its
 * private-mode call receives the timeout.
 */
package com.dalratia.app.pipeline.speech

import audio.WavFile
import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.TranscriptionResult
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy
import logging.Logger2

internal object SpeechRecognizerFileProcessor : SpeechRecognizerFileProcessorCloud() {

    /**
     * Default timeout for remote-only transcription.
     */
    const val DEFAULT_TIMEOUT_MS = 20_000L

    suspend fun processAudioFile(
        speechRecognizerManager: VoiceNoteCapturer,
        audioFile: WavFile?
    ): TranscriptionResult? {
        Logger2.debug("processAudioFile")
        if (audioFile == null) {
            Logger2.warn("processAudioFile audioFile is null")
            return null
        }
        val processingMode = SettingsDataStore.processingMode
        Logger2.debug("processAudioFile data processing mode ${processingMode} (value: ${processingMode.value})")
        if (processingMode == PipelineMode.UNENCRYPTED_MODE || processingMode == PipelineMode.PRIVATE_MODE) {
            val processAudioFileCloud = processAudioFileCloud(
                mode = processingMode,
                audioFile = audioFile
            )
            // A result whose text is null, empty or blank counts as a failure, so the recording is
            // still transcribed locally.
            if (processAudioFileCloud?.getText()?.isNotBlank() == true) {
                Logger2.debug("processAudioFileCloud.callback")
                return processAudioFileCloud
            }
        }
        return processAudioFileLocal(speechRecognizerManager, audioFile)
    }

    /**
     * Transcribes the audio along the path chosen by the current processing mode.
     * The recognizer is only used on the local path.
     */
    suspend fun transcribeByMode(
        speechRecognizer: VoiceNoteCapturer,
        audioData: WavFile,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): TranscriptionResult? {
        return when (SettingsDataStore.processingMode) {
            // Unlike processAudioFile, this returns a null result as is, with no local fallback,
            // and timeoutMs is not passed to this call.
            PipelineMode.UNENCRYPTED_MODE -> processAudioFileGoogle(audioData)
            PipelineMode.PRIVATE_MODE -> processAudioFilePrivateMode(audioData, PrivatemodeNativeProxy.DEFAULT_TRANSCRIBE_MODEL, timeoutMs)
            else -> processAudioFileLocal(speechRecognizer, audioData)
        }
    }
}
