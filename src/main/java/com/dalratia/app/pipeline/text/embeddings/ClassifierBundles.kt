package com.dalratia.app.pipeline.text.embeddings

import com.dalratia.app.pipeline.LanguageTags

/** The scam-classifier bundles: ENRU serves English and Russian, ES Spanish. */
object ClassifierBundles {
    enum class BundleVariant(val languages: Set<String>) { ENRU(setOf("en", "ru")), ES(setOf("es")) }

    /** The bundle a zip or bundle name belongs to. */
    fun bundleIdFor(name: String): BundleVariant =
        if (name.contains("-es-")) BundleVariant.ES else BundleVariant.ENRU

    fun bundles(): List<BundleVariant> = BundleVariant.values().toList()

    /** Whether one of [bundles] covers the language [lang]. */
    fun hasBundle(bundles: List<BundleVariant>, lang: String): Boolean = bundles.any { isUsable(it, lang) }

    /** The bundle for the device's language; ENRU when none covers it. */
    fun activeBundle(): BundleVariant =
        bundles().firstOrNull { isUsable(it, LanguageTags.instance.languageCode) } ?: BundleVariant.ENRU

    fun isUsable(bundle: BundleVariant, lang: String): Boolean = lang in bundle.languages
}
