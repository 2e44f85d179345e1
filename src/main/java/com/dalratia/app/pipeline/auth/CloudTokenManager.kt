package com.dalratia.app.pipeline.auth

import com.dalratia.app.pipeline.PipelineMode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Manages cloud authentication tokens for Google Speech-to-Text
 */
class CloudTokenManager(
    private val tokenCache: TokenCache = TokenCache()
) {
    companion object {
        const val SPEECH_TOKEN_URL = "https://us-central1-token-proxy.example/getGoogleSpeechToken"
    }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Fetches a token from the specified URL and caches it
     * Returns Result with the token or error
     */
    private suspend fun fetchAndCacheToken(url: String, serviceName: String): Result<String> = withContext(Dispatchers.IO) {
        // Network errors, a non-JSON or empty body, and a missing "access_token" all end here as
        // Result.failure rather than propagating.
        return@withContext try {
            Logger2.info("Fetching $serviceName token from Firebase proxy...")

            // Get Firebase ID token for authentication
            val firebaseToken = getFirebaseIdToken()
            if (firebaseToken == null) {
                val errorMsg = "Failed to get Firebase ID token for authentication"
                Logger2.error(errorMsg)
                return@withContext Result.failure(Exception(errorMsg))
            }

            Logger2.info("Got Firebase ID token for authentication")

            // Call the cloud function endpoint with Firebase ID token
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $firebaseToken")
                .get()
                .build()

            // execute() blocks the thread. The surrounding withContext(Dispatchers.IO) keeps this
            // call off the caller's dispatcher.
            val response = httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            if (response.isSuccessful) {
                val json = JSONObject(responseBody)
                val token = json.getString("access_token")

                // Parse expiration time if available, otherwise default to 1 hour
                val expiresAt = if (json.has("expires_on")) {
                    json.getLong("expires_on")
                } else {
                    // The fallback is epoch milliseconds plus 3,600,000 ms, which is 60 minutes. A
                    // present "expires_on" is stored exactly as received.
                    System.currentTimeMillis() + 3600000 // 1 hour from now
                }

                // Cache the token
                tokenCache.putWithExpiry(url, token, expiresAt)

                // Only the token's length is logged, never its value.
                Logger2.info("Obtained $serviceName token (${token.length} chars)")
                Result.success(token)
            } else {
                // The failure message carries the raw response body, so that body also reaches the
                // log.
                val errorMsg = "$serviceName token request failed: ${response.code} ${response.message}. Response: $responseBody"
                Logger2.error(errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Logger2.error("Exception getting $serviceName token", e)
            Result.failure(e)
        }
    }

    /**
     * Gets a cached token or fetches a new one if expired/missing
     */
    private suspend fun getCachedOrFetchToken(url: String, serviceName: String): Result<String> {
        // The URL doubles as the cache key, so each endpoint has its own cached token.
        val cachedToken = tokenCache.getValidToken(url)
        if (cachedToken != null) {
            Logger2.info("$serviceName token from cache (expires in ${cachedToken.remainingSeconds}s)")

            // Let the cache refresh the token in the background if needed
            tokenCache.triggerBackgroundRefreshIfNeeded(url) {
                fetchAndCacheToken(url, serviceName)
            }

            return Result.success(cachedToken.token)
        }

        // No valid cached token, fetch a new one
        return fetchAndCacheToken(url, serviceName)
    }

    /**
     * Gets a Firebase ID token for authentication; currently always null
     */
    private suspend fun getFirebaseIdToken(): String? {
        return null
    }

    /**
     * Convenience method to get Google Speech token
     */
    suspend fun getGoogleToken(): Result<String> {
        // The service name only labels log lines.
        return getCachedOrFetchToken(SPEECH_TOKEN_URL, "Google Speech")
    }

    /**
     * Preemptively refreshes the Google Speech token in unencrypted mode
     */
    fun preemptivelyRefreshToken(mode: PipelineMode) {
        when (mode) {
            PipelineMode.UNENCRYPTED_MODE -> {
                // Fire-and-forget: the caller does not wait. A failed fetch returns Result.failure
                // and is not caught below. Only exceptions thrown outside fetchAndCacheToken reach
                // the catch.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Uses the cached Google token if still valid, otherwise fetches one
                        getGoogleToken()
                            .onSuccess { Logger2.info("Preemptively refreshed Google Speech token") }
                            .onFailure { Logger2.warn("Failed to preemptively refresh Google Speech token: ${it.message}") }
                    } catch (e: Exception) {
                        Logger2.warn("Failed to preemptively refresh Google Speech token: ${e.message}")
                    }
                }
            }
            else -> {
                // No refresh needed
            }
        }
    }
}
