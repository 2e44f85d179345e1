package com.dalratia.app.pipeline.speech.models

import Xd.b_2
import analytics.AnalyticsLogger
import android.os.SystemClock
import com.dalratia.app.ApplicationImpl
import com.dalratia.app.pipeline.LanguageTags
import com.dalratia.app.pipeline.text.embeddings.ClassifierBundles
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SpeechModelRepository {

    /**
     * SupervisorJob keeps one failed background preparation from cancelling the scope, so later
     * downloadModelIfNeeded calls can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // Shared by the Kaldi and Sherpa model preparation paths.
    private val kaldiMutex = Mutex()
    /**
     * Kept separate from kaldiMutex so classifier preparation never waits behind a speech model
     * extraction or download.
     */
    private val scamMutex = Mutex()

    @JvmStatic
    fun downloadModelIfNeeded() {
        b_2.a("downloadModelIfNeeded")
        // Fire-and-forget: the caller returns at once and the Boolean or config result is
        // discarded.
        scope.launch {
            // Despite the name, this checks whether the current language code is Sherpa-supported;
            // if not, the Kaldi model is prepared instead.
            if (isScamClassifierReady()) {
                ensureSherpaModelReadyDefault()
            } else {
                ensureKaldiModelReady()
            }
        }
    }

    @JvmStatic
    suspend fun ensureKaldiModelReady(): Boolean {
        // The in-process Mutex is taken before the file lock. Mutex is not reentrant, so calling
        // another ensure method from inside this block would deadlock.
        return kaldiMutex.withLock {
            SpeechModelFileIO.withSpeechModelLock(ApplicationImpl.getContext()) {
                ensureKaldiModelReadyLocked()
            }
        }
    }

    @JvmStatic
    suspend fun ensureScamClassifierReadyByName(
        context: android.content.Context,
        fetchRemote: Boolean,
        modelArchiveName: String,
    ): ScamClassifierFiles? {
        return ensureScamClassifierReady(
            context,
            fetchRemote,
            ScamClassifierBundle.create(
                context,
                ClassifierBundles.bundleIdFor(modelArchiveName),
            ),
        )
    }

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

    @JvmStatic
    suspend fun ensureSherpaModelReadyDefault(): SpeechModels.ModelConfig? {
        val lang = LanguageTags.languageCode
        return ensureSherpaModelReady(
            ApplicationImpl.getContext(),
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
        // Uses kaldiMutex and the same file lock as the Kaldi path, so Kaldi and Sherpa
        // preparation never run at the same time.
        return kaldiMutex.withLock {
            SpeechModelFileIO.withSpeechModelLock(context) {
                ensureSherpaModelReadyLocked(context, lang, variant)
            }
        }
    }

    @JvmStatic
    fun ensureSherpaModelReadyBlocking(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): SpeechModels.ModelConfig? {
        // Blocks the calling thread for the whole wait, extraction and any download.
        return runBlocking {
            ensureSherpaModelReady(context, lang, variant)
        }
    }

    @JvmStatic
    fun getKaldiModelPath(): String? {
        val context = ApplicationImpl.getContext()
        val languageTag = LanguageTags.languageTag
        b_2.a("getKaldiModelPath %s", languageTag)

        val expectedSourceAsset = ModelArchive(languageTag)
        // Both !! throw if there is no application context or no asset path, even though the
        // return type allows null.
        if (expectedSourceAsset.isSupported() && SpeechModelFileIO.hasModelDir(context!!, expectedSourceAsset.getAssetPath()!!)) {
            val modelPath = SpeechModelFileIO.filesPath(context, expectedSourceAsset.getAssetPath())
            b_2.a("getKaldiModelPath found at %s", modelPath)
            return modelPath
        }

        // Used when the language has no supported archive or it is not extracted; null when this
        // directory is absent too.
        val fallbackPath = SpeechModelFileIO.findModelDir(context!!, "model-android")
        if (fallbackPath != null) {
            b_2.a("getKaldiModelPath fallback to %s", fallbackPath)
        }

        return fallbackPath
    }

    @JvmStatic
    fun isSherpaModelReady(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): Boolean {
        // Takes no lock and does not compare the version stamp, unlike the preparation path.
        return SpeechModelConfig(context, lang, variant).isResolvable()
    }

    private fun isScamClassifierReady(): Boolean {
        return SpeechModels.isSherpaSupported(LanguageTags.languageCode)
    }

    /**
     * Counts only direct child files; subdirectories add 0. For example, files of 10 and 20 bytes
     * plus one subfolder give 30. A missing or unreadable dir gives 0.
     */
    private fun directorySize(dir: File): Long {
        val children = dir.listFiles() ?: return 0L
        var total = 0L
        for (c in children) {
            total += if (c.isFile) c.length() else 0
        }
        return total
    }

    private suspend fun ensureKaldiModelReadyLocked(): Boolean {
        val context = ApplicationImpl.getContext()
        val languageTag = LanguageTags.languageTag
        val expectedSourceAsset = ModelArchive(languageTag)

        // An unsupported language returns false without touching disk.
        if (!expectedSourceAsset.isSupported()) return false

        val extractDir = SpeechModelFileIO.filesFile(context!!, expectedSourceAsset.getAssetPath()!!)
        val appVersion = SpeechModelFileIO.getAppVersionCode(context)

        // Reused only if non-empty and stamped with the current app version code, so an app update
        // forces re-extraction.
        if (SpeechModelFileIO.isNonEmptyDirectory(extractDir) &&
            SpeechModelFileIO.isVersionCurrent(extractDir, appVersion)
        ) {
            return true
        }

        // Wiped first so files from a partial or older extraction are not mixed with the new ones.
        if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
        SpeechModelFileIO.extractAssetForCurrentVersion(context, expectedSourceAsset.getZipName()!!, extractDir)

        if (SpeechModelFileIO.isNonEmptyDirectory(extractDir)) return true

        // Bundled asset unusable: fall back to downloading the model.
        if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
        SpeechModelNetworkIO.ensureModel(context, expectedSourceAsset.getDownloadUrl()!!, extractDir)

        return SpeechModelFileIO.isNonEmptyDirectory(extractDir)
    }

    private suspend fun ensureScamClassifierReadyLocked(
        context: android.content.Context,
        canDownload: Boolean,
        desc: ScamClassifierBundle,
    ): ScamClassifierFiles? {
        if (!desc.isWellFormed) return null

        val bundleDirFile = SpeechModelFileIO.filesFile(context, desc.getBundlePath())
        var modelSource: String
        // Freshness is keyed to the bundle checksum, not the app version, so app updates alone
        // never re-extract the classifier.
        if (desc.isInstalled() &&
            SpeechModelFileIO.isVersionCurrent(bundleDirFile, desc.getChecksumValue())
        ) {
            modelSource = "already_on_disk"
        } else {
            if (bundleDirFile.exists()) SpeechModelFileIO.deleteRecursively(bundleDirFile)
            SpeechModelFileIO.extractAsset(
                context,
                desc.getZipName(),
                bundleDirFile,
                desc.getChecksumValue(),
                desc.getBundleDir(),
                desc.getLanguage(),
            )
            modelSource = "bundled_asset"
        }

        // Downloads only if extraction left no usable bundle; with canDownload false this case
        // returns null below.
        if (!desc.isInstalled() && canDownload) {
            if (bundleDirFile.exists()) SpeechModelFileIO.deleteRecursively(bundleDirFile)
            val downloadStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logScamModelDownloadStarted(desc.getZipName())
            // err can be null even on failure, so success is judged by isInstalled, not by err.
            val err = SpeechModelNetworkIO.download(
                context, desc.getDownloadUrl(), bundleDirFile,
                desc.getChecksumValue(), desc.getSha256(),
            )
            if (desc.isInstalled()) {
                AnalyticsLogger.logScamModelDownloadSuccess(
                    desc.getZipName(),
                    directorySize(bundleDirFile),
                    SystemClock.elapsedRealtime() - downloadStartMs,
                )
                modelSource = "remote_url"
            } else {
                AnalyticsLogger.logScamModelDownloadFailed(
                    desc.getZipName(),
                    err ?: "download_produced_invalid_state",
                )
            }
        }

        if (!desc.isInstalled()) {
            b_2.x(
                "Scam classifier not ready after extract%s: %s",
                if (canDownload) "+download" else "",
                desc.getZipName(),
            )
            return null
        }

        b_2.k("Scam classifier ready: %s (%s)", desc.getZipName(), modelSource)

        // Remove stale classifier directories that are no longer referenced.
        val keepDirNames = ScamClassifierBundle.knownDirNames(context) + bundleDirFile.name
        val classifierRoot = SpeechModelFileIO.filesFile(context, "scam-classifier")
        // The current bundle dir is in keepDirNames even if knownDirNames omits it. listFiles is
        // null when the root is missing, and then nothing is deleted.
        classifierRoot.listFiles()
            ?.filter { it.name !in keepDirNames }
            ?.forEach { SpeechModelFileIO.deleteRecursively(it) }

        return desc.resolveFiles(modelSource)
    }

    private suspend fun ensureSherpaModelReadyLocked(
        context: android.content.Context,
        lang: String,
        variant: SpeechModels.ModelVariant,
    ): SpeechModels.ModelConfig? {
        val config = SpeechModelConfig(context, lang, variant)
        val extractDir = SpeechModelFileIO.filesFile(context, config.getModelDir())
        val appVersion = SpeechModelFileIO.getAppVersionCode(context)
        val modelVariantLabel = variant.name
        // Both a resolvable layout and a matching version stamp are needed to skip extraction.
        val isAlreadyOnDisk = config.isResolvable() &&
            SpeechModelFileIO.isVersionCurrent(extractDir, appVersion)
        var modelSource = if (isAlreadyOnDisk) {
            "already_on_disk"
        } else {
            "unknown"
        }

        if (!isAlreadyOnDisk) {
            if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
            val extractStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logSherpaModelExtractStarted(lang, modelVariantLabel, config.getArchiveName())
            SpeechModelFileIO.extractAssetForCurrentVersion(context, config.getArchiveName(), extractDir)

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

        // Re-checked after extraction, so this runs only when the bundled archive did not yield a
        // resolvable model.
        if (!config.isResolvable()) {
            if (extractDir.exists()) SpeechModelFileIO.deleteRecursively(extractDir)
            val downloadStartMs = SystemClock.elapsedRealtime()
            AnalyticsLogger.logSherpaModelDownloadStarted(lang, modelVariantLabel, config.getArchiveUrl())
            // runCatching catches every Throwable, including cancellation. It is logged, then
            // rethrown, so callers get the exception rather than null. withLock still releases the
            // mutex.
            runCatching {
                SpeechModelNetworkIO.ensureModel(context, config.getArchiveUrl(), extractDir)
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

        // Reached when neither the bundled archive nor the download produced a resolvable model.
        if (!config.isResolvable()) {
            b_2.x("Model not ready after extract+download: %s/%s", lang, variant)
            return null
        }

        // Drop legacy copies of this model from older directory layouts.
        SpeechModelFileIO.deleteRelativeDir(context, "model-android/${config.getModelName()}")
        SpeechModelFileIO.deleteRelativeDir(context, "bundled-model-android/${config.getModelName()}")

        // modelSource records which of the three paths supplied the files.
        return config.resolveFiles().copy(modelSource = modelSource)
    }
}
