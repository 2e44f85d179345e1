/*
 * Derives a model name, asset path, zip name and download URL from a locale through the catalog.
 * Each derived value is null when the locale is unsupported, which isSupported reports. For
 * example, "de-AT" gives "de", "model-android/de" and "de.zip".
 */
package com.dalratia.app.pipeline.speech.models

class ModelArchive(
    locale: String
) {
    val modelName: String? = ModelCatalog.resolveLocale(locale)

    val assetPath: String? = modelName?.let { "${ModelCatalog.MODEL_DIR}/$it" }

    val zipName: String? = modelName?.let { "$it.zip" }

    val downloadUrl: String? = modelName?.let { "$BASE_URL$it.zip" }

    val isSupported: Boolean
        get() = modelName != null

    companion object {
        const val BASE_URL = "https://speech-models.example/"
    }
}
