package com.dalratia.app.pipeline.text.locallm

import android.content.Context
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Downloads the model files listed in [LocalModelCatalog] to app-internal
 * storage. The downloader:
 *
 * 1. checks disk for real byte length — a `.part` file is never reported
 *    complete from disk size alone,
 * 2. downloads via `OkHttpClient` from the catalog URL — resumable with
 *    HTTP `Range` requests if a partial file exists,
 * 3. verifies SHA-256 on completion (atomic rename so no partial file
 *    survives under the final name),
 * 4. reports progress through [ProgressListener].
 *
 * Storage path: `File(context.filesDir, "local-llm/<model dir>")`. FilesDir
 * is private to the app and is deleted with the app on uninstall.
 *
 * An existing file is hashed only when its size matches the catalog's
 * declared size; any other file is downloaded again.
 */
class BaseTileView(private val appContext: Context) {

    /**
     * The read timeout limits each gap between reads, not the whole download.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    fun interface ProgressListener {
        // bytesDone counts across all shards against the catalog total, and it is called on the
        // downloading thread.
        fun onProgress(bytesDone: Long, totalBytes: Long)
    }

    private fun modelDir(): File = File(appContext.filesDir, "local-llm/" + LocalModelCatalog.modelDirName())

    /**
     * Synchronous download + verify. Returns `true` if every shard is
     * present, the right size, and SHA-256-matches the catalog. **Must**
     * be invoked off the main thread.
     *
     * Resume support: if a partial file exists at expected path and its
     * length is smaller than `expectedSize`, we resume by sending a
     * `Range: bytes=<existingLength>-` header. A 206 response is appended
     * to the partial file; if the server returned a 200 instead, we treat
     * it as a fresh download and overwrite.
     */
    fun downloadAll(progress: ProgressListener? = null): Boolean {
        val dir = modelDir()
        dir.mkdirs()
        val total = LocalModelCatalog.totalBytes()
        var cumulative = 0L
        for (spec in LocalModelCatalog.ALL) {
            val finalFile = File(dir, spec.fileName)
            // Skip shards that are already complete + verified.
            if (finalFile.isFile
                && finalFile.length() == spec.expectedSize
                && verifySha256(finalFile, spec.sha256Hex)
            ) {
                Logger2.debug("LocalLlm download: %s already valid (skip)", spec.fileName)
                cumulative += spec.expectedSize
                progress?.onProgress(cumulative, total)
                continue
            }
            val perShardSize = spec.expectedSize
            try {
                val ok = downloadFile(spec, finalFile) { bytesInShard ->
                    progress?.onProgress(cumulative + bytesInShard, total)
                }
                // Shards verified earlier stay under their final names. The unfinished .part is
                // left on disk so the next call can resume it.
                if (!ok) return false
                // Verify after the atomic rename; a mismatching file is deleted.
                if (!verifySha256(finalFile, spec.sha256Hex)) {
                    Logger2.warn("LocalLlm download: SHA-256 mismatch on %s, deleting", spec.fileName)
                    finalFile.delete()
                    return false
                }
                // This adds the declared size, not the bytes received, so after each shard the
                // progress matches the catalog total.
                cumulative += perShardSize
                progress?.onProgress(cumulative, total)
            } catch (e: IOException) {
                // Any IO error aborts the whole run. Completed shards and the current .part remain
                // on disk.
                Logger2.error(e, "LocalLlm download: IO error on %s", spec.fileName)
                return false
            }
        }
        Logger2.info("LocalLlm download: complete (%d bytes)", total)
        return true
    }

