/*
 * Prepares on-device speech recognition models (Kaldi or Sherpa) and scam classifier bundles so
 * that callers get a usable directory or file set, or null or false. Each public entry point takes
 * an in-process Mutex and then a SpeechModelFileIO lock before running its private "Locked"
 * routine. Each routine reuses what is already on disk when it checks out, otherwise wipes the
 * target directory and extracts the bundled asset. If the result is still unusable it downloads
 * the model. Sherpa and classifier paths report timings, sizes and the final source label through
 * AnalyticsLogger.
 */
package com.dalratia.app.pipeline.speech.models

import logging.Logger2
import analytics.AnalyticsLogger
import android.os.SystemClock
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.text.embeddings.ClassifierBundles
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SpeechModelRepository {

    /**
     * SupervisorJob keeps one failed background launch from cancelling the scope, so later
     * downloadModelIfNeeded calls can still run.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // Shared by the Kaldi and Sherpa model preparation paths.
    private val kaldiMutex = Mutex()
    /**
     * Separate from kaldiMutex, so classifier preparation never waits behind a speech model
     * extraction or download.
     */
    private val scamMutex = Mutex()

    @JvmStatic
    fun downloadModelIfNeeded() {
        Logger2.debug("downloadModelIfNeeded")
        scope.launch(CoroutineExceptionHandler { _, e -> Logger2.warn("downloadModelIfNeeded error: %s", e.toString()) }) {
            // For a language Sherpa does not support, the Kaldi model is prepared instead.
            if (isSherpaLanguage()) {
                ensureSherpaModelReadyDefault()
            } else {
                ensureKaldiModelReady()
            }
        }
    }

    /**
     * Returns true only if the language-specific Kaldi directory ends up non-empty. Both locks are
     * always taken in the same order: the Mutex first, then the file lock.
     */
    @JvmStatic
    suspend fun ensureKaldiModelReady(): Boolean {
        return kaldiMutex.withLock {
            SpeechModelFileIO.withSpeechModelLock(ApplicationImpl.getAppContext()) {
                ensureKaldiModelReadyLocked()
            }
        }
    }

    /**
     * Maps the archive name to a bundle id through ClassifierBundles, builds the descriptor for it
     * and then prepares it like ensureScamClassifierReady.
     */
    @JvmStatic
    suspend fun ensureScamClassifierReadyByName(
        context: android.content.Context,
        fetchRemote: Boolean,
        modelArchiveName: String,
    ): ScamClassifierFiles? {
        return ensureScamClassifierReady(
            context,
            fetchRemote,
            ScamClassifierBundle.bundleFor(
                context,
                ClassifierBundles.bundleIdFor(modelArchiveName),
            ),
        )
    }

    /**
     * Returns null when the descriptor is malformed or the bundle is still not installed after
     * extraction and the optional download. canDownload = false limits it to disk and the bundled
     * asset.
     */
    internal suspend fun ensureScamClassifierReady(
        context: android.content.Context,
        canDownload: Boolean,
        desc: ScamClassifierBundle,
    ): ScamClassifierFiles? {
        return scamMutex.withLock {
            SpeechModelFileIO.withScamClassifierLock(context) {
                ensureScamClassifierReadyLocked(context, canDownload, desc)
            }
        }
    }

    /**
     * Uses the current language code and that language's default variant.
     */
    @JvmStatic
    suspend fun ensureSherpaModelReadyDefault(): SpeechModels.ModelConfig? {
        val lang = LanguageTags.instance.languageCode
        return ensureSherpaModelReady(
            ApplicationImpl.getAppContext(),
            lang,
            SpeechModels.defaultVariant(lang),
        )
    }

    @JvmStatic
    suspend fun ensureSherpaModelReady(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): SpeechModels.ModelConfig? {
        // Takes kaldiMutex, so a Sherpa preparation also waits for any running Kaldi preparation.
        return kaldiMutex.withLock {
            SpeechModelFileIO.withSpeechModelLock(context) {
                ensureSherpaModelReadyLocked(context, lang, variant)
            }
        }
    }

    /**
     * Blocks the calling thread until the whole suspend call finishes, including any extraction or
     * download.
     */
    @JvmStatic
    fun ensureSherpaModelReadyBlocking(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): SpeechModels.ModelConfig? {
        return runBlocking {
            ensureSherpaModelReady(context, lang, variant)
        }
    }

    @JvmStatic
    fun getKaldiModelPath(): String? {
        val context = ApplicationImpl.getAppContext()
        val languageTag = LanguageTags.instance.languageTag
        Logger2.debug("getKaldiModelPath %s", languageTag)

        val expectedSourceAsset = ModelArchive(languageTag)
        if (expectedSourceAsset.isSupported && SpeechModelFileIO.hasModelDir(context!!, expectedSourceAsset.assetPath!!)) {
            val modelPath = SpeechModelFileIO.filesPath(context, expectedSourceAsset.assetPath)
            Logger2.debug("getKaldiModelPath found at %s", modelPath)
            return modelPath
        }

        val fallbackPath = SpeechModelFileIO.findModelDir(context!!, "model-android")
        if (fallbackPath != null) {
            Logger2.debug("getKaldiModelPath fallback to %s", fallbackPath)
        }

        return fallbackPath
    }

    /**
     * Only checks whether the config resolves right now. The app version stamp is not compared
     * here, unlike in ensureSherpaModelReadyLocked.
     */
    @JvmStatic
    fun isSherpaModelReady(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): Boolean {
        return SpeechModelConfig(context, lang, variant).isResolvable()
    }

    private fun isSherpaLanguage(): Boolean {
        return SpeechModels.isSherpaSupported(LanguageTags.instance.languageCode)
    }

    /**
     * Sums only the direct child files. Subdirectories add 0, so a directory holding files of 10
     * and 20 bytes plus one subfolder reports 30. An unreadable directory reports 0.
     */
    private fun directorySize(dir: File): Long {
        val children = dir.listFiles() ?: return 0L
        var total = 0L
        for (c in children) {
            total += if (c.isFile) c.length() else 0
        }
        return total
    }

    /**
     * Three stages, each checked with isNonEmptyDirectory: reuse, bundled asset, download. The
     * result is true as soon as one stage leaves a non-empty directory.
     */
    private suspend fun ensureKaldiModelReadyLocked(): Boolean {
        val context = ApplicationImpl.getAppContext()
        val languageTag = LanguageTags.instance.languageTag
        val expectedSourceAsset = ModelArchive(languageTag)

        // Unsupported language tags return false before anything is touched on disk.
        if (!expectedSourceAsset.isSupported) return false

        val extractDir = SpeechModelFileIO.filesDir(context!!, expectedSourceAsset.assetPath!!)
        val appVersion = SpeechModelFileIO.getAppVersionCode(context)

        // Reuse needs both content and a version stamp that matches the app version code. After an
        // app update the directory is re-extracted even if it is non-empty.
        if (SpeechModelFileIO.isNonEmptyDirectory(extractDir) &&
            SpeechModelFileIO.isVersionCurrent(extractDir, appVersion)
        ) {
            return true
        }

        // The directory is wiped before extraction so that files from an older extraction cannot
        // mix with the new ones.
        if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
        SpeechModelFileIO.extractAssetForCurrentVersion(context, expectedSourceAsset.zipName!!, extractDir)

        if (SpeechModelFileIO.isNonEmptyDirectory(extractDir)) return true

        // Bundled asset unusable: fall back to downloading the model.
        if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
        SpeechModelNetworkIO.ensureModel(context, expectedSourceAsset.downloadUrl!!, extractDir)

        return SpeechModelFileIO.isNonEmptyDirectory(extractDir)
    }

    private suspend fun ensureScamClassifierReadyLocked(
        context: android.content.Context,
        canDownload: Boolean,
        desc: ScamClassifierBundle,
    ): ScamClassifierFiles? {
        if (!desc.isWellFormed()) return null

        // modelSource records where the final files came from and is passed on to resolveFiles.
        val bundleDirFile = SpeechModelFileIO.filesDir(context, desc.bundlePath)
        var modelSource: String
        // The version check compares against the bundle checksum, not the app version, so a
        // changed checksum forces re-extraction.
        if (desc.isInstalled &&
            SpeechModelFileIO.isVersionCurrent(bundleDirFile, desc.checksumValue)
        ) {
            modelSource = "already_on_disk"
        } else {
            if (bundleDirFile.exists()) SpeechModelFileIO.deleteRecursively(bundleDirFile)
            SpeechModelFileIO.extractAsset(
                context,
                desc.zipName,
                bundleDirFile,
                desc.checksumValue,
                desc.bundleDir,
                desc.language,
            )
            modelSource = "bundled_asset"
        }

        // isInstalled is re-read after extraction. A download happens only if the extracted asset
        // still left the bundle uninstalled and downloading is allowed.
        if (!desc.isInstalled && canDownload) {
            if (bundleDirFile.exists()) SpeechModelFileIO.deleteRecursively(bundleDirFile)
            val downloadStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logScamModelDownloadStarted(desc.zipName)
            // err is nullable. If it is null but the bundle is still not installed, the failure is
            // logged as "download_produced_invalid_state".
            val err = SpeechModelNetworkIO.download(
                context, desc.downloadUrl, bundleDirFile,
                desc.checksumValue, desc.sha256,
            )
            if (desc.isInstalled) {
                AnalyticsLogger.logScamModelDownloadSuccess(
                    desc.zipName,
                    directorySize(bundleDirFile),
                    SystemClock.elapsedRealtime() - downloadStartMs,
                )
                modelSource = "remote_url"
            } else {
                AnalyticsLogger.logScamModelDownloadFailed(
                    desc.zipName,
                    err ?: "download_produced_invalid_state",
                )
            }
        }

        if (!desc.isInstalled) {
            Logger2.warn(
                "Scam classifier not ready after extract%s: %s",
                if (canDownload) "+download" else "",
                desc.zipName,
            )
            return null
        }

        Logger2.info("Scam classifier ready: %s (%s)", desc.zipName, modelSource)

        // Remove stale classifier directories that are no longer referenced.
        val keepDirNames = ScamClassifierBundle.getInstalledBundleNames(context) + bundleDirFile.name
        val classifierRoot = SpeechModelFileIO.filesDir(context, ScamClassifierBundle.DIR_NAME)
        classifierRoot.listFiles()
            ?.filter { it.name !in keepDirNames }
            ?.forEach { SpeechModelFileIO.deleteRecursively(it) }

        return desc.resolveFiles(modelSource)
    }

    /**
     * Returns null when neither extraction nor download yields a resolvable config. If a download
     * throws, the exception reaches the caller after the failure is logged.
     */
    private suspend fun ensureSherpaModelReadyLocked(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): SpeechModels.ModelConfig? {
        val config = SpeechModelConfig(context, lang, variant)
        val extractDir = SpeechModelFileIO.filesDir(context, config.modelDir)
        val appVersion = SpeechModelFileIO.getAppVersionCode(context)
        val modelVariantLabel = variant.name
        // isResolvable is evaluated again after every step because extraction and download change
        // what is on disk.
        val isAlreadyOnDisk = config.isResolvable() &&
            SpeechModelFileIO.isVersionCurrent(extractDir, appVersion)
        // "unknown" never reaches the return value. Every non-null result has been relabelled
        // "bundled_asset" or "remote_url", or started as "already_on_disk".
        var modelSource = if (isAlreadyOnDisk) {
            "already_on_disk"
        } else {
            "unknown"
        }

        if (!isAlreadyOnDisk) {
            if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
            val extractStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logSherpaModelExtractStarted(lang, modelVariantLabel, config.archiveName)
            SpeechModelFileIO.extractAssetForCurrentVersion(context, config.archiveName, extractDir)

            if (config.isResolvable()) {
                AnalyticsLogger.logSherpaModelExtractSuccess(
                    lang, modelVariantLabel, directorySize(extractDir), SystemClock.elapsedRealtime() - extractStartMs,
                )
                modelSource = "bundled_asset"
            } else {
                AnalyticsLogger.logSherpaModelExtractFailed(
                    lang, modelVariantLabel, "extract_produced_invalid_state",
                )
            }
        }

        if (!config.isResolvable()) {
            if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
            val downloadStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logSherpaModelDownloadStarted(lang, modelVariantLabel, config.archiveUrl)
            // The failure is logged with the exception class and message, and the same error is
            // rethrown. withLock still releases kaldiMutex as the exception leaves it.
            runCatching {
                SpeechModelNetworkIO.ensureModel(context, config.archiveUrl, extractDir)
            }.getOrElse { error ->
                AnalyticsLogger.logSherpaModelDownloadFailed(
                    lang,
                    modelVariantLabel,
                    "${error::class.java.simpleName}: ${error.message}",
                )
                throw error
            }
            if (config.isResolvable()) {
                AnalyticsLogger.logSherpaModelDownloadSuccess(
                    lang, modelVariantLabel, directorySize(extractDir), SystemClock.elapsedRealtime() - downloadStartMs,
                )
                modelSource = "remote_url"
            } else {
                AnalyticsLogger.logSherpaModelDownloadFailed(
                    lang, modelVariantLabel, "download_produced_invalid_state",
                )
            }
        }

        // Reached after a failed download, or after a download that completed but left the config
        // unresolvable.
        if (!config.isResolvable()) {
            Logger2.warn("Model not ready after extract+download: %s/%s", lang, variant)
            return null
        }

        // Drop legacy copies of this model from older directory layouts.
        SpeechModelFileIO.deleteModelDir(context, "model-android/${config.modelName}")
        SpeechModelFileIO.deleteModelDir(context, "bundled-model-android/${config.modelName}")

        // Legacy directories are removed only after the new model resolves, so a failed
        // preparation keeps any old copy.
        return config.resolveFiles().copy(modelSource = modelSource)
    }
}
