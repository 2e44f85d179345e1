package com.dalratia.app.pipeline.text.embeddings

import android.app.Application
import logging.Logger2
import com.ml.shubham0204.sentence_embeddings.SentenceEmbedding
import com.dalratia.app.datastore.ScamProtectionMode
import com.dalratia.app.datastore.SettingsDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Singleton repository managing the lifecycle of anchor embeddings.
 */
class EmbeddingsRepository private constructor() {

    private val _state = MutableStateFlow<EmbeddingsState>(EmbeddingsState.NotLoaded)
    /**
     * The manager shares this flow, so any state it writes is what getState() and the other
     * readers see.
     */
    private val referenceManager = EmbeddingsReferenceManager(_state)

    // Runs repository work one task at a time
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its siblings. The
     * single-slot dispatcher makes launched work queue and run one at a time.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    init {
        // Start listening to scam detection setting changes ONLY in main app process.
        if (!isVelmeNexProcess()) {
            scope.launch {
                observeScamDetectionSetting()
            }
        }
    }

    /**
     * Observes the scam detection setting and ensures embeddings are ready whenever it is not disabled.
     */
    private suspend fun observeScamDetectionSetting() {
        try {
            // distinctUntilChanged stops repeated emissions of the same mode from starting another
            // load. collect suspends for as long as the scope lives.
            SettingsDataStore.observeScamProtectionMode().distinctUntilChanged().collect { mode ->
                Logger2.debug("Scam detection setting changed: $mode")

                // Every mode except DISABLED needs anchors. Switching to DISABLED does not clear
                // them.
                if (mode != ScamProtectionMode.DISABLED) {
                    ensureEmbeddingsReadyIfNeeded()
                }
            }
        } catch (e: Exception) {
            // After an exception the collection ends, so later setting changes are no longer
            // observed.
            Logger2.error("Error observing scam detection setting", e)
        }
    }

    /** Clear embeddings model from memory and reset the state */
    fun clearEmbeddings() {
        referenceManager.clearEmbeddings()
        _state.value = EmbeddingsState.NotLoaded
    }

    /**
     * Downloads (if needed), computes embeddings (if needed), and caches them to disk.
     */
    fun downloadModelIfNeeded() {
        scope.launch {
            ensureEmbeddingsReadyIfNeeded()
        }
    }

    /**
     * Ensures anchors are ready unless they are already available or being prepared.
     * Component-initiated loads use [ensureEmbeddingsReadyUsingSession] instead.
     */
    suspend fun ensureEmbeddingsReadyIfNeeded() {
        Logger2.info("ensureEmbeddingsReadyIfNeeded")
        val current = _state.value
        // NotLoaded, Unloaded, Cancelled and Error fall through, so a failed or cancelled attempt
        // is retried on the next call.
        if (current is EmbeddingsState.Ready ||
            current is EmbeddingsState.Downloading ||
            current is EmbeddingsState.Computing ||
            current is EmbeddingsState.Loading) {
            Logger2.debug("Embeddings already available or loading, current state: ${current::class.java.simpleName}")
            return
        }

            Logger2.debug("ensureEmbeddingsReadyIfNeeded starts to download, compute and cache")
        _state.value = referenceManager.downloadModelRecomputeReferenceCache()
    }

    /**
     * Ensures anchors are ready using a caller-provided model session.
     */
    suspend fun ensureEmbeddingsReadyUsingSession(session: SentenceEmbedding) {
        // Only Ready skips here. An in-progress state does not, so this call goes ahead even while
        // another load is running.
        if (_state.value is EmbeddingsState.Ready) {
            Logger2.debug("Embeddings already Ready, skipping compute")
            return
        }
        
        Logger2.info("ensureEmbeddingsReadyUsingSession — computing/loading refs via caller's session")
        _state.value = referenceManager.loadOrComputeUsingSession(session)
    }

    /**
     * Ensures the embeddings are available through the reference manager.
     * @return the result reported by the reference manager.
     */
    suspend fun verifyCache(): Boolean {
        return referenceManager.ensureEmbeddingsAvailable(_state)
    }

    /** The embeddings are not there and no load is under way: the states a new load starts from. */
    fun isDownloadNeeded(): Boolean = _state.value.let {
        it is EmbeddingsState.NotLoaded || it is EmbeddingsState.Unloaded ||
            it is EmbeddingsState.Cancelled || it is EmbeddingsState.Error
    }

    /** Starts installing the model and the reference embeddings in the background. */
    fun requestDownload() = downloadModelIfNeeded()

    /** Without a classifier for the language the embeddings detector is wanted: prepare it. */
    fun markClassifierUnavailable() = downloadModelIfNeeded()

    /** The model files are on disk (installed from the assets when missing). */
    suspend fun ensureModelFiles(): Boolean = verifyCache()

    /** The tokenizer file the embedding model reads. */
    fun getTokenizerPath(): String? = referenceManager.tokenizerPath

    /**
     * Gets the current concept embeddings map.
     * Returns empty map if not Ready.
     */
    fun getConceptEmbeddings(): Map<String, FloatArray> {
        return (_state.value as? EmbeddingsState.Ready)?.conceptEmbeddings ?: hashMapOf()
    }

    /**
     * Gets current embeddings state.
     */
    fun getState(): EmbeddingsState = _state.value

    /**
     * Gets the embeddings maps as a Pair for convenience in comparison logic.
     * Returns Pair(scamEmbeddings, controlEmbeddings).
     */
    fun getEmbeddingsPair(): Pair<Map<String, FloatArray>, Map<String, FloatArray>> {
        val current = _state.value
        if (current is EmbeddingsState.Ready) {
            return Pair(current.scamEmbeddings, current.controlEmbeddings)
        }
        return Pair(hashMapOf(), hashMapOf())
    }

    /**
     * Gets the local model path.
     */
    fun getModelPath(): String? {
        return referenceManager.modelPath
    }

    /**
     * Gets current status message for display.
     */
    fun getStatusMessage(): String? {
        return referenceManager.getStatusMessage()
    }

    /**
     * Checks if the current process is the call processing process (`:velmenex`).
     */
    private fun isVelmeNexProcess(): Boolean {
        return try {
            // On Android 9+, Application.getProcessName() returns the process name.
            val processName = Application.getProcessName()
            processName?.endsWith(":velmenex") == true
        } catch (_: Throwable) {
            // On any failure the process is treated as the main one, so the setting observer
            // starts.
            false
        }
    }

    /**
     * Checks if embeddings are currently cached on disk.
     */
    fun hasCachedEmbeddings(): Boolean {
        return referenceManager.hasCachedEmbeddings()
    }

    /**
     * Checks if embeddings are ready.
     */
    fun isReady(): Boolean = _state.value is EmbeddingsState.Ready

    companion object {
        private const val TAG = "EmbeddingsRepository"

        @Volatile
        private var instance: EmbeddingsRepository? = null

        @JvmStatic
        fun getInstance(): EmbeddingsRepository {
            // Double-checked locking. The @Volatile read skips the lock once an instance is set,
            // and the second check inside the lock stops two threads from creating separate
            // instances.
            return instance ?: synchronized(this) {
                instance ?: EmbeddingsRepository().also { instance = it }
            }
        }

    }
}
