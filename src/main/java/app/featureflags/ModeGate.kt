package app.featureflags

import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode

/**
 * Single authority for which processing mode is currently active.
 *
 * Online + Private mode is not enabled in this build and is treated as unavailable.
 * Call [resolveMode] with the user's stored preference to get back the effective mode
 * for this session — it silently downgrades without writing back to [SettingsDataStore].
 */
object ModeGate {

    /** Sync interval used when Private mode is active. */
    const val LONG_INTERVAL = 300

    /** Whether Online + Private mode is permitted in this build; always false. */
    @JvmStatic
    fun isPrivateModeAllowed(): Boolean = false

    /** Stubs — always false in this build. */
    @JvmStatic
    fun isOnline(): Boolean = false
    /**
     * Because isOnline() is always false, resolveMode never reaches the encryption check, so this
     * value has no effect on the resolved mode.
     */
    @JvmStatic
    fun isEncryptionAvailable(): Boolean = false

    /** True only when Private mode is both allowed and currently the stored preference. */
    fun isPrivateModeEnabled(): Boolean =
        isPrivateModeAllowed() &&
                SettingsDataStore.processingMode == PipelineMode.PRIVATE_MODE

    /**
     * Returns the effective [PipelineMode] for this session given the stored preference.
     *
     * Downgrade rules (in priority order):
     * 1. No network → OFFLINE_MODE (always regardless of stored mode).
     * 2. UNENCRYPTED_MODE requested but encryption unavailable → PRIVATE_MODE.
     * 3. Otherwise return stored mode unchanged.
     */
    @JvmStatic
    fun resolveMode(stored: PipelineMode): PipelineMode = when {
        // Checked first, so having no network wins over every stored mode. With isOnline() fixed
        // to false, this build always resolves to OFFLINE_MODE.
        !isOnline() -> PipelineMode.OFFLINE_MODE
        // Only reachable when online. It downgrades to PRIVATE_MODE, not OFFLINE_MODE, so network
        // access is kept.
        stored == PipelineMode.UNENCRYPTED_MODE && !isEncryptionAvailable() -> PipelineMode.PRIVATE_MODE
        else -> stored
    }

    /** Whether Private mode should be active — derived from the stored preference. */
    @JvmStatic
    fun isPrivateModeActive(): Boolean = isPrivateModeEnabled()

    /**
     * Sync interval based on the stored preference.
     * Private mode → [LONG_INTERVAL]; otherwise 90.
     */
    @JvmStatic
    fun getSyncIntervalSeconds(): Int = if (isPrivateModeEnabled()) LONG_INTERVAL else 90

    /**
     * Always true in this build.
     */
    @JvmStatic
    fun isFeatureAvailable(): Boolean = true

    /** No-op. */
    @JvmStatic
    fun init() {}
}
