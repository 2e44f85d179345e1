/*
 * Downloads a ZIP model archive over HTTP, optionally checks its SHA-256, extracts it and stamps
 * the destination with a version code. The shared lazily built client streams the body into a
 * timestamped cache file, hashing each chunk as it is written. Only after the hash check passes is
 * the archive extracted and the version file written. Failures come back as short strings rather
 * than exceptions, and an I/O error also removes the destination directory.
 */
package com.dalratia.app.pipeline.speech.models

import logging.Logger2
import android.content.Context
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object SpeechModelNetworkIO {
    /**
     * Built on first use and shared by every download; the 120-second read timeout limits each
     * wait for data, not the whole transfer.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Download and extract a ZIP model on the IO dispatcher.
     *
     * @param url HTTP(S) URL to a ZIP containing the model files
     * @param destDir Directory to extract into
     * @param versionCode Version code to write after successful extraction
     * @param sha256 Expected SHA-256 of the ZIP, or null to skip the check
     * @return null on success, or a string explaining the failure:
     *         "http_XXX", "empty_body", "sha256_mismatch", or "<ExceptionClass>: <message>" for I/O errors
     */
    suspend fun download(context: Context, url: String, destDir: File, versionCode: Int, sha256: String?): String? =
        withContext(Dispatchers.IO) {
            // The millisecond timestamp keeps concurrent downloads from sharing one cache file.
            val archiveFile = File(context.cacheDir, "sync_download_${System.currentTimeMillis()}.zip")
            Logger2.debug("Sync downloading model from %s", url)

            val startDownload = SystemClock.elapsedRealtime()
            // With no expected hash the digest stays null, so the optional updates in the read
            // loop cost nothing.
            val digest = if (sha256 != null) MessageDigest.getInstance("SHA-256") else null
            val request = Request.Builder().url(url).build()
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Logger2.warn("Sync model download failed: HTTP %d for %s", response.code, url)
                        // Returning from withContext leaves the use block, so the response is
                        // still closed.
                        return@withContext "http_${response.code}"
                    }
                    val body = response.body ?: run {
                        Logger2.warn("Sync model download failed: empty body for %s", url)
                        return@withContext "empty_body"
                    }
                    FileOutputStream(archiveFile).use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(8192)
                            val contentLen = body.contentLength()
                            var totalBytes = 0L
                            var bytesRead: Int
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                out.write(buffer, 0, bytesRead)
                                // Hashing the same bytes as they are written avoids reading the
                                // archive a second time.
                                digest?.update(buffer, 0, bytesRead)
                                totalBytes += bytesRead
                                // Log progress roughly once per MiB
                                if (contentLen > 0 && totalBytes % (1024 * 1024) < 8192) {
                                    // For example, 524288 bytes of a 1048576-byte body logs 50; a
                                    // server that sends no length gives -1, and logging is
                                    // skipped.
                                    Logger2.debug("Sync download: %d%%", (totalBytes * 100 / contentLen).toInt())
                                }
                            }
                        }
                    }
                    val downloadTime = SystemClock.elapsedRealtime() - startDownload
                    if (digest != null) {
                        // Each byte becomes two lowercase hex digits, and the case-insensitive
                        // comparison below still accepts an uppercase expected hash.
                        val computedHash = digest.digest().joinToString("") { "%02x".format(it) }
                        if (!computedHash.equals(sha256, ignoreCase = true)) {
                            Logger2.warn("Sync model download failed: sha256 %s, expected %s for %s", computedHash, sha256, url)
                            // Only the archive is removed here, because extraction has not started
                            // and destDir is untouched.
                            archiveFile.delete()
                            return@withContext "sha256_mismatch"
                        }
                    }
                    Logger2.debug("Sync download complete in %dms, extracting to %s", downloadTime, destDir.absolutePath)

                    destDir.mkdirs()
                    ZipUtils.extractZip(archiveFile, destDir)
                    // The version file is written only after extractZip returns, so a failed
                    // extraction leaves no version stamp.
                    SpeechModelFileIO.writeVersionFile(destDir, versionCode)
                    archiveFile.delete()
                    val totalTime = SystemClock.elapsedRealtime() - startDownload
                    Logger2.debug("Sync download + extract complete in %dms", totalTime)
                }
                // Null is the success value returned by withContext.
                null // success
            } catch (e: IOException) {
                Logger2.error(e, "Failed to sync download/extract model from %s", url)
                if (archiveFile.exists()) archiveFile.delete()
                // This deletes the whole destination directory, including any files that were in
                // it before this download.
                if (destDir.exists()) SpeechModelFileIO.deleteRecursively(destDir)
                "${e.javaClass.simpleName}: ${e.message}"
            }
        }

    /**
     * Download the model from [url] into [destDir] without a checksum, marking it with the
     * app's version code.
     */
    suspend fun ensureModel(context: Context, url: String, destDir: File) {
        // The installed app's version code is used as the model version.
        val versionCode = SpeechModelFileIO.getAppVersionCode(context)
        download(context, url, destDir, versionCode, null)
    }
}
