package com.dalratia.app.pipeline.text.embeddings

/**
 * State of the embeddings singleton.
 */
sealed class EmbeddingsState {
    object NotLoaded : EmbeddingsState()              // Not initialized yet
    object Loading : EmbeddingsState()
    object Downloading : EmbeddingsState()            // Downloading the model file
    object Computing : EmbeddingsState()              // Computing reference embeddings
    /**
     * Unlike the in-progress states, Unloaded, Cancelled and Error let
     * ensureEmbeddingsReadyIfNeeded start a new load.
     */
    object Unloaded : EmbeddingsState()               // Model closed
    object Cancelled : EmbeddingsState()              // Downloading or computing was cancelled

    /**
     * Only Ready carries the maps. Readers return empty maps in every other state.
     */
    data class Ready(
        val modelPath: String,                           // Local path to model
        val scamEmbeddings: Map<String, FloatArray>,     // Category key -> embedding
        val controlEmbeddings: Map<String, FloatArray>,  // Category key -> embedding
        val conceptEmbeddings: Map<String, FloatArray> = emptyMap()
    ) : EmbeddingsState()

    data class Error(val message: String, val cause: Throwable? = null) : EmbeddingsState()
}
