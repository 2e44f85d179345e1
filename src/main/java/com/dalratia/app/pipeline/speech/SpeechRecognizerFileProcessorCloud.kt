package com.dalratia.app.pipeline.speech

import audio.WavFile
import com.dalratia.app.pipeline.PipelineMode
import com.dalratia.app.pipeline.TranscriptionResult
import com.dalratia.app.pipeline.text.privatemodeproxy.PrivatemodeNativeProxy
import logging.Logger2

internal open class SpeechRecognizerFileProcessorCloud : SpeechRecognizerFileProcessorGoogle() {

    /**
     * Processes audio data with Google transcription in UNENCRYPTED_MODE. In PRIVATE_MODE,
     * or when that gives no result, falls back to the private-mode transcription.
     * Returns null if transcription fails.
     *
     * @param mode The current transcription pipeline mode
     * @param audioFile The audio data to process
     * @return TranscriptionResult if successful, null otherwise
     */
    suspend fun processAudioFileCloud(
        mode: PipelineMode,
        audioFile: WavFile
    ): TranscriptionResult? {
        Logger2.debug("processAudioFileCloud")
        var result: TranscriptionResult? = null
        if (mode == PipelineMode.UNENCRYPTED_MODE) {
            result = processAudioFileGoogle(audioFile)
        }
        // A non-null Google result returns here even if its text is blank; PRIVATE_MODE, or a null
        // result in any other mode, goes on to the private path.
        if (mode != PipelineMode.PRIVATE_MODE && result != null) {
            return result
        }
        // Whatever this returns, null included, is the final result.
        return processAudioFilePrivateMode(audioFile, PrivatemodeNativeProxy.DEFAULT_TRANSCRIBE_MODEL)
    }
}
