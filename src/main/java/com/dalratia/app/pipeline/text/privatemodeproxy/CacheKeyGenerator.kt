/*
 * Turns a salt and some text into a cache key: sixteen hex digits from the salt's SHA-256, then
 * one character per chunk of the text's UTF-8 bytes, each taken from a hash chained over all
 * earlier chunks.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy

import java.security.MessageDigest

object CacheKeyGenerator {
    fun buildCacheKey(cacheSalt: String, content: String): String {
        val saltDigest = sha256(cacheSalt.toByteArray(Charsets.UTF_8))
        val salt = saltDigest.take(8).joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
        val estimatedTokens = content.length / 4
        require(estimatedTokens <= 1_000_000) {
            "Context too large: ~$estimatedTokens tokens"
        }
        // Text under 64 characters gets the salt prefix alone, with no dash.
        if (estimatedTokens < 16) return salt

        var skipTokens = 16
        val tokenBytes = content.toByteArray(Charsets.UTF_8)
        var hash = saltDigest.copyOf()
        var cacheKey = "$salt-"
        var nextTokenCount = 0
        val base64Chars = PrivateModeConstants.BASE64_ALPHABET

        while (nextTokenCount + skipTokens <= tokenBytes.size / 4) {
            val start = nextTokenCount * 4
            val end = (nextTokenCount + skipTokens) * 4
            hash = sha256(hash + tokenBytes.copyOfRange(start, end))
            // The low six bits of the newest digest's last byte pick the character.
            cacheKey += base64Chars[hash.last().toInt() and 0x3F]

            nextTokenCount += skipTokens
            // The chunk size grows once the content passes these token counts.
            if (nextTokenCount == 1024) {
                skipTokens = 128
            } else if (nextTokenCount == 100096) {
                skipTokens = 512
            }
        }

        return cacheKey
    }

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
}
