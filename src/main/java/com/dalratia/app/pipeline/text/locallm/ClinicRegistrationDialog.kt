/*
 * Generates a clinic-registration phone transcript on each invoke. A client, a doctor, a day, a
 * time and a cabinet number are each drawn once and reused across the lines, so the client's
 * confirmation repeats exactly the values the registrar gave.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class ClinicRegistrationDialog(
    private val names: List<String>,
    private val days: List<String>,
    private val times: List<String>,
    private val rng: Random
) : Function0<String> {
    override fun invoke(): String {
        val client = LocalLlmDebugActivity.pickFrom(rng, names)
        val doctor = LocalLlmDebugActivity.pickFrom(rng, names)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        val time = LocalLlmDebugActivity.pickFrom(rng, times)
        val cabinet = LocalLlmDebugActivity.randomThreeDigits(rng)
        // The doctor's name is written inside braces so that a case ending can follow it directly.
        return "Регистратор: Поликлиника, добрый день.\n" +
            "$client: Здравствуйте, я хочу записаться к врачу ${doctor}у на $day.\n" +
            "Регистратор: На $day есть в $time тридцать. Кабинет $cabinet.\n" +
            "$client: $day в $time тридцать, кабинет $cabinet. Отлично. До свидания."
    }
}
