package com.dalratia.app.pipeline.text.locallm

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.Logger2
import java.io.File

/**
 * The on-device model's state for the app: whether the bundle described by [LocalLlmBundleSpec] is
 * installed under `<filesDir>/local-llm/<bundleVersion>/`, and the actions around getting it (the
 * browser download, the bundle import). One instance per application, through [get].
 */
class LocalLlmManager private constructor(private val appContext: Context) {

    sealed class State {
        data object Idle : State()
        data object NeedsDownload : State()
        /** No model installed: offline mode waits for the bundle. */
        data object NeedsInstall : State()
        data class Downloading(val progress: Int) : State()
        data object Ready : State()
        data class Failed(val reason: FailureReason, val freeBytes: Long) : State()
        data object Unavailable : State()
    }

    enum class FailureReason { LOW_STORAGE, IMPORT_FAILED }

    private val mutableState = MutableStateFlow(installedState())
    val state: StateFlow<State> = mutableState

    private fun bundleDir(): File = File(appContext.filesDir, "local-llm/${LocalLlmBundleSpec.bundleVersion}")

    /** Ready when every required file is in place with its size, else NeedsInstall. */
    private fun installedState(): State {
        val dir = bundleDir()
        val complete = LocalLlmBundleSpec.requiredFiles.all {
            val f = File(dir, it.fileName)
            f.isFile && f.length() == it.sizeBytes
        }
        return if (complete) State.Ready else State.NeedsInstall
    }

    /**
     * Called on each tap of the offline card. The model comes through the browser and the bundle
     * import (there is no in-app download), so this re-reads what is installed.
     */
    fun triggerSilentDownload() {
        mutableState.value = installedState()
    }

    /** Notes when the browser was last sent to the bundle's address. */
    fun recordBrowserOpened() {
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_BROWSER_OPENED_AT, System.currentTimeMillis()).apply()
    }

    /** Whether the device has a document picker to choose the bundle with. */
    fun isImportAvailable(): Boolean =
        Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip")
            .resolveActivity(appContext.packageManager) != null

    /** After an import: Ready when it succeeded, else Failed(IMPORT_FAILED). */
    fun onBundleImported(success: Boolean) {
        mutableState.value = if (success) installedState()
        else State.Failed(FailureReason.IMPORT_FAILED, appContext.filesDir.usableSpace)
    }

    /** Offline mode was chosen again: drop the in-memory model so it is loaded afresh when next used. */
    fun unload() {
        Logger2.info("LocalLlm: unload (state %s)", mutableState.value)
    }

    companion object {
        private const val PREFS_NAME = "local_llm"
        private const val KEY_BROWSER_OPENED_AT = "browser_opened_at"

        @Volatile
        private var instance: LocalLlmManager? = null

        /** The application's manager. */
        @JvmStatic
        fun get(context: Context): LocalLlmManager {
            val app = context.applicationContext
            return synchronized(this) {
                instance?.takeIf { it.appContext === app } ?: LocalLlmManager(app).also { instance = it }
            }
        }

        val downloadUrl: String get() = LocalLlmBundleSpec.downloadUrl
        val variant: String get() = LocalLlmBundleSpec.bundleVersion
        val modelSizeBytes: Long get() = LocalLlmBundleSpec.requiredFiles.sumOf { it.sizeBytes }
    }
}
