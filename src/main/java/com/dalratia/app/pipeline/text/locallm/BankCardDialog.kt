/*
 * Builds one randomized bank-support call transcript on each invoke. It fills a fixed Russian
 * template with a client name, a charged amount, card digits and a day, all drawn from the shared
 * Random.
 */
package com.dalratia.app.pipeline.text.locallm

import kotlin.random.Random

class BankCardDialog(
    private val names: List<String>,
    private val rng: Random,
    private val days: List<String>
) : Function0<String> {
    override fun invoke(): String {
        val client = LocalLlmDebugActivity.pickFrom(rng, names)
        // nextInt(50000) yields 0..49999, so the amount spans 1000..50999; for example, a draw of
        // 0 gives 1000.
        val amount = rng.nextInt(50000) + 1000
        // The range is inclusive, so the card suffix always has exactly four digits.
        val lastDigits = (1000..9999).random(rng)
        val day = LocalLlmDebugActivity.pickFrom(rng, days)
        return "Оператор: Банк, добрый день.\n" +
            "$client: Здравствуйте, у меня списали $amount рублей с карты, не могу понять за что.\n" +
            "Оператор: Назовите последние четыре цифры карты и дату операции.\n" +
            "$client: Карта $lastDigits, операция была в $day.\n" +
            "Оператор: Я открою заявку, ответ в течение трёх рабочих дней."
    }
}
