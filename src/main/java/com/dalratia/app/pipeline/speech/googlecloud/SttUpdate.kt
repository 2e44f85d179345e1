package com.dalratia.app.pipeline.speech.googlecloud

/**
 * One parsed Google transcription response, in two orthogonal parts.
 *
 * [finals] are committed text, each still fused to the language and end time
 * it was spoken with. [interim] is the live preview — the part that flickers.
 * They are not mutually exclusive: a single response can finalize one
 * utterance while the next is still being heard.
 */
data class SttUpdate(
    val finals: List<FinalSegment>,
    val interim: String,
    val interimLang: String?,
)
