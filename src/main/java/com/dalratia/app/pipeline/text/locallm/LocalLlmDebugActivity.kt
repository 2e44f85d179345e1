/*
 * Runs Russian phone-call transcripts through the on-device language model with post-processing
 * prompts and logs each input, output and elapsed time. `onCreate` starts the harness, which
 * finishes the activity when it is done. `runHarness` does the work in a fixed order: it applies an optional model variant
 * from the intent, makes sure the model is on disk (downloading and waiting if not), picks a
 * transcript set and a prompt set by mode, and then runs every transcript against every prompt. In
 * bulk mode the transcripts come from template families filled from word banks by one seeded
 * generator, so every bulk run sees the same texts.
 */
package com.dalratia.app.pipeline.text.locallm

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import com.dalratia.app.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.Logger2
import kotlin.random.Random

@Suppress("unused")
class LocalLlmDebugActivity : Activity() {

    private val scope = MainScope()

    /**
     * Starts the harness on the main thread; it finishes the activity when it is done.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scope.launch { runOnCreateHarness() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Suspends for as long as any download and every model call take, so it must run in a
     * coroutine. The steps depend on each other: the variant is set before the model-on-disk
     * check, so the check and any download apply to the variant chosen here.
     */
    internal suspend fun runHarness() {
        // An absent extra skips the switch. An extra that names no `Variant` constant makes
        // `valueOf` throw, which `runCatching` turns into null, so it is ignored as well.
        intent?.getStringExtra(EXTRA_VARIANT)?.let { v ->
            runCatching { LocalLlmVariants.Variant.valueOf(v) }.getOrNull()?.let { variant ->
                if (variant != LocalLlmVariants.currentVariant()) {
                    Logger2.info("debug: switching to variant %s", variant)
                    LocalLlmVariants.setVariant(variant)
                    // Logs `currentVariant()` after the switch, so the log shows the variant that
                    // is actually active rather than the one requested.
                    Logger2.info("debug: now on %s", LocalLlmVariants.currentVariant())
                }
            }
        }

        // The client is created before the model file is checked. The first use of the model is
        // `respond` further down, after any download has finished.
        val client = LocalLlmClient.create(applicationContext)
        if (!LocalLlmClient.isModelOnDisk(applicationContext)) {
            Logger2.info(
                "debug: model not on disk for %s — kicking download",
                LocalLlmVariants.currentVariant(),
            )
            // Only reached when the model file is missing. The download is started on the shared
            // manager instance, and its progress is observed through the manager's `state` flow.
            val mgr = LocalLlmManager.get(applicationContext)
            mgr.triggerSilentDownload()
            // `first` suspends until the state flow emits a terminal state and then returns that
            // value. The harness therefore waits here for as long as the download takes.
            val terminal = mgr.state.first { it.isTerminalState() }
            if (terminal is LocalLlmManager.State.Ready) {
                Logger2.info("debug: download complete")
            } else {
                Logger2.warn("debug: download didn't reach Ready: %s", terminal)
                return
            }
        }
        Logger2.info("debug: model available, running tests")

        // With no mode extra, the mode is "small". Any value other than "bulk" also takes the
        // small path.
        val mode = intent?.getStringExtra(EXTRA_MODE) ?: "small"
        // Bulk mode uses 200 generated transcripts. Any other mode uses the five fixed transcripts
        // in `RUSSIAN_TRANSCRIPTS`.
        val transcripts = when (mode) {
            "bulk" -> generateBulkTranscripts(200)
            else -> RUSSIAN_TRANSCRIPTS
        }
        // Bulk mode pairs each transcript with only the summarize prompt from string resources.
        // The small mode uses all three prompts in `POST_PROC_PROMPTS`.
        val prompts = when (mode) {
            "bulk" -> listOf("Summarize" to getString(R.string.prompt_summarize))
            else -> POST_PROC_PROMPTS
        }
        // The run count is the product of the two list sizes. For example, small mode gives 5 × 3
        // = 15 runs and bulk mode gives 200 × 1 = 200 runs.
        Logger2.info(
            "debug: mode=%s, %d transcripts × %d prompts = %d runs",
            mode, transcripts.size, prompts.size, transcripts.size * prompts.size,
        )
        // Runs are sequential: each `respond` call is awaited before the next pair starts, so the
        // logged times do not overlap.
        for ((transcriptName, transcript) in transcripts) {
            for ((promptName, prompt) in prompts) {
                // Joins the two names into a label used to bracket each run in the log. For
                // example, "RU-doctor" with "Haiku" gives "RU-doctor-Haiku".
                val label = "$transcriptName-$promptName"
                Logger2.info("==== test: $label ====")
                Logger2.info("INPUT: $transcript")
                // `elapsedRealtime` is monotonic, so the difference is the wall time of the whole
                // `respond` call, including any time it spends suspended.
                val t0 = SystemClock.elapsedRealtime()
                val out = client.respond(transcript, prompt)
                val elapsed = SystemClock.elapsedRealtime() - t0
                Logger2.info("OUTPUT (${elapsed} ms): $out")
                Logger2.info("==== end: $label ====")
            }
        }
        Logger2.info("debug: all done")
    }

