/*
 * Generates a travel-agency booking call on each invoke, filling a client, departure day, time,
 * destination and ticket price into a fixed four-line template.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class TravelBookingDialog(
    private val names: List<String>,
    private val days: List<String>,
    private val times: List<String>,
    private val places: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val client = LocalLlmDebugActivity.pickFrom(rng, names)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        val place = LocalLlmDebugActivity.pickFrom(rng, places)
        // The inclusive range gives a price from 3000 to 15000. Because this is the last draw,
        // adding draws before it changes the price produced from the same Random sequence.
        val price = (3000..15000).random(rng)
        return "Оператор: Туристическое агентство, здравствуйте.\n" +
            "$client: Здравствуйте, хочу забронировать билет на $day в $time утра в $place.\n" +
            "Оператор: Цена $price рублей. Оформлять?\n" +
            "$client: Да, оформляйте. Карта у меня есть."
    }
}
