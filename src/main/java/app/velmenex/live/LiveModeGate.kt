package app.velmenex.live

import app.featureflags.RemoteConfig

/**
 * Whether live mode may be used in this build: the Remote Config live-mode switch (off unless a
 * debug override turns it on).
 */
object LiveModeGate {
    @JvmStatic
    fun isAvailable(): Boolean = RemoteConfig.isLiveMode()
}
