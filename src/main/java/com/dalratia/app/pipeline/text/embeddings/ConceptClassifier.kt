package com.dalratia.app.pipeline.text.embeddings

/** Tells the writing script of a text, so phrases are matched only against phrases in the same script. */
object ConceptClassifier {
    enum class ConceptCategory { LATIN, CYRILLIC, UNKNOWN }

    /** The script most letters of [text] are written in; UNKNOWN with no letters or a tie. */
    fun classify(text: String): ConceptCategory {
        var latin = 0
        var cyrillic = 0
        for (c in text) {
            if (!c.isLetter()) continue
            when (Character.UnicodeScript.of(c.code)) {
                Character.UnicodeScript.LATIN -> latin++
                Character.UnicodeScript.CYRILLIC -> cyrillic++
                else -> {}
            }
        }
        return when {
            cyrillic > latin -> ConceptCategory.CYRILLIC
            latin > cyrillic -> ConceptCategory.LATIN
            else -> ConceptCategory.UNKNOWN
        }
    }
}
