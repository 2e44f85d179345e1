package focus

/** Whether a new focus text only continues the previous one, so the previous needs no history entry. */
object FocusContinuity {
    private val SPACE = Regex("\\s+")

    /** True when [next], spaces collapsed and case ignored, begins with all of [previous]. */
    fun isContinuation(previous: String, next: String): Boolean {
        val before = previous.trim().replace(SPACE, " ")
        val after = next.trim().replace(SPACE, " ")
        return before.isNotEmpty() && after.startsWith(before, ignoreCase = true)
    }
}
