package app.featureflags

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.dalratia.dialer.app.AppearancePrefs

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Firebase Remote Config wrapper for the dialer/call experience.
 *
 * On every [init]:
 * 1. Caches the application context.
 * 2. Pushes the appearance flags to [AppearancePrefs] and notifies registered [ConfigListener]s.
 * 3. Calls [refreshConfig].
 *
 * The flag accessors return fixed values or debug overrides in this build.
 */
object RemoteConfig {

    /**
     * Called on whichever thread runs notifyListeners, with no switch to the main thread.
     */
    interface ConfigListener {
        fun onConfigChanged()
    }

    // ── Firebase Remote Config keys ──────────────────────────────────────────

    /** Whether to use client-side audio capture. */
    const val KEY_USE_CLIENT_AUDIO_CAPTURE = "use_client_audio_capture"

    /** Audio source type for client-side capture. */
    const val KEY_AUDIO_SOURCE_TYPE = "audio_source_type"

    /** Whether to show the prompt edit icon. */
    const val KEY_SHOW_PROMPT_EDIT_ICON = "show_prompt_edit_icon"

    /**
     * Defaults to true, unlike most keys here. isAiTileEnabled returns true to match.
     */
    const val KEY_AI_PROCESSING_TILE_ENABLED = "ai_processing_tile_enabled"

    /** Skip the privacy screen. */
    const val KEY_SKIP_PRIVACY_SCREEN = "skip_privacy_screen"

    /** Close the default dialer screen when tapping skip. */
    const val KEY_DEFAULT_DIALER_CLOSE_ON_SKIP = "default_dialer_close_on_skip"

    /** Close the accessibility screen when tapping skip. */
    const val KEY_ACCESSIBILITY_CLOSE_ON_SKIP = "accessibility_close_on_skip"

    /** Dark mode default and whether the user may change it. */
    const val KEY_DARK_MODE_DEFAULT = "dark_mode_default"
    /**
     * Defaults to false in DEFAULTS, while isDarkModeControlAllowed falls back to true when no
     * override is stored.
     */
    const val KEY_DARK_MODE_CONTROL_ALLOWED = "dark_mode_control_allowed"

    /** Enables the scam classifier. */
    const val KEY_SCAM_CLASSIFIER_ENABLED = "scam_classifier_enabled"

    /** Gates HTML rendering of the live board. */
    const val KEY_LIVE_BOARD_HTML = "live_board_html"

    /** Gates the live transcript backdrop. */
    const val KEY_LIVE_TRANSCRIPT_BACKDROP = "live_transcript_backdrop"

    /** Enables live mode. */
    const val KEY_LIVE_MODE = "live_mode"

    /** Whether a contact requires a verified number. */
    const val KEY_CONTACT_REQUIRES_VERIFIED_NUMBER = "contact_requires_verified_number"

    /** Enables full play with private AI. */
    const val KEY_FULL_PLAY_PRIVATE_AI = "full_play_private_ai"

    // ── Defaults applied to the Remote Config instance ───────────────────────

    private val DEFAULTS: Map<String, Any> = mapOf(
        KEY_USE_CLIENT_AUDIO_CAPTURE to false,
        KEY_AUDIO_SOURCE_TYPE to "BASIC",
        KEY_SHOW_PROMPT_EDIT_ICON to false,
        KEY_AI_PROCESSING_TILE_ENABLED to true,
        KEY_SKIP_PRIVACY_SCREEN to false,
        KEY_DEFAULT_DIALER_CLOSE_ON_SKIP to false,
        KEY_ACCESSIBILITY_CLOSE_ON_SKIP to false,
        KEY_DARK_MODE_DEFAULT to true,
        KEY_DARK_MODE_CONTROL_ALLOWED to false,
        KEY_SCAM_CLASSIFIER_ENABLED to true,
        KEY_LIVE_BOARD_HTML to false,
        KEY_LIVE_TRANSCRIPT_BACKDROP to false,
        KEY_LIVE_MODE to false,
        KEY_CONTACT_REQUIRES_VERIFIED_NUMBER to false,
        KEY_FULL_PLAY_PRIVATE_AI to false,
    )

    // ── Singleton instance ───────────────────────────────────────────────────

    /** Cached application context for [AppearancePrefs] updates. */
    private var appContext: Context? = null

