package com.dalratia.app.pipeline.text.privatemodeproxy

import com.dalratia.app.datastore.SettingsDataStore
import com.dalratia.app.pipeline.PipelineMode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger2
import okhttp3.OkHttpClient

/**
 * Keeps one exchange result for the whole process.
 */
object PrivateModeSetup {

    private const val TAG = "PrivateModeSetup"

    // Result of the most recent secret exchange, reused by getExchangeResult.
    @Volatile
    private var cachedResult: SecretExchangeClient.ExchangeResult? = null

    // ========================================================================
    // Firebase token
    // ========================================================================

    /**
     * Obtains a Firebase token for the secret exchange. Currently always returns null.
     */
    private suspend fun fetchFirebaseToken(): String? {
        return null
    }

    // ========================================================================
    // Exchange (synchronous)
    // ========================================================================

    /**
     * Returns the cached [SecretExchangeClient.ExchangeResult] if available, or performs
     * the exchange on demand (blocks the calling thread).
     */
    fun getExchangeResult(): SecretExchangeClient.ExchangeResult {
        cachedResult?.let { return it }
        // The lock means callers of this method run the exchange one at a time.
        synchronized(this) {
            // Double-check after acquiring lock
            cachedResult?.let { return it }
            return performExchange()
        }
    }

    private fun performExchange(): SecretExchangeClient.ExchangeResult {
        // runBlocking lets the suspend call run on this blocking path. A null token throws before
        // any network call.
        val firebaseToken = runBlocking { fetchFirebaseToken() }
            ?: throw RuntimeException("Cannot obtain Firebase token for secret exchange")

        // Use a clean OkHttpClient for the attestation and exchange calls.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        Logger2.info("$TAG: Starting attestation...")
        // Attestation has to come first, because its mesh CA certificate is passed into the
        // exchange.
        val meshCa = AttestationClient.requestAttestationCertificate(client, firebaseToken)
        Logger2.info("$TAG: Starting secret exchange...")
        val result = SecretExchangeClient.exchangeSecret(client, firebaseToken, meshCA = meshCa)
        // The result is stored only after both calls return. If either throws, the cache stays
        // empty and the next call tries again.
        cachedResult = result
        return result
    }

    // ========================================================================
    // Warmup (eager)
    // ========================================================================

    /**
     * Eagerly performs attestation and secret exchange in the background.
     * Does nothing if not in PRIVATE_MODE.
     */
    fun warmup() {
        // The mode is checked only here. getExchangeResult does not check it.
        if (SettingsDataStore.processingMode != PipelineMode.PRIVATE_MODE) {
            Logger2.info("$TAG: Skipping warmup — not in PRIVATE_MODE")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger2.info("$TAG: Starting eager attestation + secret exchange")
                performExchange()
                Logger2.info("$TAG: Eager warmup complete")
            } catch (e: Exception) {
                // The error is logged and not rethrown, so the cache stays empty until
                // getExchangeResult fills it.
                Logger2.error("$TAG: Eager warmup failed (will retry on first request)", e)
            }
        }
    }
}
