package com.dalratia.app.pipeline.speech.models

import android.content.Context
import com.dalratia.app.pipeline.text.embeddings.ClassifierBundles
import java.io.File

/**
 * Shape and install state of one scam-classifier model bundle.
 * Language-scoped bundles carry a [language] tag.
 */
class ScamClassifierBundle(
    private val context: Context,
    val zipName: String = "scam-classifier-ml6-enru-v16-w150-4fa433bb19ad.zip",
    val downloadUrl: String =
        "https://files.example/models/" +
            "scam-classifier-ml6-enru-v16-w150-4fa433bb19ad.zip",
    val sha256: String = "4fa433bb19ad871c64f8da4a6f5befcfb6b6845d6c858b7a8ce561e00b606d28",
    val bundleDir: String = DIR_NAME,
    val language: String? = null,
) {
    /** Bundle directory name derived from the zip name. */
    val bundleName: String get() = zipName.removeSuffix(".zip")

    val bundlePath: String get() = "$DIR_NAME/$bundleName"

    /** The first seven hex digits of the sha256 as an integer checksum value. */
    val checksumValue: Int get() = checksumValueOf(sha256)

    /** Every bundle artifact, resolved against an installed directory. */
    fun resolveFiles(source: String): ScamClassifierFiles {
        // Paths are built whether or not the files exist. Check isInstalled before loading.
        val dir = SpeechModelFileIO.filesDir(context, bundlePath)
        return ScamClassifierFiles(
            model = File(dir, MODEL_FILE_NAME),
            tokenizer = File(dir, TOKENIZER_FILE_NAME),
            redFlags = File(dir, RED_FLAGS_FILE_NAME),
            config = File(dir, CONFIG_FILE_NAME),
            source = source,
        )
    }

    /** Whether the zip name and the sha256 are well-formed. */
    fun isWellFormed(): Boolean =
        zipName.endsWith(".zip") && SHA256_PATTERN.matches(sha256)

    /**
     * Installed only when all four requiredFiles pass SpeechModelFileIO's validity check under
     * bundlePath.
     */
    val isInstalled: Boolean
        get() = SpeechModelFileIO.areModelFilesValid(context, bundlePath, requiredFiles)

    companion object {
        const val DIR_NAME = "scam-classifier"

        const val ASSET_DIR_NAME = "scam-classifier"
        const val MODEL_FILE_NAME = "model.int8.onnx"
        const val TOKENIZER_FILE_NAME = "tokenizer.json"
        const val RED_FLAGS_FILE_NAME = "redflags.json"
        const val CONFIG_FILE_NAME = "config.json"

        // A new artifact must be listed here as well as in resolveFiles, or isInstalled will not
        // check it.
        val requiredFiles = arrayOf(
            MODEL_FILE_NAME,
            TOKENIZER_FILE_NAME,
            RED_FLAGS_FILE_NAME,
            CONFIG_FILE_NAME,
        )

        /** Spanish classifier bundle directory. */
        const val ES_BUNDLE_DIR = "scam-classifier-es"

        /** Names of the bundles whose zip name and sha256 are well-formed. */
        fun getInstalledBundleNames(context: Context): Set<String> =
            ClassifierBundles.BundleVariant.values().asSequence()
                .map { bundleFor(context, it) }
                .filter { it.isWellFormed() }
                .map { it.bundleName }
                .toSet()

        // ENRU relies on the constructor defaults, while ES overrides every field and carries the
        // "es" language tag. The when is exhaustive, so a new BundleVariant needs a branch here.
        fun bundleFor(context: Context, bundle: ClassifierBundles.BundleVariant): ScamClassifierBundle =
            when (bundle) {
                ClassifierBundles.BundleVariant.ENRU -> ScamClassifierBundle(context)
                ClassifierBundles.BundleVariant.ES -> ScamClassifierBundle(
                    context = context,
                    zipName = "scam-classifier-ml6-es-v2-w150-1f196e3a8fab.zip",
                    downloadUrl = "https://files.example/models/" +
                        "scam-classifier-ml6-es-v2-w150-1f196e3a8fab.zip",
                    sha256 = "1f196e3a8fab688cc3e25ee7006e9fe8f45689f7beb089920f30c4463b5bdfb2",
                    bundleDir = ES_BUNDLE_DIR,
                    language = "es",
                )
            }

        // Seven hex digits are at most 0xFFFFFFF = 268435455, so the value always fits in an Int.
        // For example, a digest starting "00000ff" gives 255. A non-hex prefix throws
        // NumberFormatException.
        fun checksumValueOf(sha256: String): Int = sha256.take(7).toInt(16)

        // Lowercase hex only, exactly 64 characters, because matches requires the whole string to
        // match.
        private val SHA256_PATTERN = Regex("[0-9a-f]{64}")
    }
}
