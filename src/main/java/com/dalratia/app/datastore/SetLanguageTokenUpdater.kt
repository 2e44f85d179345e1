/*
 * Returns a copy of the settings whose language field takes the given string unchanged.
 */
package com.dalratia.app.datastore

internal fun SetLanguageTokenUpdater(language: String, data: SettingsData): SettingsData =
    data.copy(language = language)
