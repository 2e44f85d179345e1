/*
 * Wraps a single DataStore of SettingsData behind blocking getters and setters, so callers on any
 * thread can read or write one setting without coroutines. Every getter takes the first emission
 * of dataStore.data inside runBlocking. It does so through firstSettings, which replaces any read
 * error with the defaults, or through awaitFirstSettings, which replaces only IOException and
 * rethrows the rest. Every setter runs updateData with a copy that replaces one or two fields, and
 * several return the SettingsData that update committed. observeScamProtectionMode is the only
 * continuous, non-blocking view.
 */
package com.dalratia.app.datastore

import app.velmenex.live.LiveModeGate
import app.featureflags.ModeGate
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.PipelineMode
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Settings store with a snapshot recovery path and blocking getters for single values.
 *
 * Each call blocks its thread and reads a fresh snapshot, so two separate getter calls may see
 * different states if a write lands between them.
 */
object SettingsDataStore {
    
    // Single DataStore instance with file management
    internal val dataStore: DataStore<SettingsData> = DataStoreFactory.create(
        serializer = SettingsDataSerializer(),
        produceFile = { SettingsFileProvider() }
    )

    // Cached defaults
    internal val defaults = SettingsDataSerializer().defaultValue
    
    // Helper function to handle corrupted data
    private suspend fun firstSettings(): SettingsData {
        // catch sits before first, so an error thrown while reading the file becomes a single
        // emission of defaults, which first then returns. Unlike awaitFirstSettings, this absorbs
        // every Throwable type, not only IOException.
        return dataStore.data
            .catch { emit(defaults) }
            .first()
    }

    // Getters - blocking reads for simplicity
    fun getUserName(): String? = runBlocking { firstSettings().currentPromptSuggestionKey }
    /**
     * Each getter does its own full read, and runBlocking holds the calling thread, including the
     * main thread, until that read completes.
     */
    fun isScamIncomingOnly(): Boolean = runBlocking { firstSettings().scamIncomingOnly }
    fun getScamAlertSmsTemplate(): String = runBlocking { firstSettings().scamAlertSmsTemplate }
    fun getScamAlertSmsRecipientName(): String = runBlocking { firstSettings().scamAlertSmsRecipientName }
    fun getLanguage(): String = runBlocking { firstSettings().scamAlertSmsRecipient }
    fun getDisplayName(): String? = runBlocking { firstSettings().currentPrompt }
    fun getScamAlertSmsRecipient(): String? = runBlocking { firstSettings().scamAlertSmsRecipient }
    fun getSourceType(): String = runBlocking { firstSettings().audioSourceType }
    
    // Fall back when the stored live or private mode is not available
    fun getProcessingModeValue(): Int {
        // The stored integer is read first. The gates are then queried on every call, so the
        // result can change without any write.
        val stored = runBlocking { firstSettings().dataProcessingMode }
        return when {
            // Example: a stored 3 with LiveModeGate unavailable returns 0, and a stored 2 with
            // private mode inactive returns 1. Any other value, or a gated value whose gate is
            // open, comes back unchanged. The fallback affects only the returned value and does
            // not rewrite the stored field.
            stored == 3 && !LiveModeGate.isAvailable() -> 0
            stored == 2 && !ModeGate.isPrivateModeActive() -> 1 // private mode not active
            else -> stored
        }
    }

    // Boolean getters
    fun isPrivateAiOn(): Boolean = runBlocking { firstSettings().privateAiOn }
    fun isLiveModeOn(): Boolean = runBlocking { firstSettings().liveModeOn }
    fun isScamHoldWhenOn(): Boolean = runBlocking { firstSettings().scamHoldWhenOn }
    fun getAudioCaptureWorking(): Boolean? = runBlocking { firstSettings().audioCaptureWorking }
    fun isScamAlertSmsEnabled(): Boolean = runBlocking { firstSettings().scamAlertSmsEnabled }
    
    // Number getters
    fun getScamParanoia(): Float = runBlocking { firstSettings().scamParanoia }
    fun getLastWorkingAudioSource(): Int = runBlocking { firstSettings().lastWorkingAudioSource }
    
