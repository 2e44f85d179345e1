package com.dalratia.app.pipeline.text.embeddings;

public class EmbeddingModelManager extends ModelDownloader {

    /** Ensures the model is present on disk (downloads it if missing). */
    public final boolean ensureModelAvailable() {
        // This is true at once if both files exist. Otherwise it is the download-and-install
        // result.
        return downloadIfMissing();
    }

}
