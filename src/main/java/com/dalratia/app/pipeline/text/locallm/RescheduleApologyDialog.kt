/*
 * Builds a three-line exchange in which one person cancels on another. Both names, a day, a topic
 * and a callback time are drawn through the shared Random on each invoke.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class RescheduleApologyDialog(
    private val names: List<String>,
    private val days: List<String>,
    private val topics: List<String>,
    private val times: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val speaker = LocalLlmDebugActivity.pickFrom(rng, names)
        // This name is drawn once and serves both as the addressee in the first line and as the
        // speaker of the second line, so the two stay consistent.
        val student = LocalLlmDebugActivity.pickFrom(rng, names)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val topic = LocalLlmDebugActivity.pickFrom(rng, topics)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        return "$speaker: $student, я не смогу прийти в $day — у меня всё сместилось.\n" +
            "$student: Опять? Это уже третий раз. Ты вообще заинтересован в $topic?\n" +
            "$speaker: Извини, я перезвоню в $time часов и всё объясню."
    }
}
