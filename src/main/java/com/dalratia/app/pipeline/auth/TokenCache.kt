/*
 * Holds one token per key in a concurrent map, each with an absolute expiry in epoch milliseconds,
 * and reads return an entry only while it is unexpired. put gives every token a fixed one-hour
 * lifetime, while putWithExpiry takes the caller's time; both replace any earlier entry for the
 * key. triggerBackgroundRefreshIfNeeded uses a second map as a per-key flag, so only one refresh
 * coroutine runs for a key at a time, and ttlMillis sets how close to expiry that refresh starts.
 */
package com.dalratia.app.pipeline.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import java.util.concurrent.ConcurrentHashMap

class TokenCache(private val ttlMillis: Long = DEFAULT_TTL_MS) {

    private val tokens = ConcurrentHashMap<String, CachedToken>()
    private val refreshing = ConcurrentHashMap<String, Boolean>()

    data class CachedToken(
        val token: String,
        val expiresAt: Long
    ) {
        fun isValid(): Boolean = System.currentTimeMillis() < expiresAt

        fun isExpiringWithin(ms: Long): Boolean {
            // True once the token is within ms of expiry: with ms of five minutes, a token
            // expiring at 10:00 reports true from just after 9:55.
            return System.currentTimeMillis() > (expiresAt - ms)
        }

        val remainingSeconds: Long
            get() = (expiresAt - System.currentTimeMillis()) / 1000
    }

    fun getValidToken(key: String): CachedToken? {
        val cached = tokens[key]
        return if (cached != null && cached.isValid()) cached else null
    }

    fun put(key: String, token: String) {
        val expiresAt = System.currentTimeMillis() + DEFAULT_EXPIRY_MS
        putWithExpiry(key, token, expiresAt)
    }

    fun putWithExpiry(key: String, token: String, expiresAt: Long) {
        tokens[key] = CachedToken(token, expiresAt)
        Logger2.debug("Cached token for $key (expires in ${(expiresAt - System.currentTimeMillis()) / 1000}s)")
    }

    fun remove(key: String) {
        tokens.remove(key)
    }

    fun clear() {
        tokens.clear()
        Logger2.debug("Cache cleared")
    }

    fun size(): Int = tokens.size

    /**
     * Starts at most one background refresh per key once its token is within [ttlMillis] of expiring.
     */
    fun triggerBackgroundRefreshIfNeeded(key: String, onRefresh: suspend () -> Unit) {
        val cached = tokens[key] ?: return
        // putIfAbsent returns null only to the caller that sets the flag, so concurrent calls for
        // one key launch a single refresh.
        if (cached.isExpiringWithin(ttlMillis) && refreshing.putIfAbsent(key, true) == null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Logger2.debug("Background refresh triggered for $key")
                    onRefresh()
                    Logger2.debug("Background refresh completed for $key")
                } catch (e: Exception) {
                    Logger2.warn("Background refresh failed for $key: ${e.message}")
                } finally {
                    // The flag is cleared in finally, so a failed refresh does not block later
                    // ones.
                    refreshing.remove(key)
                }
            }
        }
    }

    companion object {
        const val CACHE_NAME = "TokenCache"
        const val DEFAULT_TTL_MS = 5 * 60 * 1000L
        const val DEFAULT_EXPIRY_MS = 60 * 60 * 1000L
    }
}
