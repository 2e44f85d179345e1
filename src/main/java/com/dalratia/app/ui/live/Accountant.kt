package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot
import kotlin.math.max

// Метки переводов хранятся только для текущей сессии; при смене сессии метки прошлой сессии сбрасываются.
internal class Accountant(private val clock: () -> Long) {

    private var generation: Long = NO_STAMP          // сессия, к которой относятся [slots]
    private val slots = HashMap<Int, Long>()        // момент появления перевода по seq (по [clock]); NO_STAMP — ещё не отмечен

    /* Синхронизирует метки со снимком [s]: остаются только seq с готовым непустым переводом. */
    fun updateFromState(s: LiveSnapshot) {
        if (s.session != generation) {
            generation = s.session
            slots.clear()
        }
        val okKeys = HashSet<Int>()
        for (p in s.captions) {
            if (p.trState != "ok" || p.tr.isNullOrBlank()) continue
            // putIfAbsent keeps an existing stamp, so a seq repeated in later snapshots keeps its
            // age.
            slots.putIfAbsent(p.seq, NO_STAMP)
            okKeys.add(p.seq)
        }
        // A seq that drops out loses its stamp; if it comes back, it starts unset again.
        slots.keys.retainAll(okKeys)
    }

    // Ставит текущее время всем ещё не отмеченным меткам сессии [gen]; true, если отмечена хоть одна.
    fun fillUnsetStamps(gen: Long): Boolean {
        if (gen != generation) return false
        var now  = 0L
        var nowValid = false
        var any = false
        for (e in slots) {
            if (e.value != NO_STAMP) continue
            // The clock is read at most once, so all stamps set in one pass share the same time.
            if (!nowValid) {
                now = clock()
                nowValid = true
            }
            e.setValue(now)
            any = true
        }
        return any
    }

    // Возраст перевода [seq] в сессии [gen]; null для чужой сессии или неизвестного seq, 0 — если метка ещё не стоит.
    fun ageOf(gen: Long, seq: Int): Long? {
        if (gen != generation) return null
        val at = slots[seq] ?: return null
        // max keeps the age at 0 if the clock is ever behind the stamp.
        return if (at == NO_STAMP) 0L else max(clock() - at, 0L)
    }

    private companion object {
        const val NO_STAMP = Long.MIN_VALUE
    }
}
