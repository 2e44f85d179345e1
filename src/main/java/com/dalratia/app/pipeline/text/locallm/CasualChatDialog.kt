/*
 * Produces a short informal chat transcript on each invoke. Two speaker names, a day, a time and a
 * place are drawn through the shared Random and spliced into a fixed four-line template.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class CasualChatDialog(
    private val names: List<String>,
    private val topics: List<String>,
    private val days: List<String>,
    private val times: List<String>,
    private val places: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val firstName = LocalLlmDebugActivity.pickFrom(rng, names)
        // The two names are separate draws from one list, so nothing here keeps the two speakers'
        // names different.
        val secondName = LocalLlmDebugActivity.pickFrom(rng, names)
        // A topic is drawn but not used in this dialog
        LocalLlmDebugActivity.pickFrom(rng, topics)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        val place = LocalLlmDebugActivity.pickFrom(rng, places)
        return "$firstName: Привет, $secondName, как дела?\n" +
            "$secondName: Нормально, на работе завал. Ты что-то хотел?\n" +
            "$firstName: В $day собираемся на $place, поедешь? Выезд в $time.\n" +
            "$secondName: Постараюсь. Скажу ближе к делу."
    }
}
