package gate

import app.text.DailyLimitException
import java.time.LocalDate

/**
 * The OpenAI proxy's daily cap: after the proxy says the cap is spent, calls fail fast until the local date changes
 * or a call succeeds again.
 */
object ProxyGate {

    @Volatile private var blockedOn: LocalDate? = null

    fun isBlocked(): Boolean = blockedOn == LocalDate.now()

    @JvmOverloads
    fun blockedError(cause: Throwable? = null): DailyLimitException {
        if (cause != null) blockedOn = LocalDate.now()
        return DailyLimitException("OpenAI proxy daily limit reached", cause)
    }

    fun recordSuccess() {
        blockedOn = null
    }
}
