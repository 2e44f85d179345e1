package com.dalratia.app.datastore

import com.dalratia.app.ApplicationImpl
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Settings store with a snapshot recovery path and blocking getters for single values.
 */
object SettingsDataStore {

    private object SettingsFileProvider : () -> File {
        /**
         * The file is resolved on every call, so the application context must be available before
         * the store is first read.
         */
        override fun invoke(): File =
            DataStoreFiles.getDataStoreFile(ApplicationImpl.getContext(), "settings")
    }

    // Read failures fall back to the defaults; any other error is rethrown.
    private suspend fun FlowCollector<SettingsData>.SettingsSnapshotRecovery(cause: Throwable) {
        // Defaults are emitted in place of the failed read, so collectors still receive a value
        // instead of an error.
        when (cause) {
            is IOException -> emit(getDefaults())
            else -> throw cause
        }
    }

    /**
     * Audio source type token.
     */
    fun getAudioSourceType(): String = runBlocking {
        // The caller's thread stays blocked until the first settings value arrives; Dispatchers.IO
        // moves only the read itself off that thread.
        withContext(Dispatchers.IO) {
            awaitFirstSettings().audioSourceType2
        }
    }

    /**
     * Context capture mode.
     */
    fun getContextCaptureMode(): Int {
        val mode = runBlocking {
            withContext(Dispatchers.IO) {
                awaitFirstSettings().fullCallRecordingMode
            }
        }
        return mode
    }

    /**
     * Current prompt.
     */
    fun getCurrentPrompt(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().currentPrompt2
        }
    }

    /**
     * Prompt suggestion key.
     */
    fun getCurrentPromptSuggestionKey(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().currentPromptSuggestionKey2
        }
    }

    /**
     * Language token.
     */
    fun getLanguageToken(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().language
        }
    }

    /**
     * Whether the previous session was entitled.
     */
    fun getLastSeenEntitled(): Boolean = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().lastSeenEntitled
        }
    }
}
