package com.dalratia.app.pipeline.speech.models

/**
 * The sherpa model variants, the languages each one serves, and the files a resolved variant loads.
 */
object SpeechModels {

    enum class ModelVariant {
        EN_STREAMING,
        RU_STREAMING,
        RU_STREAMING_FP,
        FR_STREAMING,
        DE_STREAMING,
        ES_STREAMING,
        RU_OFFLINE_ZIPFORMER,
        VI_OFFLINE_ZIPFORMER,
    }

    /** The model files of one variant as they lie on disk. */
    data class ModelConfig(
        val encoderPath: String,
        val decoderPath: String,
        val joinerPath: String,
        val tokensPath: String,
        val bpeVocabPath: String?,
        val modelType: String,
        val featureDim: Int,
        val variant: ModelVariant,
        /** Where the files came from: "already_on_disk", "bundled_asset" or "remote_url". */
        val modelSource: String? = null,
    ) {
        val modelName: String get() = modelName(variant)
    }

    /** Languages a sherpa model serves (two-letter codes). */
    val sherpaLanguages: Set<String> = setOf("en", "ru", "fr", "de", "es", "vi")

    fun isSherpaSupported(lang: String): Boolean = lang.substringBefore('-') in sherpaLanguages

    /** The variant for a language; English for a language no sherpa model serves. */
    fun variantFor(lang: String): ModelVariant = when (lang.substringBefore('-')) {
        "ru" -> ModelVariant.RU_STREAMING
        "fr" -> ModelVariant.FR_STREAMING
        "de" -> ModelVariant.DE_STREAMING
        "es" -> ModelVariant.ES_STREAMING
        "vi" -> ModelVariant.VI_OFFLINE_ZIPFORMER
        else -> ModelVariant.EN_STREAMING
    }

    fun defaultVariant(lang: String): ModelVariant = variantFor(lang)

    /** The two-letter language a variant serves. */
    fun languageOf(variant: ModelVariant): String = variant.name.take(2).lowercase()

    fun modelName(variant: ModelVariant): String = variant.name.lowercase()

    fun displayName(variant: ModelVariant): String = "sherpa-" + modelName(variant)
}
