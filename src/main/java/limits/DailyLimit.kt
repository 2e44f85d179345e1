package limits

import app.text.DailyLimitException
import java.time.LocalDate

/**
 * The Private-mode daily quota as the proxy reports it: once the proxy answers that today's quota is spent, every
 * further request fails fast until the local date changes.
 */
object DailyLimit {

    @Volatile private var reachedOn: LocalDate? = null
    @Volatile private var usesOn: LocalDate? = null
    @Volatile private var usesToday: Int = 0

    fun isLimitReached(): Boolean = reachedOn == LocalDate.now()

    /** A 429 is the proxy's quota answer; it marks the limit reached for the rest of the day. */
    fun isLimitResponse(code: Int, body: String): Boolean {
        val limited = code == 429
        if (limited) reachedOn = LocalDate.now()
        return limited
    }

    fun limitException(): DailyLimitException = DailyLimitException("Private mode daily limit reached")

    @Synchronized
    fun recordUse() {
        val today = LocalDate.now()
        if (usesOn != today) { usesOn = today; usesToday = 0 }
        usesToday++
    }
}
