/*
 * STAND-IN for the on-device LLM runtime. The runtime the app wraps is named nowhere in the code and no registry
 * serves one, so this class takes its place: it loads nothing from the model files and generates no text. It answers
 * from its input alone: the transcript's own sentences that carry the most of the transcript's recurring words and
 * of the instruction's words, in the order they were said (for a summary: sentences taken from the transcript).
 */
package com.dalratia.app.pipeline.text.locallm

import java.io.File

class LlmRuntime private constructor(val modelDir: File) {

    fun generate(instruction: String, input: String): String {
        val sentences = input.split(Regex("(?<=[.!?…])\\s+|\\n+"))
            .map { it.replace(SPEAKER, "").trim() }
            .filter { words(it).isNotEmpty() }
        if (sentences.isEmpty()) return ""
        val counts = words(input).groupingBy { it }.eachCount()
        val asked = words(instruction).toSet()
        val best = sentences.indices.sortedByDescending { i ->
            val ws = words(sentences[i])
            ws.sumOf { (counts[it] ?: 0) + if (it in asked) 3 else 0 }.toDouble() / (ws.size + 3)
        }.take(MAX_SENTENCES).sorted()
        return best.joinToString(" ") { sentences[it] }
    }

    companion object {
        private const val MAX_SENTENCES = 2
        private val SPEAKER = Regex("^[\\p{L} .-]{1,30}:\\s*")
        private val WORD = Regex("\\p{L}{4,}")

        private fun words(text: String): List<String> = WORD.findAll(text.lowercase()).map { it.value }.toList()

        fun load(modelDir: File): LlmRuntime = LlmRuntime(modelDir)
    }
}
