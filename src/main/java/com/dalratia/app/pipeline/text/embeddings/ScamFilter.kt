package com.dalratia.app.pipeline.text.embeddings

/**
 * Time-decayed evidence accumulator.
 *
 * Scored windows are folded into a block; each block contributes a log-likelihood
 * ratio looked up from a flattened table by (fired, bin, cue). The banked evidence
 * raises an alert once it reaches [Params.level], or at once on a strong window.
 */
object ScamFilter {

    /** Days over which carried evidence decays linearly to zero. */
    const val WINDOW_DAYS = 30L

    /** Bin edges and flattened LLR table used for the "embedding" detector on "ru". */
    @JvmField
    val DEFAULT_PARAMS = Params(
        edges = listOf(-0.05f, 0.0f, 0.05f, 0.1f, 0.15f, 0.2f, 0.25f, 0.3f, 0.4f),
        llr = listOf(
            -2320, 1881, -2320, 1881, -2320, 1881, -2320, 1881, -2320, 1881,
            -2320, 1881, -2320, 1881, -2320, 1881, -2320, 1881, -425, 1881,
            478, 2347, 478, 2347, 478, 2347, 478, 2347, 478, 4495,
            478, 4495, 478, 4495, 478, 4495, 478, 4622, 738, 4622,
        ),
        blockWords = 25,
        level = 3912,
    )

    @JvmStatic
    fun paramsFor(detector: String, lang: String): Params? =
        if (detector == "embedding" && lang == "ru") DEFAULT_PARAMS else null

    /** Index of the first edge above [score], or the edge count when there is none. */
    @JvmStatic
    fun findBin(p: Params, score: Float): Int {
        // Edges must be ascending for the first-above test to pick the bin. A score equal to an
        // edge falls in the next bin, so with the default edges 0.0 gives bin 2, and 0.4 or more
        // gives bin 9.
        for ((index, edge) in p.edges.withIndex()) {
            if (score < edge) return index
        }
        return p.edges.size
    }

    /** Bin edges, flattened LLR table, words per block and the alert level. */
    data class Params(
        val edges: List<Float>,
        val llr: List<Int>,
        val blockWords: Int,
        val level: Int,
    ) {
        /**
         * The table needs 2 × binCount × 2 entries, which is 40 for the nine default edges. For
         * example, a fired block in bin 3 with a cue indexes (1 × 10 + 3) × 2 + 1 = 27.
         */
        fun binCount(): Int = edges.size + 1
    }

    /**
     * One scored window: whether it fired, its bin, its cue flag, how many new
     * transcript words it adds ([fresh]) and whether it alerts on its own ([strong]).
     */
    data class Window(
        val fired: Boolean,
        val bin: Int,
        val cue: Boolean,
        val fresh: Int,
        val strong: Boolean,
    )

    /** The block accumulated so far. */
    data class Block(val words: Int, val fired: Boolean, val bin: Int, val cue: Boolean) {
        /**
         * EMPTY leaves the first merged window unchanged, since bin 0 is the lowest bin and false
         * is the identity for the ORs.
         */
        companion object {
            @JvmField
            val EMPTY = Block(words = 0, fired = false, bin = 0, cue = false)
        }

        /**
         * Words add up, fired and cue stay set once seen, and the bin only rises, so a block is
         * scored by its strongest window.
         */
        fun merge(w: Window) = Block(
            words = words + w.fresh,
            fired = fired || w.fired,
            bin = maxOf(bin, w.bin),
            cue = cue || w.cue,
        )
    }

    /** The per-thread state: the banked evidence [logM] and the open [block]. */
    data class State(val logM: Long, val block: Block) {
        companion object {
            @JvmStatic
            fun initial(logM: Long = 0) = State(logM, Block.EMPTY)
        }
    }

    /** One step's outcome: the state to carry and whether it completes an alert. */
    data class Step(val state: State, val alert: Boolean)

    /** Index into the flattened llr table for a given block. */
    @JvmStatic
    fun llrIndex(p: Params, b: Block): Int =
        ((if (b.fired) 1 else 0) * p.binCount() + b.bin) * 2 + (if (b.cue) 1 else 0)

    /**
     * Folds one window into the evidence. A strong window, or evidence that reaches
     * [Params.level], raises an alert and resets the state; a block that has reached
     * [Params.blockWords] banks its evidence and starts empty; otherwise the block
     * keeps growing on the previously banked [logM].
     */
    @JvmStatic
    fun advance(p: Params, s: State, w: Window): Step {
        val block = s.block.merge(w)
        /**
         * The whole open block's ratio is added to the banked logM rather than to the last step's
         * total, so re-scoring a growing block never counts earlier windows twice.
         */
        val logM = s.logM + llrOf(p, block)
        /**
         * The level test includes the open block's evidence before it is banked. An alert restarts
         * from zero, not from any carried value.
         */
        return if (w.strong || p.level <= logM) Step(State.initial(), alert = true)
        else if (p.blockWords <= block.words) Step(State(logM, Block.EMPTY), alert = false)
        else Step(State(s.logM, block), alert = false)
    }

    /** The table entry for [b], or 0 when its index falls outside the table. */
    @JvmStatic
    fun llrOf(p: Params, b: Block): Int =
        p.llr.getOrElse(llrIndex(p, b)) { 0 }

    /**
     * Decays [logM] linearly over [WINDOW_DAYS] by its age in days. A non-positive
     * ledger, or one at least [WINDOW_DAYS] old, resets to 0.
     */
    @JvmStatic
    fun decayLogM(logM: Long, ageDays: Long): Long {
        // A negative age keeps the full value. For example, 3000 at 10 days gives 3000 × 20 / 30 =
        // 2000, with the division truncating.
        val days = maxOf(0L, ageDays)
        return if (logM > 0 && days < WINDOW_DAYS) logM * (WINDOW_DAYS - days) / WINDOW_DAYS else 0L
    }

    /**
     * Number of words of [cur] left after dropping the longest suffix of [prev] that
     * is also a prefix of [cur]; all of [cur] when [prev] is null.
     */
    @JvmStatic
    fun newWordCount(prev: List<String>?, cur: List<String>): Int {
        if (prev == null) return cur.size
        // Starting at 0 tries the longest suffix first, so the first match is the largest overlap.
        // start = prev.size tests an empty suffix, which always matches. For example, prev [a, b,
        // c] and cur [b, c, d] match at start 1 and return 1.
        for (start in 0..prev.size) {
            val tail = prev.size - start
            if (tail > cur.size) continue
            if ((0 until tail).all { prev[start + it] == cur[it] }) {
                return cur.size - tail
            }
        }
        return cur.size
    }
}
