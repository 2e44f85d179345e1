/*
 * Returns a one-speaker monologue naming a deadline day, a task, a report recipient, a
 * presentation time and a place, each drawn once from its own list via the shared Random.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class DeadlineReportDialog(
    private val days: List<String>,
    private val topics: List<String>,
    private val names: List<String>,
    private val times: List<String>,
    private val places: List<String>,
    private val rng: Random
) : Function0<String> {
    /**
     * The draws run in a different order from the constructor parameters, and changing that order
     * changes which value each slot gets from the same Random sequence.
     */
    override fun invoke(): String {
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val topic = LocalLlmDebugActivity.pickFrom(rng, topics)
        val name = LocalLlmDebugActivity.pickFrom(rng, names)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        val place = LocalLlmDebugActivity.pickFrom(rng, places)
        return "Спикер: До конца $day надо закончить $topic, отправить отчёт ${name}у и подготовить презентацию на $time часов в $place."
    }
}
