package com.dalratia.app.velmenex.impl.live

/**
 * The in-order caption list + one rolling interim line.
 * `seq` numbers finals 1,2,3,….
 */
class CaptionBuffer {

    data class Caption(val seq: Int, val text: String, val lang: String, val endMs: Long, val atMs: Long)
    data class Interim(val text: String, val lang: String)

    val captions: MutableList<Caption> = ArrayList()
    var interim: Interim? = null
        private set

    var nextSeq = 1
        private set

    /** Append a final STT segment. Empty text adds nothing. */
    fun addCaption(text: String, lang: String, endTime: Long, startMs: Long): Caption? {
        // An empty final consumes no seq number, so numbering stays gapless.
        if (text.isEmpty()) return null
        val c = Caption(nextSeq, text, lang, endTime, startMs)
        captions.add(c)
        nextSeq++
        return c
    }

    val captionSeqs: List<Int> get() = captions.map { it.seq }

    /** Replace the rolling interim line. Empty text clears it. */
    fun updateInterim(text: String, lang: String) {
        interim = if (text.isEmpty()) null else Interim(text, lang)
    }

    /**
     * Relies on captions holding seq 1, 2, 3… at indexes 0, 1, 2…, so this returns the captions
     * after seq: with seqs 1..5, captionsFrom(2) gives 3, 4, 5.
     */
    fun captionsFrom(seq: Int): List<Caption> = captions.drop(seq)
}
