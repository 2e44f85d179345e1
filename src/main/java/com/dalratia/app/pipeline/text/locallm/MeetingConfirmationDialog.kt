/*
 * Generates a three-line meeting-confirmation exchange, drawing ten values from the shared Random
 * on each invoke. Each line takes fresh draws for its speaker, time and place instead of reusing
 * earlier ones. As a result, the reply and the closing line can carry names, times and places that
 * differ from those in the opening line.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class MeetingConfirmationDialog(
    private val names: List<String>,
    private val days: List<String>,
    private val times: List<String>,
    private val topics: List<String>,
    private val places: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        // Every placeholder is drawn separately, in the order it appears in the text
        val firstName = LocalLlmDebugActivity.pickFrom(rng, names)
        val secondName = LocalLlmDebugActivity.pickFrom(rng, names)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        val topic = LocalLlmDebugActivity.pickFrom(rng, topics)
        val replyName = LocalLlmDebugActivity.pickFrom(rng, names)
        val replyTime = LocalLlmDebugActivity.pickFrom(rng, times)
        val place = LocalLlmDebugActivity.pickFrom(rng, places)
        // The closing speaker is a fourth independent name draw, not firstName, so it may match
        // any of the earlier speakers or none of them.
        val closingName = LocalLlmDebugActivity.pickFrom(rng, names)
        val closingPlace = LocalLlmDebugActivity.pickFrom(rng, places)
        return "$firstName: Привет, $secondName, подтвердишь нашу встречу в $day в $time? Хотелось бы обсудить $topic.\n" +
            "$replyName: Да, в $replyTime мне удобно. Где встретимся — $place?\n" +
            "$closingName: Давай в $closingPlace. До встречи."
    }
}
