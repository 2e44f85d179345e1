package app.featureflags

import com.dalratia.app.ApplicationImpl

/**
 * Debug-time SharedPreferences-backed overrides.
 *
 * Activation-base override key: "activation_base".
 *
 * The per-key boolean and string lookups return null in this build.
 */
object DebugOverrides {

    /**
     * Changing this name or the key below leaves previously stored overrides unreachable.
     */
    const val PREFS_NAME = "debug_overrides"
    const val ACTIVATION_BASE_KEY = "activation_base"

    /**
     * Returns null until the application context is available, so callers must handle a missing
     * prefs file.
     */
    fun getPrefs(): android.content.SharedPreferences? {
        val ctx = ApplicationImpl.getAppContext() ?: return null
        return ctx.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
    }

    /** Always null in this build — caller must fall back to real config. */
    fun getBooleanOverride(key: String): Boolean? = null

    /** Always null in this build — caller must fall back to real config. */
    fun getStringOverride(key: String): String? = null

}
