package com.dalratia.app.pipeline.speech.sherpa


import logging.Logger2

import android.content.Context

import com.dalratia.app.pipeline.speech.models.SpeechModels
import com.dalratia.app.pipeline.text.embeddings.PhraseSamples

import java.io.File

/**
 * Hotword list for the sherpa-onnx STT, written out as a hotwords text file.
 *
 * **Source.** Phrases come from [PhraseSamples.russianScamPhrases]
 * / [PhraseSamples.englishScamPhrases]. For Russian variants,
 * [bankNames] and [agencyNames] are appended as well.
 */
object ScamHotwords {

    /**
     * Per-hotword boost written after each phrase in the hotwords file.
     */
    const val boost: Float = 2.5f

    /**
     * Russian bank names.
     */
    val bankNames: List<String> = listOf(
        "сбербанк", "сбер", "втб", "альфа-банк", "альфабанк",
        "тинькофф", "т-банк", "газпромбанк", "россельхозбанк", "открытие",
        "райффайзенбанк", "райффайзен", "почта банк", "почта-банк",
        "промсвязьбанк", "псб", "совкомбанк", "росбанк", "юникредит",
        "мкб", "московский кредитный банк", "мтс банк", "отп банк",
        "хоум кредит", "ситибанк", "точка", "ак барс", "уралсиб",
        "рнкб", "зенит", "локо-банк", "авангард", "центральный банк",
        "центробанк", "цб рф",
    )

    /**
     * Names of agencies and companies that scammers impersonate.
     */
    val agencyNames: List<String> = listOf(
        "фсб", "федеральная служба безопасности",
        "мвд", "министерство внутренних дел",
        "полиция", "следственный комитет",
        "прокуратура", "росфинмониторинг", "фнс", "налоговая",
        "налоговая служба", "пфр", "сфр", "пенсионный фонд",
        "социальный фонд", "фссп", "судебные приставы",
        "госуслуги", "роскомнадзор", "военкомат", "военный комиссариат",
        "минобороны", "повестка", "мтс", "билайн", "мегафон", "теле2",
        "следователь",
    )

    /**
     * Write the hotword phrases to a plain-text file (one phrase per
     * line, each with the ` :boost` suffix) in [context]'s private files
     * dir and return the absolute path. Returns null if the variant
     * isn't supported or its phrase list is empty.
     */
    fun writeHotwordsFile(
        context: Context,
        variant: SpeechModels.ModelVariant,
    ): String? {
        val phrases = hotwordsFor(variant) ?: return null
        // An empty list yields null, so no empty hotwords file is written.
        if (phrases.isEmpty()) return null

        // 64 chars per phrase is only an initial capacity; the builder grows if phrases run
        // longer.
        val sb = StringBuilder(phrases.size * 64)
        for (p in phrases) {
            // Each line reads like "сбер :2.5": phrase, a space, a colon, then the boost as Kotlin
            // prints a Float.
            sb.append(p).append(" :").append(boost).append('\n')
        }
        val body = sb.toString()

        val dir = context.filesDir
        // One file per variant, e.g. RU_STREAMING gives sherpa_hotwords_ru_streaming.txt, so
        // variants never overwrite each other's list. The file is rewritten on every call.
        val file = File(dir, "sherpa_hotwords_${variant.name.lowercase()}.txt")
        file.writeText(body)
        Logger2.info(
            "ScamHotwordsFile: wrote %d phrases (%d chars) to %s",
            phrases.size, body.length, file.absolutePath,
        )
        return file.absolutePath
    }

    /**
     * Raw phrase list — not pre-boosted. For RU we combine scam phrases
     * with [bankNames] and [agencyNames]; for EN just the scam phrases.
     * Returns null for unsupported variants.
     */
    fun hotwordsFor(variant: SpeechModels.ModelVariant): List<String>? = when (variant) {
        // All three Russian variants share one list. Plain concatenation keeps any duplicates and
        // order: scam phrases, then banks, then agencies.
        SpeechModels.ModelVariant.RU_STREAMING,
        SpeechModels.ModelVariant.RU_STREAMING_FP,
        SpeechModels.ModelVariant.RU_OFFLINE_ZIPFORMER ->
            PhraseSamples.russianScamPhrases + bankNames + agencyNames
        // English gets no bank or agency names.
        SpeechModels.ModelVariant.EN_STREAMING ->
            PhraseSamples.englishScamPhrases
        else -> null
    }
}
