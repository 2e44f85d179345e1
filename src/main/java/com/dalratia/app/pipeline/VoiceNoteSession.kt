package com.dalratia.app.pipeline

import audio.WavFile
import com.dalratia.app.datastore.VoiceNote

/** Builds the voice note of one recording for the call with [phoneNumber]. */
internal class VoiceNoteSession(private val phoneNumber: String?) {

    private var note: VoiceNote? = null

    /** The note of [audioFile], still without text; [displayName] is the caller's name when known. */
    fun recordAudioFile(audioFile: WavFile, displayName: Any?) {
        note = VoiceNote(
            phoneNumber, audioFile.callCreationMs, audioFile.filePath, audioFile.creationTimeMs,
            audioFile.startRecordingMs, null, null, null, displayName as String?,
        )
    }

    /** Puts the transcript and summary (or illustration) into the note. */
    fun onResultsUpdated(result: SpeechPipelineFileProcessor.Result?) {
        val n = note ?: return
        n.text = result?.transcription?.text
        n.textSummary = result?.summary?.summary
        n.illustrationFile = result?.summary?.illustrationPath
    }

    /** The note, null when no file was recorded; its text stays null when nothing was recognized. */
    fun getNote(): VoiceNote? = note
}
