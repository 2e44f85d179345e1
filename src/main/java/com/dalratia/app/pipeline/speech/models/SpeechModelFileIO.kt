/*
 * Unpacks zipped speech-model assets from the APK into app storage and provides helpers to find,
 * check, delete and lock model directories. extractAsset first checks the .version sentinel with
 * isVersionCurrent. If that check fails, it finds the zip with findAsset, trying the plain folder
 * and then a language folder named through languageCodeOf. It then copies the zip to cacheDir,
 * unzips it with ZipUtils and only then calls writeVersionFile. A failed extraction deletes the
 * destination directory, so it never looks current. The lock helpers run a block while holding an
 * exclusive lock on a file in noBackupFilesDir, which serializes that work across processes.
 */
package com.dalratia.app.pipeline.speech.models

import logging.Logger2
import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File I/O primitives for model assets: zip extraction (with .version
 * sentinels for "extracted and current"), external model-dir discovery,
 * file-validity probing, and cross-process file locks.
 *
 * All operations that can block (file copy, zip extract) are off the
 * main thread via Dispatchers.IO.
 */
internal object SpeechModelFileIO {

    const val MODEL_DIR_NAME = "model-android"

    // =========================================================================
    // Zip extraction
    // =========================================================================

    private suspend fun copyAssetToFile(assets: AssetManager, assetPath: String, destFile: File) {
        // Runs on the IO dispatcher and streams through an 8 KiB buffer until read returns -1.
        // FileOutputStream truncates any existing destFile, so a leftover temp copy is replaced
        // rather than appended to.
        withContext(Dispatchers.IO) {
            assets.open(assetPath).use { input ->
                FileOutputStream(destFile).use { out ->
                    val buf = ByteArray(8192)
                    var read: Int
                    while (input.read(buf).also { read = it } != -1) {
                        out.write(buf, 0, read)
                    }
                }
            }
        }
    }

    suspend fun extractAsset(
        context: Context,
        assetZip: String,
        destDir: File,
        versionCode: Int,
        assetDir: String = MODEL_DIR_NAME,
        langCode: String? = null,
    ) = withContext(Dispatchers.IO) {
        // A sentinel holding exactly this versionCode means an earlier run finished, so nothing is
        // read or written.
        if (isVersionCurrent(destDir, versionCode)) {
            Logger2.debug("Model already extracted and up to date: %s", destDir.name)
            return@withContext
        }

        val assets = context.assets
        val assetPath = findAsset(assets, assetDir, assetZip, langCode)
        if (assetPath == null) {
            Logger2.warn("Asset zip not found: %s", assetZip)
            return@withContext
        }

        Logger2.debug("Extracting %s from %s to %s", assetZip, assetPath, destDir.absolutePath)

        // ZipUtils.extractZip is given a File, so the asset stream is copied to a temp file first;
        // the finally block removes it on success and on failure.
        val tempZip = File(context.cacheDir, "model_extract_$assetZip")
        try {
            copyAssetToFile(assets, assetPath, tempZip)
            destDir.mkdirs()
            ZipUtils.extractZip(tempZip, destDir)
            // The sentinel is written last, so an interrupted run leaves none and the next call
            // extracts again.
            writeVersionFile(destDir, versionCode)
            Logger2.debug("Extraction complete: %s", assetZip)
        } catch (e: IOException) {
            Logger2.error(e, "Failed to extract %s", assetZip)
            if (destDir.exists()) deleteRecursively(destDir)
        } finally {
            tempZip.delete()
        }
    }

    suspend fun extractAssetForCurrentVersion(
        context: Context,
        assetZip: String,
        destDir: File,
    ) {
        // getAppVersionCode yields 0 when package info cannot be read, so the sentinel then
        // records 0.
        extractAsset(context, assetZip, destDir, getAppVersionCode(context))
    }

    // =========================================================================
    // Asset helpers
    // =========================================================================

    private fun findAsset(
        assets: AssetManager,
        dir: String,
        fileName: String,
        langCode: String? = null,
    ): String? {
        // An IOException from list is treated like a missing file, and the search moves on to the
        // language folder.
        try {
            val files = assets.list(dir)
            if (files != null) {
                for (file in files) {
                    if (file == fileName) {
                        return "$dir/$fileName"
                    }
                }
            }
        } catch (_: IOException) {
        }

        // Fall back to the language-specific asset folder "<dir>#lang_<code>".
        val effectiveLang = langCode ?: languageCodeOf(fileName)
        // For example, "sherpa-en-us.zip" with no langCode gives "model-android#lang_en", and the
        // result would be "model-android#lang_en/sherpa-en-us.zip".
        val langDir = "$dir#lang_$effectiveLang"
        try {
            val files = assets.list(langDir)
            if (files != null) {
                for (file in files) {
                    if (file == fileName) {
                        return "$langDir/$fileName"
                    }
                }
            }
        } catch (_: IOException) {
        }

        return null
    }

    /**
     * Trace: "sherpa-de.zip" becomes "sherpa-de", then "de", and the first two characters are
     * "de". A name with fewer than two characters left, such as "x.zip" giving "x", is returned as
     * it stands.
     */
    fun languageCodeOf(fileName: String): String {
        var code = fileName
        if (code.endsWith(".zip")) code = code.substring(0, code.length - 4)
        if (code.startsWith("sherpa-")) code = code.substring("sherpa-".length)
        if (code.length >= 2) code = code.substring(0, 2)
        return code
    }

    // =========================================================================
    // External model-dir discovery
    // =========================================================================