    /**
     * Stream-download one shard. Handles resume + atomic rename. Reports
     * the number of bytes of this shard written so far via [onBytes].
     */
    private fun downloadFile(
        spec: LocalModelCatalog.ModelFile,
        finalFile: File,
        onBytes: (Long) -> Unit,
    ): Boolean {
        val tmp = File(finalFile.parentFile, finalFile.name + ".part")
        // A leftover .part at or past the expected size can't be a valid prefix, so it is dropped
        // and the shard downloads from byte 0 with no Range header.
        var startOffset: Long = if (tmp.exists()) tmp.length() else 0L
        if (startOffset >= spec.expectedSize) {
            // The .part file is already at or past the expected size. Drop and restart.
            tmp.delete()
            startOffset = 0L
        }
        val req = Request.Builder().url(spec.downloadUrl)
        if (startOffset > 0L) {
            Logger2.info(
                "LocalLlm download: resuming %s at %d bytes",
                spec.fileName, startOffset,
            )
            req.header("Range", "bytes=$startOffset-")
        } else {
            Logger2.info("LocalLlm download: starting %s (%d bytes)", spec.fileName, spec.expectedSize)
        }
        client.newCall(req.build()).execute().use { resp ->
            // 200 (full body — server ignored Range) or 206 (partial content)
            // are the success codes. Anything else is a hard fail.
            if (!resp.isSuccessful || (resp.code != 200 && resp.code != 206)) {
                Logger2.warn(
                    "LocalLlm download: bad response %d for %s",
                    resp.code, spec.fileName,
                )
                return false
            }
            val body = resp.body ?: run {
                Logger2.warn("LocalLlm download: empty body for %s", spec.fileName)
                return false
            }
            // If we got a 200 after asking for a Range, the server is
            // re-sending the whole file. Wipe the .part file.
            val effectiveStart = when (resp.code) {
                200 -> 0L
                206 -> {
                    // Server honored the Range — sanity-check the Content-Range header.
                    // A missing or zero start means the body starts from the beginning.
                    val crHeader = resp.header("Content-Range")
                    val parsed = parseRangeStart(crHeader)
                    // A 206 whose Content-Range start is missing or 0 carries the whole file, so
                    // the .part is overwritten. Any other start that differs from the one asked
                    // for fails, and the .part stays for the next call.
                    if (parsed == null || parsed != startOffset) {
                        if (parsed == null || parsed == 0L) {
                            0L
                        } else {
                            Logger2.warn(
                                "LocalLlm download: unexpected Content-Range %s for %s (asked for %d)",
                                crHeader, spec.fileName, startOffset,
                            )
                            return false
                        }
                    } else startOffset
                }
                else -> return false
            }
            // Appending only when the body starts past 0 keeps the .part a contiguous prefix of
            // the shard.
            val writeAppend = effectiveStart > 0L
            if (!writeAppend && tmp.exists()) tmp.delete()
            // Append to .part for resume, or write fresh.
            FileOutputStream(tmp, writeAppend).use { out ->
                body.byteStream().use { ins ->
                    val buf = ByteArray(64 * 1024)
                    // The count starts at the resume offset, so onBytes and the size check use
                    // whole-shard positions. For example, resuming at 40,000,000 of 100,000,000
                    // bytes, the first 65,536-byte chunk reports 40,065,536.
                    var done: Long = effectiveStart
                    var n: Int
                    // read returns -1 at end of stream. A 0 also ends the loop, and the size check
                    // below then decides.
                    while (ins.read(buf).also { n = it } > 0) {
                        done += n
                        // The overflowing chunk is never written, so the .part holds at most
                        // expectedSize bytes and the next call drops it.
                        if (done > spec.expectedSize) {
                            // The body is larger than the expected size.
                            Logger2.warn(
                                "LocalLlm download: %s response exceeded expected %d bytes",
                                spec.fileName, spec.expectedSize,
                            )
                            return false
                        }
                        out.write(buf, 0, n)
                        onBytes(done)
                    }
                }
            }
        }
        // Final size gate before atomic rename — catches a body that ended
        // early but was closed cleanly.
        if (tmp.length() != spec.expectedSize) {
            Logger2.warn(
                "LocalLlm download: size mismatch for %s — got %d, expected %d",
                spec.fileName, tmp.length(), spec.expectedSize,
            )
            return false
        }
        // renameTo may not replace an existing target on every platform, so the old file is
        // removed first.
        if (finalFile.exists()) finalFile.delete()
        if (!tmp.renameTo(finalFile)) {
            Logger2.warn("LocalLlm download: rename failed for %s", spec.fileName)
            return false
        }
        return true
    }

    private fun parseRangeStart(s: String?): Long? {
        // Returning null makes the caller treat the body as starting at 0.
        if (s == null || s.isBlank()) return null
        // Format: "bytes <start>-<end>/<total>"
        val m = Regex("bytes\\s+(\\d+)-").find(s) ?: return null
        return m.groupValues[1].toLongOrNull()
    }

    /**
     * Compute SHA-256 over [file] and compare against [expectedHex].
     * Reads in 64 KiB chunks to keep peak memory low.
     */
    private fun verifySha256(file: File, expectedHex: String): Boolean {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { ins -> updateDigest(ins, md) }
        // This gives two lowercase hex digits per byte. The compare ignores case, so catalog
        // hashes may be upper case.
        val actual = md.digest().joinToString("") { "%02x".format(it) }
        return actual.equals(expectedHex, ignoreCase = true)
    }

    private fun updateDigest(ins: InputStream, md: MessageDigest) {
        val buf = ByteArray(64 * 1024)
        var n: Int
        while (ins.read(buf).also { n = it } > 0) md.update(buf, 0, n)
    }
}
