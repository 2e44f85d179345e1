/*
 * Moves the settings read for the last-working audio source off the caller's thread.
 */
package com.dalratia.app.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [LastWorkingAudioSourceReader] on [Dispatchers.IO].
 */
class LastWorkingAudioSourceLoader {
    suspend operator fun invoke(): Int =
        withContext(Dispatchers.IO) {
            // Builds a new reader, then invokes it; no reader instance is kept between calls.
            LastWorkingAudioSourceReader()()
        }
}
