package app.velmenex.live

/** Whether two live texts say the same thing, one revised into the other. */
object TextMatcher {
    private val WORD = Regex("[\\p{L}\\p{N}]+")

    /** True when one text begins with the other, or at least half of the shorter text's words occur in the other. */
    fun matches(a: String, b: String): Boolean {
        if (a.startsWith(b) || b.startsWith(a)) return true
        val wa = WORD.findAll(a.lowercase()).map { it.value }.toSet()
        val wb = WORD.findAll(b.lowercase()).map { it.value }.toSet()
        if (wa.isEmpty() || wb.isEmpty()) return false
        return (wa intersect wb).size * 2 >= minOf(wa.size, wb.size)
    }
}
