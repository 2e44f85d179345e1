/*
 * Returns a one-speaker reminder monologue listing three purchases and then a call to a person
 * about a topic, all drawn on each invoke from the supplied lists via the shared Random.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class ShoppingReminderDialog(
    private val items: List<String>,
    private val names: List<String>,
    private val topics: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val firstItem = LocalLlmDebugActivity.pickFrom(rng, items)
        val secondItem = LocalLlmDebugActivity.pickFrom(rng, items)
        // The three items are separate draws from one list, so nothing here keeps them distinct.
        val thirdItem = LocalLlmDebugActivity.pickFrom(rng, items)
        val clientName = LocalLlmDebugActivity.pickFrom(rng, names)
        val topic = LocalLlmDebugActivity.pickFrom(rng, topics)
        return "Спикер: Так, надо не забыть купить $firstItem, $secondItem и $thirdItem. Ещё зайти на почту и забрать посылку. И позвонить ${clientName}у про $topic."
    }
}
