package com.dalratia.app.pipeline.text.embeddings

/** The scam-classifier bundles: ENRU serves English and Russian, ES Spanish. */
object ClassifierBundles {
    enum class BundleVariant { ENRU, ES }

    /** The bundle a zip or bundle name belongs to. */
    fun bundleIdFor(name: String): BundleVariant =
        if (name.contains("-es-")) BundleVariant.ES else BundleVariant.ENRU
}
