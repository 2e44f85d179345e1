/*
 * Keeps one EntitlementData record in a file-backed DataStore, with a Flow for observers and
 * blocking read and write calls. Each setter runs store.updateData on the IO dispatcher inside
 * runBlocking, so the caller waits until the new value is written. DataStore applies updates one
 * at a time, so setters that change different fields don't overwrite each other. Only storeLicense
 * and raiseWatermark change the watermark, and both take the larger of the old and new values, so
 * it never moves backward.
 */
package com.dalratia.app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import com.dalratia.app.ApplicationImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object EntitlementDataStore {
    /**
     * Kept as a single instance because DataStore allows only one active instance per file in a
     * process.
     */
    private val store: DataStore<EntitlementData> = DataStoreFactory.create(
        serializer = EntitlementDataSerializer(),
        produceFile = { ApplicationImpl.getAppContext().dataStoreFile("entitlements") }
    )

    // U+2500 U+2500 Public API U+2500 U+2500

    fun observe(): Flow<EntitlementData> = store.data

    /**
     * Waits for the first value the store emits, which is the current saved record; calling this
     * on the main thread blocks it during the disk read.
     */
    fun get(): EntitlementData = runBlocking {
        withContext(Dispatchers.IO) {
            store.data.first()
        }
    }

    fun storeLicense(rawToken: String, iatMs: Long) {
        runBlocking {
            withContext(Dispatchers.IO) {
                // The token is always replaced, but the watermark only rises: current 1000 with
                // iatMs 900 stays 1000, while iatMs 1200 gives 1200.
                store.updateData { current ->
                    current.copy(
                        licenseToken = rawToken,
                        watermarkMs = maxOf(current.watermarkMs, iatMs)
                    )
                }
            }
        }
    }

    fun clearLicense() {
        runBlocking {
            withContext(Dispatchers.IO) {
                store.updateData { current ->
                    current.copy(licenseToken = null)
                }
            }
        }
    }

    /** Raises the watermark to [observedNowMs] if it is currently lower. */
    fun raiseWatermark(observedNowMs: Long) {
        runBlocking {
            withContext(Dispatchers.IO) {
                store.updateData { current ->
                    current.copy(watermarkMs = maxOf(current.watermarkMs, observedNowMs))
                }
            }
        }
    }

    fun clearAll() {
        runBlocking {
            withContext(Dispatchers.IO) {
                // Only the device key fields and web customer id carry over; licenseToken,
                // watermarkMs, playPurchaseCacheJson and any other field return to constructor
                // defaults.
                store.updateData { current ->
                    EntitlementData(
                        deviceKeyFingerprint = current.deviceKeyFingerprint,
                        deviceKeyBacking = current.deviceKeyBacking,
                        webCustomerId = current.webCustomerId
                    )
                }
            }
        }
    }

    // U+2500 U+2500 Device key fingerprint and backing U+2500 U+2500

    fun setDeviceKey(fingerprint: String, backing: String) {
        runBlocking {
            withContext(Dispatchers.IO) {
                store.updateData { current ->
                    current.copy(
                        deviceKeyFingerprint = fingerprint,
                        deviceKeyBacking = backing
                    )
                }
            }
        }
    }

    // U+2500 U+2500 Web customer id U+2500 U+2500

    fun setWebCustomerId(customerId: String?) {
        runBlocking {
            withContext(Dispatchers.IO) {
                // A null customerId clears the stored id.
                store.updateData { current ->
                    current.copy(webCustomerId = customerId)
                }
            }
        }
    }

    // U+2500 U+2500 Play purchase cache (JSON) U+2500 U+2500

    fun setPlayPurchaseCache(json: String?) {
        runBlocking {
            withContext(Dispatchers.IO) {
                // Stores the JSON text as given, without parsing it; null clears the cache.
                store.updateData { current ->
                    current.copy(playPurchaseCacheJson = json)
                }
            }
        }
    }
}
