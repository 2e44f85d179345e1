package com.dalratia.app.pipeline.speech.googlecloud

/**
 * A finished transcript piece with its language tag and end offset.
 */
data class FinalSegment(val text: String, val lang: String, val endMs: Long) {
    override fun toString(): String {
        return "FinalSeg(text=$text, lang=$lang, endMs=$endMs)"
    }
}
