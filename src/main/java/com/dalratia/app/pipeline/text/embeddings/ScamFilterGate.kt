package com.dalratia.app.pipeline.text.embeddings

import com.dalratia.app.pipeline.DeviceCapabilities

/** Which detector scores a call: the classifier where a bundle covers the language, else embeddings, else fuzzy. */
object ScamFilterGate {
    enum class ScamFilterType(val label: String) {
        CLASSIFIER("classifier"),
        EMBEDDING("embedding"),
        FUZZY("fuzzy"),
    }

    /** The classifier runs only in a 64-bit process. */
    fun isEnabled(): Boolean = DeviceCapabilities.isProcess64Bit

    /** Whether to try the classifier for [lang]: a bundle must cover the language. */
    fun check(gateEnabled: Boolean, lang: String): Boolean =
        gateEnabled && ClassifierBundles.hasBundle(ClassifierBundles.bundles(), lang)

    /** The embeddings are still needed now: the classifier did not load. */
    fun isGated(gateEnabled: Boolean, lang: String, classifierReady: Boolean): Boolean =
        !classifierReady && check(gateEnabled, lang)

    /** The embeddings model should be fetched for later calls: the classifier did not load. */
    fun isFallback(gateEnabled: Boolean, lang: String, classifierReady: Boolean): Boolean = !classifierReady

    fun select(lang: String, classifierReady: Boolean, embeddingReady: Boolean): ScamFilterType = when {
        classifierReady -> ScamFilterType.CLASSIFIER
        embeddingReady -> ScamFilterType.EMBEDDING
        else -> ScamFilterType.FUZZY
    }
}