    companion object {
        /**
         * Used as the logger tag for every message from the harness.
         */
        const val TAG = "LocalLlmDebug"
        /**
         * The extra value must match a `LocalLlmVariants.Variant` constant name exactly, because
         * it is parsed with `valueOf`.
         */
        const val EXTRA_VARIANT = "variant"
        /**
         * Only the value "bulk" changes behavior; every other value, or no value, selects the
         * small set.
         */
        const val EXTRA_MODE = "mode"

        /**
         * Each pair is an English label, used in log labels, and a Russian instruction that is
         * passed as the prompt to `respond`. The three instructions ask for a one-sentence
         * summary, a haiku, and a one-line reminder in a set format.
         */
        val POST_PROC_PROMPTS: List<Pair<String, String>> = listOf(
            "Summarize" to
                "Сделай краткое содержание этого телефонного разговора одним коротким " +
                "предложением (не более 15 слов). Верни только текст резюме, без вступлений, " +
                "кавычек и пояснений.",
            "Haiku" to
                "Преврати разговор в поэтическое хокку. Передай настроение и смысл всего в " +
                "трёх строках. Пиши легко, естественно, в тон разговору.",
            "Reminder" to
                "Создай быстрое напоминание — только суть, без лишнего. Выведи его одной " +
                "строкой в формате: [Дата/Время]. [Событие с именем]. Будь лаконичным.",
        )

        // ---- English sample transcripts ----

        const val ENGLISH_MEETING = """Alex: Hey Sam, thanks for picking up. I just wanted to confirm we're still on for
tomorrow's meeting at 3 pm to talk about the launch.
Sam: Yes — I have it on my calendar. We're going over the marketing plan and the
press release draft, right?
Alex: That's the one. I'm a little stressed because legal still hasn't signed off
on the press release, and our window is closing.
Sam: I hear you. Let's do this — I'll ping legal first thing in the morning and try
to get a verbal sign-off so we're not waiting on email.
Alex: That works. I appreciate it. See you tomorrow at 3.
Sam: Talk then. Bye."""

        // ---- Russian sample transcripts ----

        const val RUSSIAN_MEETING = """Алекс: Привет, Сэм, спасибо что взял трубку. Хотел уточнить — мы же всё ещё
встречаемся завтра в три, обсудить запуск?
Сэм: Да, у меня в календаре стоит. Пройдёмся по маркетинговому плану и черновику
пресс-релиза, верно?
Алекс: Именно. Немного нервничаю, потому что юристы до сих пор не подписали
пресс-релиз, а времени почти не осталось.
Сэм: Понимаю. Давай так — с утра первым делом пингану юристов и постараюсь
получить устное согласование, чтобы не ждать почту.
Алекс: Отлично, спасибо. Тогда до завтра, в три.
Сэм: До связи. Пока."""

        /**
         * Raw strings keep the line breaks exactly as written, so the model receives multi-line
         * dialogue with speaker prefixes.
         */
        const val RUSSIAN_DOCTOR = """Регистратор: Поликлиника номер семь, добрый день.
Пациент: Здравствуйте, я хочу записаться к терапевту, желательно на этой
неделе.
Регистратор: К Смирновой Елене Викторовне? У неё свободно в среду, восьмого
мая, в одиннадцать пятнадцать. Подойдёт?
Пациент: Среда восьмого, одиннадцать пятнадцать — да, записывайте.
Полис у меня на руках, паспорт принесу.
Регистратор: Записал. Кабинет двести четырнадцать, второй этаж. Подойдите
за пятнадцать минут до приёма.
Пациент: Хорошо, спасибо. До свидания."""

        const val RUSSIAN_PERSONAL = """Маша: Привет, ну как ты? Я тебе сто раз звонила вчера.
Аня: Извини, у меня телефон разрядился, а зарядку дома забыла. Я в порядке,
просто устала жутко. На работе завал.
Маша: Понятно. Слушай, мы в субботу собираемся к Лене на дачу, поедешь?
Аня: Хочу очень, но я тебе вечером скажу точно — у меня может быть встреча
по работе, не уверена ещё.
Маша: Окей. Если что, выезжаем в десять утра, я тебя могу подхватить.
Аня: Да, было бы классно. Я напишу.
Маша: Договорились. Береги себя."""

        const val RUSSIAN_TONGUE_TWISTER = """Спикер: Ехал Грека через реку, видит Грека — в реке рак. Сунул Грека руку
в реку, рак за руку Греку цап."""

        const val RUSSIAN_MEMO = """Спикер: Так, надо не забыть купить молоко, хлеб и яблоки. Ещё позвонить
маме — она просила напомнить про день рождения тёти. И записаться на
техосмотр до конца месяца, иначе штраф. Всё."""

        /**
         * This is the small-mode input. Each entry is paired with a short name that appears in log
         * labels.
         */
        val RUSSIAN_TRANSCRIPTS: List<Pair<String, String>> = listOf(
            "RU-meeting" to RUSSIAN_MEETING,
            "RU-doctor" to RUSSIAN_DOCTOR,
            "RU-personal" to RUSSIAN_PERSONAL,
            "RU-tongue-twister" to RUSSIAN_TONGUE_TWISTER,
            "RU-memo" to RUSSIAN_MEMO,
        )

        /**
         * Returns a uniformly chosen element. An empty bank would make `nextInt(0)` throw, so
         * every bank passed in must be non-empty.
         */
        internal fun pickFrom(rng: Random, bank: List<String>): String = bank[rng.nextInt(bank.size)]

        /**
         * Draws ten digits, each from 0 to 9, and appends them to the fixed prefix "8-9". For
         * example, digits 0123456789 give "8-90123456789".
         */
        fun randomPhoneNumber(rng: Random): String {
            val suffix = (0..9).joinToString("") { rng.nextInt(10).toString() }
            return "8-9" + suffix
        }

        /**
         * `nextInt(400)` returns 0 to 399, so the result is always a three-digit string from "100"
         * to "499".
         */
        internal fun randomThreeDigits(rng: Random): String = (100 + rng.nextInt(400)).toString()

    }