    /**
     * Lazily configured [FirebaseRemoteConfig] singleton with [DEFAULTS] applied.
     */
    @get:JvmName("lazyRemoteConfig")
    private val remoteConfig: FirebaseRemoteConfig by lazy {
        // Created on the first getRemoteConfig() call. init never touches it.
        val instance = FirebaseRemoteConfig.getInstance()
        // The 300-second minimum limits fetches to at most one every five minutes.
        instance.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(300L).build()
        )
        // Neither async task is awaited, so reads made right after first access may happen before
        // these defaults are applied.
        instance.setDefaultsAsync(DEFAULTS)
        instance
    }

    // ── Listeners ────────────────────────────────────────────────────────────

    private val listeners = CopyOnWriteArrayList<ConfigListener>()

    /**
     * The list accepts duplicates, so a listener added twice is notified twice per change.
     */
    fun addListener(listener: ConfigListener) { listeners.add(listener) }

    /**
     * Removes only the first matching entry. A listener added twice stays registered once.
     */
    fun removeListener(listener: ConfigListener) { listeners.remove(listener) }

    // ── Public accessors ─────────────────────────────────────────────────────

    fun isUseClientAudioCapture(): Boolean = false

    /**
     * Get the audio source type for client-side capture.
     *
     * @return Always `"BASIC"` in this build.
     */
    fun getAudioSourceType(): String = "BASIC"

    fun isPromptEditIconShown(): Boolean = false

    fun isAiTileEnabled(): Boolean = true

    /**
     * Debug override, false when none is stored.
     */
    val isSkipPrivacyScreen: Boolean
        get() = DebugOverrides.getBooleanOverride(KEY_SKIP_PRIVACY_SCREEN) ?: false

    fun isDefaultDialerCloseOnSkip(): Boolean = false

    fun isAccessibilityCloseOnSkip(): Boolean = false

    fun isDarkModeDefault(): Boolean = true

    /**
     * The Remote Config default for this key is not consulted here.
     */
    fun isDarkModeControlAllowed(): Boolean =
        DebugOverrides.getBooleanOverride(KEY_DARK_MODE_CONTROL_ALLOWED) ?: true

    fun isScamClassifierEnabled(): Boolean = true

    fun isBoardRenderingEnabled(): Boolean = false

    fun isLiveTranscriptBackdropEnabled(): Boolean = false

    fun isLiveMode(): Boolean =
        DebugOverrides.getBooleanOverride(KEY_LIVE_MODE) ?: false

    /** Debug override for [KEY_CONTACT_REQUIRES_VERIFIED_NUMBER], false when none is stored. */
    fun isContactVerificationRequired(): Boolean =
        DebugOverrides.getBooleanOverride(KEY_CONTACT_REQUIRES_VERIFIED_NUMBER) ?: false

    /** Debug override for [KEY_FULL_PLAY_PRIVATE_AI], false when none is stored. */
    fun isFullPlayPrivateAi(): Boolean =
        DebugOverrides.getBooleanOverride(KEY_FULL_PLAY_PRIVATE_AI) ?: false

    // ── Initialisation ───────────────────────────────────────────────────────

    /**
     * Initialise Remote Config.
     *
     * @param context Any context (used only to cache the application context
     *                for [AppearancePrefs] updates).
     */
    fun init(context: Context) {
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // retained by this singleton.
        appContext = context.applicationContext

        // Listeners are notified before refreshConfig runs, so they first see the values already
        // in place.
        notifyListeners()
        refreshConfig()
    }

    /**
     * No-op in this build.
     */
    fun refreshConfig() {}

    fun notifyListeners() {
        // Before init, appContext is null, so AppearancePrefs is skipped but listeners below still
        // run.
        appContext?.let {
            AppearancePrefs.setRemoteConfig(it, isDarkModeDefault(), isDarkModeControlAllowed())
        }
        // Iterates a snapshot, so a listener may add or remove listeners during its callback
        // without affecting this pass.
        listeners.forEach { it.onConfigChanged() }
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    /** Returns the lazily configured [FirebaseRemoteConfig] instance. */
    fun getRemoteConfig(): FirebaseRemoteConfig = remoteConfig

    /** Returns [fallback] without consulting [reader]. */
    fun <T> valueOrDefault(fallback: T, reader: (FirebaseRemoteConfig) -> T): T = fallback

}
