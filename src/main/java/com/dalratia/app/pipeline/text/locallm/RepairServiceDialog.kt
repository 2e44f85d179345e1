/*
 * Produces a repair-service call transcript on each invoke. The client, visit day, time-window
 * bounds and street number are each drawn once, and the same day is repeated in the client's
 * closing line.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class RepairServiceDialog(
    private val names: List<String>,
    private val days: List<String>,
    private val times: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val client = LocalLlmDebugActivity.pickFrom(rng, names)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val start = LocalLlmDebugActivity.pickFrom(rng, times)
        // start and end are independent draws from the same list, and nothing here orders them or
        // keeps them different.
        val end = LocalLlmDebugActivity.pickFrom(rng, times)
        val address = LocalLlmDebugActivity.randomThreeDigits(rng)
        return "Мастер: Сервисный центр, слушаю.\n" +
            "$client: Здравствуйте, у меня сломался холодильник, нужен ремонт.\n" +
            "Мастер: Можем приехать в $day с $start до $end часов. Адрес?\n" +
            "$client: Улица Гагарина, $address. Жду в $day."
    }
}
