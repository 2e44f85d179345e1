/*
 * Returns a copy of the settings with only liveModeOn replaced by on.
 */
package com.dalratia.app.datastore

internal fun LiveModeOnUpdater(on: Boolean, data: SettingsData): SettingsData =
    data.copy(liveModeOn = on)
