/*
 * Checks whether speech models for a locale or language are present. It looks first for an
 * unpacked model directory, then for a bundled zip either in the base asset folder or in a
 * language-specific asset folder. resolveFlavor builds on isFlavorAvailable to pick the preferred
 * offline flavor or fall back to a streaming one.
 */
package com.dalratia.app.pipeline.speech.models

import logging.Logger2
import android.content.Context

/**
 * Model availability probes.
 */
object ModelInstaller {

    /** Flavors that can serve as a fallback route, in preference order. */
    private val STREAMING_FLAVORS = listOf(
        SpeechModels.ModelVariant.EN_STREAMING,
        SpeechModels.ModelVariant.RU_STREAMING,
    )

    @JvmStatic
    fun isModelAvailable(context: Context, locale: String): Boolean {
        val archive = ModelArchive(locale)
        // An unsupported locale returns false before any file or asset lookup.
        val assetPath = archive.assetPath ?: return false

        if (SpeechModelFileIO.hasModelDir(context, assetPath)) {
            return true
        }

        val zipName = archive.zipName ?: return false
        // The !! holds because zipName is non-null only when modelName is.
        return assetExistsForLocale(context, zipName, archive.modelName!!)
    }

    private fun assetExists(ctx: Context, dir: String, name: String): Boolean {
        return try {
            // A null listing counts as absent, and an exception is logged and also counts as
            // absent.
            ctx.assets.list(dir)?.contains(name) ?: false
        } catch (e: Exception) {
            Logger2.warn(e, "Asset listing failed while probing %s/%s", dir, name)
            false
        }
    }

    private fun assetExistsForLocale(ctx: Context, zipName: String, locale: String): Boolean {
        var language = locale
        // The language folder uses the two-letter prefix, so model "en-IN" is also looked for
        // under "model-android#lang_en".
        if (locale.length >= 2) {
            language = locale.substring(0, 2)
        }
        // The language folder is listed only when the base folder lacks the zip, because ||
        // short-circuits.
        return assetExists(ctx, ModelCatalog.MODEL_DIR, zipName) ||
            assetExists(ctx, "${ModelCatalog.MODEL_DIR}#lang_$language", zipName)
    }

    /**
     * Whether this language is bundled under this offline flavor.
     */
    fun isFlavorAvailable(ctx: Context, lang: String, flavor: SpeechModels.ModelVariant): Boolean {
        val config = SpeechModelConfig(ctx, lang, flavor)
        // A resolvable config counts as available without listing any assets.
        if (config.isResolvable()) return true
        return assetExistsForLocale(ctx, config.archiveName, config.modelName)
    }

    /**
     * Chooses an installed flavor for this language: [preferred] when bundled, otherwise the
     * first other available streaming flavor, and [preferred] when none is available.
     */
    @JvmStatic
    fun resolveFlavor(
        context: Context,
        language: String,
        preferred: SpeechModels.ModelVariant,
    ): SpeechModels.ModelVariant {
        if (isFlavorAvailable(context, language, preferred)) return preferred
        for (flavor in STREAMING_FLAVORS) {
            // The preferred flavor was already checked above, so it is skipped here.
            if (flavor == preferred) continue
            if (isFlavorAvailable(context, language, flavor)) {
                Logger2.warn(
                    "Offline flavor: no bundled model for %s (lang=%s), falling back to %s",
                    preferred,
                    language,
                    flavor,
                )
                return flavor
            }
        }
        // The preferred flavor is returned even when it is not bundled, so the result alone does
        // not prove that a model exists.
        return preferred
    }

    const val MODEL_DIR = "model-android"
}