    // Scam protection mode getter
    fun getScamProtectionMode(): ScamProtectionMode = runBlocking { ScamProtectionMode.fromValue(firstSettings().scamDetectionMode) }

    /**
     * Observe scam protection mode as Flow of enum, falling back to defaults on read errors
     */
    fun observeScamProtectionMode(): Flow<ScamProtectionMode> = dataStore.data
        .catch { emit(defaults) }
        .map { s ->
            val raw = s.scamDetectionMode
            // Every new DataStore emission maps to an enum, and collectors keep receiving updates
            // until they cancel. A read error emits the mode from the defaults once, and then the
            // flow completes.
            ScamProtectionMode.fromValue(raw)
        }
    
    /**
     * Nullable view of lastSeenEntitled, unlike getLastSeenEntitled, which turns null into false.
     */
    val optionalFlag: Boolean? get() = runBlocking { firstSettings().lastSeenEntitled }
    
    // Helper getters
    val processingMode: PipelineMode
        get() = ModeGate.resolveMode(getStoredMode())
    
    /**
     * Each access does a fresh blocking read, and every mode other than DISABLED counts as
     * enabled.
     */
    val isScamProtectionEnabled: Boolean
        get() = getScamProtectionMode() != ScamProtectionMode.DISABLED
    
    /**
     * Returns the raw stored mode with no gate fallback. processingMode passes this through
     * ModeGate.resolveMode, while getProcessingModeValue applies its own integer fallback instead.
     */
    fun getStoredMode(): PipelineMode {
        return runBlocking { PipelineMode.fromValue(firstSettings().dataProcessingMode) }
    }

    // Setters
    fun setSourceType(sourceType: String) { runBlocking { dataStore.updateData { it.copy(audioSourceType = sourceType) } } }
    /**
     * updateData serializes writes and hands each transform the latest stored value, so setters
     * that touch different fields do not overwrite each other.
     */
    fun setAudioCaptureWorking(value: Boolean) { runBlocking { dataStore.updateData { it.copy(audioCaptureWorking = value) } } }
    fun setCustomPrompt(value: String?) { runBlocking { dataStore.updateData { it.copy(currentPrompt = value) } } }

    fun setLastWorkingAudioSource(value: Int) {
        runBlocking { dataStore.updateData { it.copy(lastWorkingAudioSource = value) } }
    }

    fun setCurrentPromptSuggestionKey(currentPromptSuggestionKey: String?) {
        runBlocking {
            // withContext(IO) moves the write off the caller's dispatcher, but runBlocking still
            // holds the calling thread until the write finishes.
            withContext<Unit>(Dispatchers.IO) {
                dataStore.updateData { it.copy(currentPromptSuggestionKey = currentPromptSuggestionKey) }
            }
        }
    }

    fun setDataProcessingMode(mode: PipelineMode) {
        runBlocking {
            withContext(Dispatchers.IO) {
                dataStore.updateData { it.copy(dataProcessingMode = mode.value) }
            }
        }
    }

    fun setLanguage(language: String) {
        runBlocking { dataStore.updateData { it.copy(language = language) } }
    }

