/*
 * Stores precomputed sentence embeddings for three reference groups (scam, control, concept) in a
 * little-endian binary file under the app's files directory, and reads them back. save writes a
 * header with the format version and the model file's last-modified time and size, then each group
 * in turn. load reads the whole file and rejects it when the version or model metadata differ,
 * then decodes the groups in the same order. validateEmbeddings then checks counts, vector length
 * and expected keys, and any mismatch makes load return null so the caller has to recompute. Reads
 * and writes run on the IO dispatcher, and clear removes the file.
 */
package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2
import com.dalratia.app.ApplicationImpl
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EmbeddingsReferenceCache {
    /**
     * The path is relative to the app's filesDir, and getCacheFile resolves it again on every
     * call.
     */
    val cachePath = "sentence-embeddings/MiniLM-L12-v2/scam-embeddings.cache"

    companion object {
        const val NAME = "EmbeddingsReferenceCache"
        /**
         * save writes this value first and load rejects any file holding a different value, so a
         * change to the layout needs a new number here.
         */
        private const val CACHE_VERSION = 2
        /**
         * load accepts a file only if every stored vector has this length; each such vector takes
         * 384 × 4 = 1536 bytes on disk.
         */
        private const val EMBEDDING_DIMENSION = 384
    }

    /**
     * Each map goes from reference text to its vector, one map per section of the file.
     */
    data class LoadedEmbeddings(
        val scam: Map<String, FloatArray>,
        val control: Map<String, FloatArray>,
        val concept: Map<String, FloatArray>,
    )

    /**
     * Once the file is deleted, the next load finds no file and returns null.
     */
    suspend fun clear(): Unit = withContext(Dispatchers.IO) {
        if (getCacheFile().exists()) {
            getCacheFile().delete()
            Logger2.debug("Deleted embeddings cache file")
        }
    }


    fun exists(): Boolean = getCacheFile().exists()

    private fun getCacheFile() = File(ApplicationImpl.getAppContext().filesDir, cachePath)

    /**
     * The pair (lastModified, length) serves as the model's fingerprint. A null path or a missing
     * file gives null, and that stops both load and save.
     */
    private fun readFileMetadata(path: String?): Pair<Long, Long>? {
        if (path == null) return null
        val file = File(path)
        if (!file.exists()) return null
        val lastModified = file.lastModified()
        val size = file.length()
        return Pair(lastModified, size)
    }

    // Cache layout: version, model timestamp, model size, then scam, control and concept sections,
    // each a count followed by (key length, key bytes, embedding length, floats) entries.
    suspend fun load(
        modelFilePath: String?,
        expectedScamReferences: List<String>,
        expectedControlReferences: List<String>,
        expectedConceptReferences: List<String> = emptyList(),
    ): LoadedEmbeddings? = withContext(Dispatchers.IO) {
        // Any exception while decoding, such as a buffer underflow from a truncated file, is
        // caught below and turned into null.
        try {
            if (!getCacheFile().exists()) {
                Logger2.debug("Cache file does not exist")
                return@withContext null
            }

            if (modelFilePath == null) {
                Logger2.debug("null modelPath - bailing out")
                return@withContext null
            }

            FileInputStream(getCacheFile()).use { input ->
                val fileSize = getCacheFile().length().toInt()
                // The whole file goes into one buffer sized from the file length, so the header
                // and all entries are decoded from memory.
                val buffer = ByteBuffer.allocate(fileSize)
                // This must match the byte order save uses, or every int, long and float would
                // decode wrongly.
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                val read = input.read(buffer.array())
                if (read != fileSize) {
                    Logger2.warn("Cache file size mismatch")
                    return@withContext null
                }

                val version = buffer.getInt()
                if (version != CACHE_VERSION) {
                    Logger2.warn("Cache version mismatch - expected $CACHE_VERSION, got $version")
                    return@withContext null
                }

                // These two longs follow the 4-byte version, so the header is 20 bytes in total.
                val cachedTimestamp = buffer.getLong()
                val cachedSize = buffer.getLong()
                val currentMetadata = readFileMetadata(modelFilePath)

                if (currentMetadata == null) {
                    Logger2.warn("Cannot validate cache - current model metadata not available")
                    return@withContext null
                }

                // A change in either value invalidates the cache. For example, a replaced model
                // file with the same size but a newer timestamp is rejected.
                if (cachedTimestamp != currentMetadata.first || cachedSize != currentMetadata.second) {
                    Logger2.warn("Model changed - cached: ts=$cachedTimestamp size=$cachedSize, current: ts=${currentMetadata.first} size=${currentMetadata.second}")
                    return@withContext null
                }

                // Decodes one entry: key length, UTF-8 key bytes, vector length, then floats. A
                // key "abc" with 384 floats takes 4 + 3 + 4 + 1536 = 1547 bytes.
                fun readEntry(): Pair<String, FloatArray> {
                    val keyLength = buffer.getInt()
                    val keyBytes = ByteArray(keyLength)
                    buffer.get(keyBytes)
                    val key = String(keyBytes, Charsets.UTF_8)
                    val embeddingSize = buffer.getInt()
                    val embedding = FloatArray(embeddingSize)
                    for (i in 0 until embeddingSize) embedding[i] = buffer.getFloat()
                    return Pair(key, embedding)
                }

                // Entries carry no section tag, so the sections must be read in the order save
                // wrote them. A repeated key overwrites the earlier value.
                val scamEmbeddings = mutableMapOf<String, FloatArray>()
                val scamCount = buffer.getInt()
                for (i in 0 until scamCount) { val (k, v) = readEntry(); scamEmbeddings[k] = v }

                val controlEmbeddings = mutableMapOf<String, FloatArray>()
                val controlCount = buffer.getInt()
                for (i in 0 until controlCount) { val (k, v) = readEntry(); controlEmbeddings[k] = v }

                val conceptEmbeddings = mutableMapOf<String, FloatArray>()
                val conceptCount = buffer.getInt()
                for (i in 0 until conceptCount) { val (k, v) = readEntry(); conceptEmbeddings[k] = v }

                if (!validateEmbeddings(scamEmbeddings, controlEmbeddings, conceptEmbeddings,
                        expectedScamReferences, expectedControlReferences, expectedConceptReferences)) {
                    return@withContext null
                }

                Logger2.debug("Successfully loaded embeddings from cache")
                return@withContext LoadedEmbeddings(scamEmbeddings, controlEmbeddings, conceptEmbeddings)
            }
        } catch (e: Exception) {
            Logger2.error("Failed to load embeddings cache", e)
            return@withContext null
        }
    }

    private fun validateEmbeddings(
        scam: Map<String, FloatArray>,
        control: Map<String, FloatArray>,
        concept: Map<String, FloatArray>,
        expectedScam: List<String>,
        expectedControl: List<String>,
        expectedConcept: List<String>,
    ): Boolean {
        // Equal sizes plus the presence of every expected key (checked below) mean each map holds
        // exactly the expected keys, provided the expected list has no repeats.
        if (scam.size != expectedScam.size || control.size != expectedControl.size ||
            concept.size != expectedConcept.size) {
            Logger2.warn("Cache reference count mismatch - expected ${expectedScam.size}/${expectedControl.size}/${expectedConcept.size}, got ${scam.size}/${control.size}/${concept.size}")
            return false
        }

        // Every vector in all three groups must have the model's dimension. The first one that
        // does not rejects the whole cache.
        listOf(scam, control, concept).flatMap { it.entries }.forEach { (key, embedding) ->
            if (embedding.size != EMBEDDING_DIMENSION) {
                Logger2.warn("Inconsistent embedding dimension for '$key': ${embedding.size}")
                return false
            }
        }

        for (key in expectedScam) {
            if (!scam.containsKey(key)) {
                Logger2.warn("Cache missing scam reference: $key")
                return false
            }
        }
        for (key in expectedControl) {
            if (!control.containsKey(key)) {
                Logger2.warn("Cache missing control reference: $key")
                return false
            }
        }
        for (key in expectedConcept) {
            if (!concept.containsKey(key)) {
                Logger2.warn("Cache missing concept reference: $key")
                return false
            }
        }

        return true
    }

    suspend fun save(
        modelFilePath: String?,
        scamEmbeddings: Map<String, FloatArray>,
        controlEmbeddings: Map<String, FloatArray>,
        conceptEmbeddings: Map<String, FloatArray> = emptyMap(),
    ): Unit = withContext(Dispatchers.IO) {
        try {
            // The model metadata is read before the output is opened, so a missing model leaves
            // any existing cache file untouched.
            val metadata = readFileMetadata(modelFilePath)

            if (metadata == null) {
                Logger2.warn("Cannot save cache - model metadata not available")
                return@withContext
            }

            // Opening the stream truncates any earlier cache file before the new content is
            // written.
            FileOutputStream(getCacheFile()).use { output ->
                val estimatedSize = 1024 * 1024
                // One 1 MiB buffer is reused. Bytes are written to the stream in chunks instead of
                // building the whole file in memory.
                val buffer = ByteBuffer.allocate(estimatedSize)
                buffer.order(ByteOrder.LITTLE_ENDIAN)

                buffer.putInt(CACHE_VERSION)
                buffer.putLong(metadata.first)
                buffer.putLong(metadata.second)

                fun writeEntry(key: String, embedding: FloatArray) {
                    val keyBytes = key.toByteArray(Charsets.UTF_8)
                    buffer.putInt(keyBytes.size)
                    buffer.put(keyBytes)
                    buffer.putInt(embedding.size)
                    for (value in embedding) buffer.putFloat(value)
                    // Flush to the stream when the buffer is close to full
                    if (buffer.position() > buffer.capacity() - 10000) {
                        // The flush happens once the position passes 1048576 − 10000 = 1038576
                        // bytes. clear then resets the position to 0, so later entries reuse the
                        // buffer.
                        output.write(buffer.array(), 0, buffer.position())
                        buffer.clear()
                    }
                }

                buffer.putInt(scamEmbeddings.size)
                for ((k, v) in scamEmbeddings) writeEntry(k, v)

                buffer.putInt(controlEmbeddings.size)
                for ((k, v) in controlEmbeddings) writeEntry(k, v)

                buffer.putInt(conceptEmbeddings.size)
                for ((k, v) in conceptEmbeddings) writeEntry(k, v)

                // Writes whatever is left after the last flush, including the section counts when
                // a section is empty.
                if (buffer.position() > 0) output.write(buffer.array(), 0, buffer.position())
            }

            Logger2.debug("Saved embeddings cache to: ${getCacheFile().absolutePath}")
        } catch (e: Exception) {
            Logger2.error("Failed to save embeddings cache", e)
            // Deleting the file on failure means no partly written cache stays behind for a later
            // load to read.
            getCacheFile().delete()
        }
    }

}
