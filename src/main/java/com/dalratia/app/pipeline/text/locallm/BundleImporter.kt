/*
 * Copies a zip bundle from a content URI into a versioned folder under the app's files directory,
 * and checks it while it streams. importBundle reads the URI once through a DigestInputStream, so
 * the hash of the whole archive builds up while the ZipInputStream walks its entries. Each
 * expected entry goes to importEntry, which writes a .part file, checks its size and hash, and
 * then renames it into place. Unknown entries are skipped. Every failure except an unopenable URI
 * ends in clearBundleDir and a false result.
 */
package com.dalratia.app.pipeline.text.locallm

import logging.Logger2

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream

/**
 * Imports a `.zip` bundle from a content URI into the app's private storage at
 * `<filesDir>/local-llm/<bundleVersion>/`. Verifies each file's size + SHA-256 against
 * [LocalLlmBundleSpec.requiredFiles], plus the zip-wide SHA-256 against
 * [LocalLlmBundleSpec.bundleSha256].
 *
 * On any corruption the files in the bundle directory are removed so the next attempt starts clean.
 */
internal class BundleImporter(private val appContext: Context) {

    fun importBundle(uri: Uri): Boolean {
        bundleDir.mkdirs()
        // associateBy keeps the last spec when two specs share a file name.
        val expectedByName = LocalLlmBundleSpec.requiredFiles.associateBy { it.fileName }
        val seenEntries = mutableSetOf<String>()
        // Shared with the DigestInputStream below and read only at the end, after the stream is
        // drained.
        val digest = MessageDigest.getInstance("SHA-256")
        try {
            appContext.contentResolver.openInputStream(uri)?.use { raw ->
                val src = DigestInputStream(raw, digest)
                ZipInputStream(src).use { zin ->
                    while (true) {
                        val entry = zin.nextEntry ?: break
                        val expected = expectedByName[entry.name]
                        if (expected == null) {
                            Logger2.warn("BundleImport: skipping unexpected entry %s", entry.name)
                            zin.closeEntry()
                            continue
                        }
                        // importEntry consumes only the current entry, because ZipInputStream.read
                        // returns -1 at the entry's end.
                        if (!importEntry(zin, expected)) {
                            clearBundleDir()
                            return false
                        }
                        // A repeated entry name is imported again and overwrites the earlier copy.
                        seenEntries += entry.name
                        zin.closeEntry()
                    }
                    // Drain the rest of the stream so the zip-wide digest sees every byte.
                    val buf = ByteArray(64 * 1024)
                    // Reads src rather than zin, since zin reports end of stream after the last
                    // entry even though trailing bytes remain.
                    while (src.read(buf) > 0) {
                        // discard
                    }
                }
            } ?: run {
                // Returns without clearing, so files from an earlier import stay in place.
                Logger2.debug("BundleImport: cannot open URI %s", uri)
                return false
            }

            // Set difference, for example expected {a, b} minus seen {a} leaves {b}.
            val missing = expectedByName.keys - seenEntries
            if (missing.isNotEmpty()) {
                Logger2.debug("BundleImport: missing required files in bundle: %s", missing)
                clearBundleDir()
                return false
            }

            // digest() also resets the shared digest, so it is called once.
            val actualBundleSha = digest.digest().toHexString()
            if (!actualBundleSha.equals(LocalLlmBundleSpec.bundleSha256, ignoreCase = true)) {
                Logger2.debug(
                    "BundleImport: bundle SHA-256 mismatch; got %s expected %s",
                    actualBundleSha,
                    LocalLlmBundleSpec.bundleSha256,
                )
                clearBundleDir()
                return false
            }
            Logger2.info("BundleImport: complete")
            return true
        } catch (e: IOException) {
            Logger2.warn(e, "BundleImport: IO error")
            clearBundleDir()
            return false
        } catch (e: Throwable) {
            Logger2.warn(e, "BundleImport: unexpected error")
            clearBundleDir()
            return false
        }
    }

    /** Streams one inner file with rolling size + SHA-256 verification. Returns true on
     *  success; on a size or hash mismatch deletes the partial file. */
    private fun importEntry(input: ZipInputStream, expected: LocalLlmBundleSpec.BundleFile): Boolean {
        // The verified content appears under the final name only through the rename below.
        val partial = File(bundleDir, expected.fileName + ".part")
        val final = File(bundleDir, expected.fileName)
        if (partial.exists()) partial.delete()

        val digest = MessageDigest.getInstance("SHA-256")
        var totalBytes = 0L
        partial.outputStream().use { out ->
            val buf = ByteArray(64 * 1024)
            var read: Int
            while (true) {
                // The buffer is non-empty, so 0 does not occur and -1 marks the entry's end.
                read = input.read(buf)
                if (read <= 0) break
                out.write(buf, 0, read)
                digest.update(buf, 0, read)
                totalBytes += read
            }
        }
        // Size is compared first, for example 1000 bytes read against 1024 expected fails before
        // the hash is checked.
        if (totalBytes != expected.sizeBytes) {
            Logger2.debug(
                "BundleImport: %s size mismatch, got %d expected %d",
                expected.fileName,
                totalBytes,
                expected.sizeBytes,
            )
            partial.delete()
            return false
        }
        val actualSha = digest.digest().toHexString()
        if (!actualSha.equals(expected.sha256, ignoreCase = true)) {
            Logger2.debug(
                "BundleImport: %s SHA-256 mismatch; got %s expected %s",
                expected.fileName,
                actualSha,
                expected.sha256,
            )
            partial.delete()
            return false
        }
        if (final.exists()) final.delete()
        // On failure the .part file stays, and the caller's clearBundleDir removes it.
        if (!partial.renameTo(final)) {
            Logger2.debug("BundleImport: rename failed for %s.part", expected.fileName)
            return false
        }
        return true
    }

    /**
     * Recomputed on every access from the spec's current bundleVersion.
     */
    private val bundleDir: File
        get() = File(appContext.filesDir, "local-llm/${LocalLlmBundleSpec.bundleVersion}")

    private fun clearBundleDir() {
        // Deletes only direct children, and listFiles gives null when the directory is missing,
        // which skips the loop.
        bundleDir.listFiles()?.forEach { it.delete() }
    }

    /**
     * Formats signed bytes as two unsigned hex digits, for example -1 gives "ff" and 10 gives
     * "0a".
     */
    private fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }
}
