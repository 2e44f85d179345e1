/*
 * Keeps three maps of reference sentence vectors, keyed by each sample text, and fills them either
 * from an on-disk cache or by running a sentence embedding model over the fixed sample lists. The
 * main path installs the bundled model, tries the cache, and on a miss opens its own embedding
 * session, encodes every sample, closes the session and saves the result to the cache. A second
 * path does the same with a session supplied by the caller and leaves that session open. Progress
 * goes to the shared state flow as Downloading, then Computing, then a final Ready or Error state.
 * Every path refills the same three public maps in place, so readers of those maps see whichever
 * set was loaded last.
 */
package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2
import com.ml.shubham0204.sentence_embeddings.SentenceEmbedding
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

class EmbeddingsReferenceManager(
    val embeddingsState: MutableStateFlow<EmbeddingsState>
) : EmbeddingModelManager() {

    /**
     * Loads and saves the three maps keyed by model path and the three sample lists; the code here
     * treats a null load as a cache miss.
     */
    private val cache: EmbeddingsReferenceCache = EmbeddingsReferenceCache()
    /**
     * Sample text to its vector; associateWith keys by the text, so a phrase listed twice gives
     * one entry, and a list of 5 with one repeat yields 4 keys.
     */
    val scamEmbeddings: HashMap<String, FloatArray> = hashMapOf()
    val controlEmbeddings: HashMap<String, FloatArray> = hashMapOf()
    val conceptEmbeddings: HashMap<String, FloatArray> = hashMapOf()

    suspend fun downloadModelRecomputeReferenceCache(): EmbeddingsState {
        Logger2.debug("downloadModelRecomputeReferenceCache")
        Logger2.debug("downloadModelRecomputeReferenceCache step1 download")
        embeddingsState.value = EmbeddingsState.Downloading
        Logger2.info("HAS_INTERNET=false, extracting bundled embeddings from APK assets")
        // The result is only logged; if install fails, the compute step later finds no model and
        // ends in an Error state instead of stopping here.
        val success = installBundledModel()
        Logger2.debug("downloadSuccess $success")
        Logger2.debug("downloadModelRecomputeReferenceCache step2 compute embeddings")
        embeddingsState.value = EmbeddingsState.Computing
        val state = loadOrComputeReferenceEmbeddings()
        Logger2.debug("returning state ${state is EmbeddingsState.Ready}")
        // The final Ready, Error or other state is both published on the flow and returned.
        embeddingsState.value = state
        return state
    }

    suspend fun ensureEmbeddingsAvailable(stateProperty: MutableStateFlow<EmbeddingsState>): Boolean {
        // This early return leaves stateProperty untouched, so it keeps whatever state it had.
        if (isModelDownloaded()) return true

        // Model file is missing. Downloads are not permitted.
        // Extract the pre-built model shipped as an asset.
        stateProperty.value = EmbeddingsState.Downloading
        Logger2.info("HAS_INTERNET=false, extracting bundled embeddings from APK assets")
        val success = installBundledModel()
        // Checking isModelDownloaded again means a reported install success counts only if the
        // model file is present afterwards.
        return success && isModelDownloaded()
    }

    /**
     * Loads reference embeddings from cache. Does NOT create a SentenceEmbedding session.
     */
    private suspend fun loadCachedReferenceEmbeddings(): EmbeddingsState {
        Logger2.debug("loadCachedReferenceEmbeddings")
        try {
            Logger2.debug("Checking cache for embeddings...")
            val cached = cache.load(
                modelPath,
                PhraseSamples.scamScripts,
                PhraseSamples.benignScripts,
                PhraseSamples.scamPhrases
            )
            // Mapping kept across this class: scamScripts go to scamEmbeddings/scams,
            // benignScripts to controlEmbeddings/controls, and scamPhrases to
            // conceptEmbeddings/concepts.
            if (cached != null) {
                Logger2.info("Embeddings found in cache and model available")
                // Clearing before putAll stops keys from an earlier sample set from lingering
                // alongside the cached ones.
                scamEmbeddings.clear()
                scamEmbeddings.putAll(cached.scam)
                controlEmbeddings.clear()
                controlEmbeddings.putAll(cached.control)
                conceptEmbeddings.clear()
                conceptEmbeddings.putAll(cached.concept)

                return EmbeddingsState.Ready(
                    modelPath = modelPath,
                    scamEmbeddings = scamEmbeddings,
                    controlEmbeddings = controlEmbeddings,
                    conceptEmbeddings = conceptEmbeddings,
                )
            }
            Logger2.debug("No cached embeddings found")
            // Cancelled marks a cache miss; loadOrComputeReferenceEmbeddings treats it, and an
            // Error, as a reason to compute.
            return EmbeddingsState.Cancelled
        } catch (e: Exception) {
            Logger2.error("Error checking cache", e)
            return EmbeddingsState.Error("Failed to load cache", e)
        }
    }

    private suspend fun loadOrComputeReferenceEmbeddings(): EmbeddingsState {
        Logger2.debug("loadOrComputeReferenceEmbeddings")
        val cached = loadCachedReferenceEmbeddings()
        // Any state other than Ready, including an Error from a failed cache read, falls through
        // to a full computation.
        if (cached is EmbeddingsState.Ready) return cached
        return computeAndCacheReferenceEmbeddings()
    }

    suspend fun loadOrComputeUsingSession(
        sentenceEmbedding: SentenceEmbedding,
    ): EmbeddingsState {
        embeddingsState.value = EmbeddingsState.Computing
        // Unlike loadCachedReferenceEmbeddings, a failing cache read here is treated as a plain
        // miss and recomputed.
        val cached = try {
            cache.load(modelPath, PhraseSamples.scamScripts, PhraseSamples.benignScripts, PhraseSamples.scamPhrases)
        } catch (e: Exception) {
            Logger2.error("Error loading cache", e)
            null
        }
        if (cached != null) {
            scamEmbeddings.clear()
            scamEmbeddings.putAll(cached.scam)
            controlEmbeddings.clear()
            controlEmbeddings.putAll(cached.control)
            conceptEmbeddings.clear()
            conceptEmbeddings.putAll(cached.concept)
            Logger2.info("Reference embeddings loaded from cache (using caller's session for runtime only)")
            return EmbeddingsState.Ready(modelPath, scamEmbeddings, controlEmbeddings, conceptEmbeddings)
        }
        // The caller's session is used but never closed here; the caller keeps ownership of it.
        return try {
            val t0 = System.currentTimeMillis()
            scamEmbeddings.clear()
            scamEmbeddings.putAll(PhraseSamples.scamScripts.associateWith {
                sentenceEmbedding.encode(it)
            })
            controlEmbeddings.clear()
            controlEmbeddings.putAll(PhraseSamples.benignScripts.associateWith {
                sentenceEmbedding.encode(it)
            })
            conceptEmbeddings.clear()
            conceptEmbeddings.putAll(PhraseSamples.scamPhrases.associateWith {
                sentenceEmbedding.encode(it)
            })
            // The Ready state is built before saving, but if cache.save throws, the catch below
            // returns Error even though the maps are already filled.
            val state = EmbeddingsState.Ready(modelPath, scamEmbeddings, controlEmbeddings, conceptEmbeddings)
            cache.save(modelPath, scamEmbeddings, controlEmbeddings, conceptEmbeddings)
            // Frees unused native heap after encoding; the result is only logged and does not
            // change the returned state.
            val result = NativeMemUtils.INSTANCE.purgeMalloc()
            Logger2.info("Reference embeddings computed via caller's session in ${System.currentTimeMillis() - t0}ms; mallopt purge=$result")
            state
        } catch (e: OutOfMemoryError) {
            Logger2.error("Out of memory while computing embeddings", e)
            EmbeddingsState.Error("Out of memory while computing embeddings", e)
        } catch (e: Exception) {
            Logger2.error("Error computing embeddings via caller's session", e)
            EmbeddingsState.Error("Failed to compute embeddings", e)
        }
    }

    /**
     * Reads the whole file into memory; a missing file throws, and that exception reaches the
     * catch in computeReferenceEmbeddings.
     */
    private fun readFileBytes(path: String): ByteArray {
        return File(path).readBytes()
    }

    private suspend fun computeAndCacheReferenceEmbeddings(): EmbeddingsState {
        try {
            Logger2.debug("Starting embeddings computation...")
            val startTime = System.currentTimeMillis()
            val embeddings = computeReferenceEmbeddings()
            if (embeddings is EmbeddingsState.Ready) {
                // Only a Ready result is saved, so an Error is returned without touching the
                // cache.
                cache.save(embeddings.modelPath, embeddings.scamEmbeddings, embeddings.controlEmbeddings, embeddings.conceptEmbeddings)
            }
            val elapsed = System.currentTimeMillis() - startTime
            Logger2.info("Embeddings computed and probably cached in ${elapsed}ms")
            return embeddings
        } catch (e: Exception) {
            Logger2.error("Failed save embeddings cache", e)
            return EmbeddingsState.Error("Failed save embeddings cache", e)
        }
    }

    private suspend fun computeReferenceEmbeddings(): EmbeddingsState {
        try {
            Logger2.debug("Starting embeddings computation...")
            val sentenceEmbedding = createSentenceEmbedding()
            // A null comes from either a missing model or a disabled gate, and both give this same
            // message.
            if (sentenceEmbedding == null) {
                return EmbeddingsState.Error("Model files not found")
            }

            Logger2.debug("Computing embeddings...")

            // If an encode call throws partway, the maps are left partly refilled, for example
            // scam filled and control emptied, before the catch returns Error.
            try {
                scamEmbeddings.clear()
                scamEmbeddings.putAll(PhraseSamples.scamScripts.associateWith {
                    sentenceEmbedding.encode(it)
                })

                controlEmbeddings.clear()
                controlEmbeddings.putAll(PhraseSamples.benignScripts.associateWith {
                    sentenceEmbedding.encode(it)
                })

                conceptEmbeddings.clear()
                conceptEmbeddings.putAll(PhraseSamples.scamPhrases.associateWith {
                    sentenceEmbedding.encode(it)
                })

            } finally {
                // --- Cleanup ---
                sentenceEmbedding.close()
            }

            return EmbeddingsState.Ready(
                modelPath,
                scamEmbeddings,
                controlEmbeddings,
                conceptEmbeddings
            )
        } catch (e: OutOfMemoryError) {
            Logger2.error("Out of memory while computing embeddings", e)
            return EmbeddingsState.Error("Out of memory while computing embeddings", e)
        } catch (e: Exception) {
            Logger2.error("Error computing embeddings", e)
            return EmbeddingsState.Error("Failed to compute embeddings", e)
        }
    }

    private suspend fun createSentenceEmbedding(): SentenceEmbedding? {
        if (!isModelDownloaded()) {
            Logger2.error("Model files not found")
            return null
        }
        // Refuse to load while the embeddings gate is disabled.
        if (!EmbeddingsGate.isEnabled()) return null
        Logger2.debug("Loading ONNX model from: $modelPath")
        val tokenizerBytes = readFileBytes(tokenizerPath)
        val sentenceEmbedding = SentenceEmbedding()
        try {
            // Vectors are requested normalized and token type ids are passed in; the output is
            // read from the tensor named by OUTPUT_TENSOR_NAME.
            sentenceEmbedding.init(
                modelFilepath = modelPath,
                tokenizerBytes = tokenizerBytes,
                normalizeEmbeddings = true,
                useTokenTypeIds = true,
                outputTensorName = OUTPUT_TENSOR_NAME
            )
        } catch (e: Throwable) {
            // Ensure native resources are freed if init partially fails
            try {
                sentenceEmbedding.close()
            } catch (_: Throwable) {
                // Suppress; init failure is the root cause.
            }
            // Rethrowing after close lets computeReferenceEmbeddings turn the failure into an
            // Error state.
            throw e
        }
        return sentenceEmbedding
    }

    /**
     * Empties the three maps only; the state flow and the on-disk cache keep their contents.
     */
    fun clearEmbeddings() {
        scamEmbeddings.clear()
        controlEmbeddings.clear()
        conceptEmbeddings.clear()
    }

    /** The error of the last load, if it failed. */
    fun getStatusMessage(): String? = (embeddingsState.value as? EmbeddingsState.Error)?.message

    /**
     * Answers from the cache alone, so it can be true while the model file is absent.
     */
    fun hasCachedEmbeddings(): Boolean = cache.exists()

    companion object {
        const val TAG = "EmbeddingsComputeAndCacheManager"
        // Name of the model output tensor the embedding session reads vectors from.
        const val OUTPUT_TENSOR_NAME = "last_hidden_state"
    }

}
