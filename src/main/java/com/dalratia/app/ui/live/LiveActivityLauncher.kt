package com.dalratia.app.ui.live

import android.app.Activity
import android.content.Intent

/** Starts the screen an unlocked keyguard was waiting for. */
object LiveActivityLauncher {
    fun launch(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }
}
