/*
 * Maps each speech model variant to a fixed directory, file names, model type and feature size,
 * then checks which file layout is actually present through SpeechModelFileIO and turns it into a
 * ModelConfig of full paths. All names are fixed once in init. resolveLayout tries the variant's
 * declared file set and, for RU_STREAMING only, an int8 set. isResolvable and resolveFiles both
 * call it again on each use. The archive name and download URL come from languageCode, which is
 * chosen per variant and is not derived from modelDir.
 */
package com.dalratia.app.pipeline.speech.models

import android.content.Context
import com.dalratia.app.pipeline.speech.models.SpeechModels.ModelConfig
import com.dalratia.app.pipeline.speech.models.SpeechModels.ModelVariant

/**
 * Owns model identity, file names, and resolution logic.
 * Resolves each model variant to its file paths.
 */
class SpeechModelConfig @JvmOverloads constructor(
    private val context: Context,
    language: String,
    val variant: SpeechModels.ModelVariant = SpeechModels.variantFor(language)
) {
    /**
     * Each of these vals is assigned exactly once in every branch of the init when, so a new
     * ModelVariant needs its own branch here or these assignments no longer compile.
     */
    val modelDir: String
    val encoderFile: String
    val decoderFile: String
    val joinerFile: String
    val modelType: String
    val featureDim: Int
    /**
     * Only RU_STREAMING sets this, and in that case the vocab name is also added to requiredFiles
     * so validation covers it.
     */
    val bpeVocabFile: String?
    val requiredFiles: Array<String>

    /**
     * The variant is fixed at construction, so every name below stays the same for the object's
     * lifetime.
     */
    init {
        when (variant) {
            ModelVariant.EN_STREAMING -> {
                modelDir = "sherpa-models/en"
                encoderFile = "encoder-epoch-99-avg-1.int8.onnx"
                decoderFile = "decoder-epoch-99-avg-1.onnx"
                joinerFile = "joiner-epoch-99-avg-1.int8.onnx"
                modelType = "zipformer"
                featureDim = 80
                bpeVocabFile = null
                // requiredFiles always adds TOKENS_FILE to the three model files, so a missing
                // tokens file makes the declared layout fail validation.
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.RU_STREAMING -> {
                modelDir = "sherpa-models/ru"
                encoderFile = "encoder.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = "bpe.vocab"
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE, bpeVocabFile!!)
            }
            ModelVariant.RU_STREAMING_FP -> {
                modelDir = "sherpa-models/ru-fp"
                encoderFile = "encoder.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.FR_STREAMING -> {
                modelDir = "sherpa-models/fr"
                encoderFile = "encoder.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.DE_STREAMING -> {
                modelDir = "sherpa-models/de"
                encoderFile = "encoder.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.ES_STREAMING -> {
                modelDir = "sherpa-models/es"
                encoderFile = "encoder.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.RU_OFFLINE_ZIPFORMER -> {
                modelDir = "sherpa-models/ru-offline-zipformer"
                encoderFile = "encoder.int8.onnx"
                decoderFile = "decoder.onnx"
                joinerFile = "joiner.int8.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
            ModelVariant.VI_OFFLINE_ZIPFORMER -> {
                modelDir = "sherpa-models/vi"
                encoderFile = "encoder-epoch-12-avg-8.int8.onnx"
                decoderFile = "decoder-epoch-12-avg-8.onnx"
                joinerFile = "joiner-epoch-12-avg-8.int8.onnx"
                modelType = "zipformer2"
                featureDim = 80
                bpeVocabFile = null
                requiredFiles = arrayOf(encoderFile, decoderFile, joinerFile, TOKENS_FILE)
            }
        }
    }

    /**
     * Checks the variant's declared file set first, then the RU int8 set. Returns null when
     * neither set passes SpeechModelFileIO.areModelFilesValid.
     */
    fun resolveLayout(): ResolvedLayout? {
        if (SpeechModelFileIO.areModelFilesValid(context, modelDir, requiredFiles)) {
            return ResolvedLayout(encoderFile, joinerFile, bpeVocabFile)
        }

        // Older RU archives ship int8-quantized encoder/joiner without the BPE vocab.
        if (variant == ModelVariant.RU_STREAMING) {
            // The fallback keeps the declared decoder and tokens names and swaps only the encoder
            // and joiner for the int8 names. It leaves out bpe.vocab, so this layout reports no
            // vocab.
            val int8Files = arrayOf(ENCODER_INT8_FILE, decoderFile, JOINER_INT8_FILE, TOKENS_FILE)
            if (SpeechModelFileIO.areModelFilesValid(context, modelDir, int8Files)) {
                // For example, a RU directory holding encoder.int8.onnx, decoder.onnx,
                // joiner.int8.onnx and tokens.txt but no bpe.vocab fails the first check and
                // resolves here.
                return ResolvedLayout(ENCODER_INT8_FILE, JOINER_INT8_FILE, null)
            }
        }

        // Variants other than RU_STREAMING get only one check, so for them a failed declared set
        // ends here.
        return null
    }

    /**
     * Runs the full file validation on every call; nothing is cached between calls.
     */
    fun isResolvable(): Boolean = resolveLayout() != null

    /**
     * Returns ModelConfig with actual file names (handles int8 naming variations).
     * Falls back to known default file names when files are absent.
     */
    fun resolveFiles(): ModelConfig {
        // When no layout validates, the declared names are used anyway, so the returned paths can
        // point at files that do not exist. Use isResolvable first when presence matters.
        val layout = resolveLayout() ?: ResolvedLayout(encoderFile, joinerFile, bpeVocabFile)
        return ModelConfig(
            encoderPath = SpeechModelFileIO.dirFilePath(context, modelDir, layout.encoder),
            decoderPath = SpeechModelFileIO.dirFilePath(context, modelDir, decoderFile),
            joinerPath = SpeechModelFileIO.dirFilePath(context, modelDir, layout.joiner),
            tokensPath = SpeechModelFileIO.dirFilePath(context, modelDir, TOKENS_FILE),
            bpeVocabPath = layout.bpeVocab?.let { SpeechModelFileIO.dirFilePath(context, modelDir, it) },
            modelType = modelType,
            featureDim = featureDim,
            variant = variant
        )
    }

    // ── Archive & URL ──

    /** The ZIP archive filename on the server (e.g., "sherpa-en.zip"). */
    val archiveName: String get() = "sherpa-$languageCode.zip"

    /** Full download URL for the model archive. */
    val archiveUrl: String get() = "$SERVER_URL_PREFIX$languageCode.zip"

    /** Lowercase model name (e.g., "en", "ru", "de"). */
    val modelName: String get() {
        // Takes the last path segment, for example "sherpa-models/ru-offline-zipformer" gives
        // "ru-offline-zipformer".
        val base = modelDir.substring(modelDir.lastIndexOf('/') + 1)
        // Cuts at the first hyphen, so "ru-offline-zipformer" and "ru-fp" both become "ru", while
        // "en" stays "en". Different variants can therefore share one modelName.
        return if (base.contains("-")) base.substring(0, base.indexOf('-')) else base
    }

    /** Language code matching the server's archive naming: "sherpa-{code}.zip" */
    val languageCode: String get() = when (variant) {
        ModelVariant.EN_STREAMING -> "en"
        ModelVariant.RU_STREAMING -> "ru"
        // Unlike modelName, languageCode keeps the suffix, so this variant's archive is
        // "sherpa-ru-fp.zip" rather than a RU archive name.
        ModelVariant.RU_STREAMING_FP -> "ru-fp"
        ModelVariant.FR_STREAMING -> "fr"
        ModelVariant.DE_STREAMING -> "de"
        ModelVariant.ES_STREAMING -> "es"
        ModelVariant.RU_OFFLINE_ZIPFORMER -> "ru-offline-zipformer"
        ModelVariant.VI_OFFLINE_ZIPFORMER -> "vi"
    }

    /**
     * Holds only the names that can differ between layouts. Decoder and tokens names always come
     * from the config fields.
     */
    data class ResolvedLayout(
        val encoder: String,
        val joiner: String,
        val bpeVocab: String?
    )

    companion object {
        /**
         * Shared by every variant's requiredFiles and by the path built in resolveFiles.
         */
        const val TOKENS_FILE = "tokens.txt"
        /**
         * Together with JOINER_INT8_FILE, used only by the RU_STREAMING fallback in resolveLayout.
         */
        const val ENCODER_INT8_FILE = "encoder.int8.onnx"
        const val JOINER_INT8_FILE = "joiner.int8.onnx"
        /** Server URL prefix for model archive downloads. */
        const val SERVER_URL_PREFIX = "https://models.example/sherpa-"
    }
}