    /** Returns the first non-empty subdirectory of a filesDir-relative root, or null. */
    fun findModelDir(context: Context, rootRelativeDir: String): String? {
        val root = File(context.filesDir, rootRelativeDir)
        if (!root.isDirectory) return null
        // listFiles gives no ordering guarantee, so with several non-empty subdirectories the one
        // returned depends on filesystem order.
        val subDirs = root.listFiles { it.isDirectory }
        if (subDirs != null) {
            for (dir in subDirs) {
                if (isNonEmptyDirectory(dir)) return dir.absolutePath
            }
        }
        return null
    }

    // =========================================================================
    // Version helpers
    // =========================================================================

    const val VERSION_FILE_NAME = ".version"

    /**
     * Any exception, not only NameNotFoundException, yields 0.
     */
    fun getAppVersionCode(context: Context): Int {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            info.versionCode
        } catch (_: Exception) {
            0
        }
    }

    /**
     * A write failure is only logged. extractAsset still finishes, but isVersionCurrent will
     * return false later, so the next call extracts again.
     */
    fun writeVersionFile(dir: File, versionCode: Int) {
        val versionFile = File(dir, VERSION_FILE_NAME)
        try {
            versionFile.outputStream().use { out ->
                out.write(versionCode.toString().toByteArray(Charsets.UTF_8))
            }
        } catch (e: IOException) {
            Logger2.error(e, "Failed to write version file")
        }
    }

    /**
     * The file content is trimmed before it is compared with the decimal form of expectedVersion.
     * A missing file or a read error counts as not current.
     */
    fun isVersionCurrent(dir: File, expectedVersion: Int): Boolean {
        val versionFile = File(dir, VERSION_FILE_NAME)
        if (!versionFile.exists()) return false
        return try {
            val content = String(Files.readAllBytes(versionFile.toPath()), Charsets.UTF_8).trim()
            expectedVersion.toString() == content
        } catch (_: IOException) {
            false
        }
    }

    // =========================================================================
    // Directory helpers
    // =========================================================================

    fun filesDir(context: Context, relativePath: String): File = File(context.filesDir, relativePath)

    /** Absolute path of a filesDir-relative path. */
    fun filesPath(context: Context, relativePath: String): String = filesDir(context, relativePath).absolutePath

    /** Returns the absolute path for a file inside a filesDir-relative model directory. */
    fun dirFilePath(context: Context, dirRelativePath: String, fileName: String): String =
        File(filesDir(context, dirRelativePath), fileName).absolutePath

    /**
     * Dot-files count as children, so a directory holding only .version is reported as non-empty.
     */
    fun isNonEmptyDirectory(dir: File): Boolean {
        if (!dir.exists() || !dir.isDirectory) return false
        val children = dir.list()
        return children != null && children.isNotEmpty()
    }

    fun hasModelDir(context: Context, relativePath: String): Boolean {
        return isNonEmptyDirectory(filesDir(context, relativePath))
    }

    /** Deletes a filesDir-relative model directory and everything in it. */
    fun deleteModelDir(context: Context, relativePath: String) {
        val dir = File(context.filesDir, relativePath)
        if (dir.isDirectory) {
            deleteRecursively(dir)
        }
    }

    /**
     * Children are deleted before their parent because File.delete does not remove a non-empty
     * directory. The delete results are ignored.
     */
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    /**
     * Verifies that every expected model file exists under a filesDir-relative model directory.
     * Also checks minimum file sizes for .onnx files to catch
     * corrupt/partial downloads or zip extractions.
     */
    fun areModelFilesValid(
        context: Context,
        dirRelativePath: String,
        fileNames: Array<String>,
        minOnnxBytes: Long = 1024,
    ): Boolean {
        // A missing file returns false without logging. Only names ending in .onnx get a size
        // check; with the default, a 500-byte encoder.onnx fails and 2048 bytes passes.
        val modelDir = filesDir(context, dirRelativePath)
        for (name in fileNames) {
            val file = File(modelDir, name)
            if (!file.exists()) return false
            if (name.endsWith(".onnx") && file.length() < minOnnxBytes) {
                Logger2.warn("Model file too small (corrupt?): %s (%d bytes)", name, file.length())
                return false
            }
        }
        return true
    }

    // =========================================================================
    // Cross-process file locks
    // =========================================================================

    const val SPEECH_LOCK_FILE_NAME = "speech-models.lock"
    const val SCAM_LOCK_FILE_NAME = "scam-classifier.lock"

    /**
     * Speech and scam-classifier work use separate lock files, so holding one lock never waits on
     * the other.
     */
    suspend fun <T> withSpeechModelLock(context: Context, block: suspend () -> T): T {
        return withFileLock(File(context.noBackupFilesDir, SPEECH_LOCK_FILE_NAME), block)
    }

    suspend fun <T> withScamClassifierLock(context: Context, block: suspend () -> T): T {
        return withFileLock(File(context.noBackupFilesDir, SCAM_LOCK_FILE_NAME), block)
    }

    /**
     * channel.lock() blocks an IO thread until no other process holds the file lock. The block
     * runs while the lock is held, the lock is released in finally even if the block throws, and
     * use then closes the file.
     */
    private suspend fun <T> withFileLock(lockFile: File, block: suspend () -> T): T =
        withContext(Dispatchers.IO) {
            RandomAccessFile(lockFile, "rw").use { raf ->
                val lock = raf.channel.lock()
                try {
                    block()
                } finally {
                    lock.release()
                }
            }
        }
}