    /**
     * Returns the SettingsData that updateData committed, so callers can use the new state without
     * a second read.
     */
    fun setScamIncomingOnly(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(scamIncomingOnly = value) } }

    fun setPrivateAiOn(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(privateAiOn = value) } }

    fun setLiveModeOn(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(liveModeOn = value) } }

    fun setScamHoldWhenOn(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(scamHoldWhenOn = value) } }

    /**
     * Both fields change in one transform, so a reader never sees a new number paired with the old
     * name.
     */
    fun setScamAlertSmsRecipient(number: String, displayName: String): SettingsData =
        runBlocking {
            dataStore.updateData {
                it.copy(scamAlertSmsRecipient = number, scamAlertSmsRecipientName = displayName)
            }
        }

    fun setScamAlertSmsTemplate(template: String): SettingsData =
        runBlocking { dataStore.updateData { it.copy(scamAlertSmsTemplate = template) } }

    fun setScamProtectionMode(mode: ScamProtectionMode) {
        // Only mode.value is stored, and getScamProtectionMode turns it back into the enum with
        // fromValue.
        runBlocking { dataStore.updateData { it.copy(scamDetectionMode = mode.value) } }
    }

    fun setScamAlertSmsEnabled(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(scamAlertSmsEnabled = value) } }

    fun setLastSeenEntitled(value: Boolean): SettingsData =
        runBlocking { dataStore.updateData { it.copy(lastSeenEntitled = value) } }

    /**
     * The value is stored exactly as given, with no clamping or range check here.
     */
    fun setScamParanoia(value: Float): SettingsData =
        runBlocking { dataStore.updateData { it.copy(scamParanoia = value) } }


    /**
     * DataStoreFactory calls this when it first needs the file, so ApplicationImpl must be able to
     * supply a context by the first read or write. The file is named settings and sits in the
     * app's datastore directory.
     */
    private object SettingsFileProvider : () -> File {
        override fun invoke(): File =
            ApplicationImpl.getAppContext().dataStoreFile("settings")
    }

    /** First settings value; a read IOException yields the defaults (SettingsSnapshotRecovery). */
    internal suspend fun awaitFirstSettings(): SettingsData =
        dataStore.data.catch { SettingsSnapshotRecovery(it) }.first()

    // Read failures fall back to the defaults; any other error is rethrown.
    private suspend fun FlowCollector<SettingsData>.SettingsSnapshotRecovery(cause: Throwable) {
        // An IOException becomes one emission of defaults, which first() returns. Any other
        // Throwable is rethrown through awaitFirstSettings to the caller of the blocking getter.
        when (cause) {
            is IOException -> emit(defaults)
            else -> throw cause
        }
    }

    /**
     * Audio source type token.
     */
    fun getAudioSourceType(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().audioSourceType
        }
    }

    /**
     * Context capture mode.
     */
    fun getContextCaptureMode(): Int = runBlocking {
        withContext(Dispatchers.IO) {
            // Returns fullCallRecordingMode directly, with no gate or range check, unlike
            // getProcessingModeValue.
            awaitFirstSettings().fullCallRecordingMode
        }
    }

    /**
     * Current prompt.
     */
    fun getCurrentPrompt(): String = runBlocking {
        withContext(Dispatchers.IO) {
            // orEmpty turns a null prompt into an empty string, so callers cannot tell an unset
            // prompt from an empty one.
            awaitFirstSettings().currentPrompt.orEmpty()
        }
    }

    /**
     * Prompt suggestion key.
     */
    fun getCurrentPromptSuggestionKey(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().currentPromptSuggestionKey.orEmpty()
        }
    }

    /**
     * Language token.
     */
    fun getLanguageToken(): String = runBlocking {
        withContext(Dispatchers.IO) {
            awaitFirstSettings().language.orEmpty()
        }
    }

    /**
     * Whether the previous session was entitled.
     */
    fun getLastSeenEntitled(): Boolean = runBlocking {
        withContext(Dispatchers.IO) {
            // Comparing with true turns a stored null into false.
            awaitFirstSettings().lastSeenEntitled == true
        }
    }

    /*
     * Blocks the calling thread while an IO-dispatched dataStore update copies the stored settings
     * with one field replaced.
     */

    fun setCurrentPrompt(currentPrompt: String?) {
        // The explicit Unit type argument discards the SettingsData that updateData returns.
        runBlocking<Unit> {
            withContext(Dispatchers.IO) {
                dataStore.updateData { it.copy(currentPrompt = currentPrompt) }
            }
        }
    }

    /**
     * Returns the SettingsData produced by this update.
     */
    fun setContextCaptureMode(mode: Int): SettingsData {
        // The committed SettingsData passes out through withContext and runBlocking as this
        // method's return value.
        return runBlocking {
            withContext(Dispatchers.IO) {
                dataStore.updateData { it.copy(fullCallRecordingMode = mode) }
            }
        }
    }
}
