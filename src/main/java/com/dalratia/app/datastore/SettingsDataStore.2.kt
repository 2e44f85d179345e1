/*
 * Blocks the calling thread while an IO-dispatched dataStore update copies the stored settings
 * with one field replaced.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object SettingsDataStore {

	fun setCurrentPrompt(currentPrompt: String?) {
		runBlocking<Unit> {
			withContext(Dispatchers.IO) {
				dataStore.updateData { it.copy(currentPrompt = currentPrompt) }
			}
		}
	}

	/**
	 * Returns the SettingsData produced by this update.
	 */
	fun setContextCaptureMode(mode: Int): SettingsData {
		return runBlocking {
			withContext(Dispatchers.IO) {
				dataStore.updateData { it.copy(contextCaptureMode = mode) }
			}
		}
	}

}
