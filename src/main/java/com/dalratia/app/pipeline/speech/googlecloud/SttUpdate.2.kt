package com.dalratia.app.pipeline.speech.googlecloud

/**
 * Finished segments plus the current interim text; interimLang may be null.
 */
data class SttUpdate(val finals: List<FinalSegment>, val interim: String, val interimLang: String?) {
    override fun toString(): String {
        return "SttUpdate(finals=$finals, interim=$interim, interimLang=$interimLang)"
    }
}
