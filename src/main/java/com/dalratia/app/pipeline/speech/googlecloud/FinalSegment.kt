package com.dalratia.app.pipeline.speech.googlecloud

/** One finalized utterance with its language and end time. */
data class FinalSegment(
    val text: String,
    val lang: String,
    val endMs: Long,
) {
    override fun toString(): String {
        return "FinalSeg(text=$text, lang=$lang, endMs=$endMs)"
    }
}