    // ---- Bulk test transcript families ----

    /** Generate [count] Russian transcripts using template families and word banks. */
    fun generateBulkTranscripts(count: Int): List<Pair<String, String>> {
        // The fixed seed makes the whole sequence of draws, and so every bulk transcript, the same
        // on every call.
        val rng = Random(42L)
        // These word banks are shared by all the template families below. Changing the contents or
        // order of a bank changes which words the seeded draws select.
        val names = listOf("Алекс", "Сэм", "Маша", "Аня", "Иван", "Ольга",
            "Дима", "Катя", "Павел", "Лена", "Никита", "Света", "Юра", "Вера", "Костя")
        val days = listOf("понедельник", "вторник", "среду", "четверг", "пятницу",
            "субботу", "воскресенье", "завтра", "послезавтра", "следующий вторник")
        val times = listOf("девять", "десять", "одиннадцать", "двенадцать", "час",
            "два", "три", "четыре", "пять", "шесть", "семь", "восемь")
        val places = listOf("офис", "кафе", "ресторан", "парк", "дом", "клиника",
            "школу", "торговый центр", "аэропорт", "вокзал")
        val topics = listOf("проект", "запуск", "отчёт", "контракт", "встречу",
            "презентацию", "поездку", "ремонт", "праздник", "учёбу")
        val items = listOf("молоко", "хлеб", "яблоки", "сыр", "колбасу", "масло",
            "рыбу", "помидоры", "огурцы", "картошку", "лук", "чай", "кофе")

        // Each lambda draws from the same `rng` when it is invoked. The order and number of draws
        // in every family therefore determine the text of all later transcripts, so adding or
        // reordering one pick changes every transcript that follows it.
        val families = listOf<() -> String>(
            // Meeting confirmation
            {
                // `n1` and `n2` are drawn independently, so both speakers can get the same name.
                val n1 = pickFrom(rng, names)
                val n2 = pickFrom(rng, names)
                val d = pickFrom(rng, days)
                val t = pickFrom(rng, times)
                val tp = pickFrom(rng, topics)
                val pl = pickFrom(rng, places)
                """$n1: Привет, $n2, спасибо что взял трубку. Хотел уточнить — мы же всё ещё
встречаемся $d в $t, обсудить $tp?
$n2: Да, у меня в календаре стоит. Пройдёмся по $pl и черновику $tp, верно?
$n1: Именно. Немного нервничаю, потому что обстоятельства до сих пор не подтверждены,
а времени почти не осталось.
$n2: Понимаю. Давай так — с утра первым делом сделаю то что нужно, и постараюсь
получить подтверждение, чтобы не ждать.
$n1: Отлично, спасибо. Тогда до $d в $t.
$n2: До связи. Пока.""".trimIndent()
            },
            // Doctor appointment
            {
                val n = pickFrom(rng, names)
                // The inline list is rebuilt on each invocation, but only the draw from `rng`
                // affects the output.
                val pn = pickFrom(rng, listOf("Смирнова Елена Викторовна", "Иванов Пётр Сергеевич",
                    "Петров Андрей Николаевич", "Орлова Наталья Петровна", "Беляев Сергей Иванович"))
                val d = pickFrom(rng, days)
                val t = pickFrom(rng, times)
                """Регистратор: Поликлиника номер ${randomThreeDigits(rng)}, добрый день.
$n: Здравствуйте, я хочу записаться к ${pickFrom(rng, listOf("терапевту", "кардиологу", "стоматологу", "хирургу"))}, желательно на этой неделе.
Регистратор: К $pn? Свободно в $d, в $t. Подойдёт?
$n: В $d, в $t — да, записывайте. Полис у меня на руках, паспорт принесу.
Регистратор: Записал. Кабинет двести четырнадцать, второй этаж. Подойдите за пятнадцать минут до приёма.
$n: Хорошо, спасибо. До свидания.""".trimIndent()
            },
            // Casual conversation
            {
                val n1 = pickFrom(rng, names)
                val n2 = pickFrom(rng, names)
                val tp = pickFrom(rng, topics)
                val d = pickFrom(rng, days)
                val t = pickFrom(rng, times)
                val pl = pickFrom(rng, places)
                """$n1: Привет, ну как ты? Я тебе сто раз звонила вчера.
$n2: Извини, у меня телефон разрядился, а зарядку дома забыла. Я в порядке, просто устала жутко. На работе завал.
$n1: Понятно. Слушай, мы в $d собираемся к $n2 на $pl, поедешь?
$n2: Хочу очень, но я тебе вечером скажу точно — у меня может быть $tp по работе, не уверена ещё.
$n1: Окей. Если что, выезжаем в $t утра, я тебя могу подхватить.
$n2: Да, было бы классно. Я напишу.
$n1: Договорились. Береги себя.""".trimIndent()
            },
            // Bank / phone number
            {
                val n = pickFrom(rng, names)
                // The generated digit string is inserted into the text as the confirmation code.
                val code = randomPhoneNumber(rng)
                val d = pickFrom(rng, days)
                """Service: Здравствуйте, это служба безопасности вашего банка.
$n: Да, в чём дело?
Service: На вашу карту в течение последних $d была попытка входа с незнакомого устройства. Если это были не вы, код подтверждения — $code.
$n: Подождите, мне не звонил перезвонить? Я не понимаю что происходит.
Service: Это просто проверка безопасности. Перезвоните нам на номер 8-800-555-35-35 или зайдите в ветер мобильного приложения через десять минут.
$n: Понял, спасибо. Пока.""".trimIndent()
            },
            // Delivery order
            {
                val n = pickFrom(rng, names)
                val item1 = pickFrom(rng, items)
                val item2 = pickFrom(rng, items)
                // The two-argument `nextInt` includes the lower bound and excludes the upper one,
                // so the total ranges from 2000 to 7999.
                val total = rng.nextInt(2000, 8000)
                """Служба доставки: Добрый вечер, это служба доставки. Ваш
заказ готов к отправке. В составе: $item1, $item2 и ещё несколько позиций. Общая сумма заказа — $total рублей.
$n: Хорошо, спасибо. Когда привезут?
Служба доставки: Доставка завтра между пятнадцатью и двадцатью тремя часами. Придержите дверь, пожалуйста, и проверьте упаковку при получении.
$n: Понял, буду дома. Спасибо.""".trimIndent()
            },
            // Shopping list / memo
            {
                val n = pickFrom(rng, names)
                // `shuffled(rng)` uses the same seeded generator, so the chosen items are
                // reproducible. Because the bank has 13 distinct items, `take(4)` always yields
                // four different items.
                val shopping = items.shuffled(rng).take(4)
                val call1 = pickFrom(rng, listOf("мама", "врач", "дедушка", "сестра", "брат"))
                val task = pickFrom(rng, topics)
                """$n: Так, надо не забыть купить ${shopping.joinToString(", ")}. Ещё позвонить $call1 — просила напомнить про день рождения. И не забыть про $task до конца месяца, иначе штраф. Всё.""".trimIndent()
            },
            // Deadline report
            {
                // `d1` and `d2` are independent draws and can be the same day.
                val d1 = pickFrom(rng, days)
                val d2 = pickFrom(rng, days)
                val tp = pickFrom(rng, topics)
                val n1 = pickFrom(rng, names)
                val n2 = pickFrom(rng, names)
                val t = pickFrom(rng, times)
                val pl = pickFrom(rng, places)
                """$n1: Привет $n2, как продвигается $tp?
$n2: Всё по плану, почти готово. Осталось пара мелких исправлений и буду готов к $d1.
$n1: Отлично, значит выходим в $d1. Только не забудь: $tp нужно сдать руководству — крайний срок $d2, к полудню.
$n2: Помню. Успею, не переживай. Сразу после $t оформлю в нужном формате и перешлю.
$n1: Договорились, жду. Если что — звони, я на $pl до восьми.
$n2: Хорошо, до связи.""".trimIndent()
            },
            // Rescheduling
            {
                val n1 = pickFrom(rng, names)
                val n2 = pickFrom(rng, names)
                val d1 = pickFrom(rng, days)
                val d2 = pickFrom(rng, days)
                val tp = pickFrom(rng, topics)
                val t = pickFrom(rng, times)
                """$n1: Привет, у меня форс-мажор, не смогу прийти $d1 как планировали.
$n2: Понимаю, ничего страшного. На когда перенесём?
$n1: Можно в $d2 в $t? Я потом отработаю.
$n2: Да, $d2 меня устраивает. Только не забудь, на $tp нужно взять с собой кое-что — аккуратно.
$n1: Хорошо, помню. И извини, что так вышло — не хотел терять время.
$n2: Да ладно, бывает. Пока.""".trimIndent()
            },
            // Travel booking
            {
                val n = pickFrom(rng, names)
                val d = pickFrom(rng, days)
                val t = pickFrom(rng, times)
                val dest = pickFrom(rng, listOf("Крым", "Сочи", "Казань", "Нижний Новгород", "Ярославль", "Суздаль", "Владивосток"))
                val pl = pickFrom(rng, places)
                """Туроператор: Добрый день, это горячая линия туристического оператора. Ваше путешествие в $dest на $d в $t подтверждено.
$n: Отлично, спасибо. А гостиница?
Туроператор: Гостиница подтверждена — "Центральный" на час от $pl. Трансфер из аэропорта включён. Бронь на три ночи.
$n: Прекрасно, спасибо большое.
Туроператор: Подтверждение направлено на почту. Удачного путешествия!
$n: Спасибо, до встречи.""".trimIndent()
            },
            // Repair/service
            {
                val n = pickFrom(rng, names)
                val d = pickFrom(rng, days)
                val t = pickFrom(rng, times)
                val part = pickFrom(rng, listOf("кран", "батарея", "трубы", "розетка", "дверь", "окно", "пол"))
                """$n: Добрый день, мастер, вы говорите, что $part протечка?
Мастер: Да, нужно посмотреть. Я приеду $d в $t, осмотрю и назначу цену.
$n: Хорошо, приеду. Насколько это надолго?
Мастер: Зависит от состояния. Если срочно, могу подъехать раньше, после обеда.
$n: Нет, $d удобно. Буду дома. Спасибо.
Мастер: Договорились, до встречи.""".trimIndent()
            },
        )

        // Builders are invoked in index order, and each one advances the shared generator. As a
        // result, transcript `i` depends on all transcripts before it, not only on its own family.
        return (0 until count).map { i ->
            val name = "RU-$i"
            // Families rotate by index. With ten families, index 13 uses the fourth family (13 %
            // 10 = 3), and a count of 200 uses each family exactly 20 times.
            val builder = families[i % families.size]
            name to builder()
        }
    }

}
