package notifications

import android.content.Context

/** The count of note notifications posted and not yet seen, kept in the preferences. */
object NotificationCounter {
    private const val PREFS = "notification_counter"
    private const val KEY_COUNT = "count"

    @JvmStatic
    fun increment(context: Context, by: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + by).apply()
    }
}
