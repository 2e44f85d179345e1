/*
 * Builds a delivery-order call on each invoke, with a client, two ordered items, a house number
 * and a delivery delay drawn from the shared Random.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class DeliveryOrderDialog(
    private val names: List<String>,
    private val items: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val client = LocalLlmDebugActivity.pickFrom(rng, names)
        val firstItem = LocalLlmDebugActivity.pickFrom(rng, items)
        // Both items are separate draws from the same list, so nothing here keeps them distinct.
        val secondItem = LocalLlmDebugActivity.pickFrom(rng, items)
        val address = LocalLlmDebugActivity.randomThreeDigits(rng)
        // The range is inclusive, so the delay runs from 20 to 60 minutes.
        val minutes = (20..60).random(rng)
        return "Оператор: Доставка, слушаю.\n" +
            "$client: Здравствуйте, хочу заказать $firstItem и $secondItem на адрес: улица Ленина, дом $address.\n" +
            "Оператор: Записал. Доставка через $minutes минут.\n" +
            "$client: Спасибо, до свидания."
    }
}
