/*
 * Parses and checks license tokens made of three dot-separated parts: a fixed prefix, a base64url
 * JSON payload, and an Ed25519 signature over the payload bytes, checked against an embedded
 * public key. verify computes every check independently and passes all the flags to
 * LicenseResultFactory, which chooses the result by priority. Decoding and verification errors
 * become null or false instead of exceptions, so any input string produces a LicenseResult.
 */
package com.dalratia.app.entitlement.web

import com.dalratia.app.entitlement.LicensePayload
import java.util.Base64
import kotlinx.serialization.json.Json
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

object LicenseToken {
    private const val PREFIX = "NAILLIC1"
    private const val SIGNING_KEY_HEX =
        "c9c06063744f2e2150399b42d6d6ea4ded506ee875afc32e77484a443fc374af"

    private val json = Json {
        // Unknown fields in the payload JSON are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }

    sealed class LicenseResult {
        data class Ok(val payload: LicensePayload, val rawToken: String) : LicenseResult()
        object Malformed : LicenseResult()
        object BadSignature : LicenseResult()
        object CustomerMismatch : LicenseResult()
    }

    // Token layout: PREFIX.payload.signature, with base64url parts; the signature covers the payload bytes.
    fun verify(rawToken: String, expectedCustomerId: String?): LicenseResult {
        // Surrounding whitespace is removed before splitting, and this trimmed string is what Ok
        // carries as rawToken.
        val token = rawToken.trim()
        val parts = token.split('.')
        // Exactly three parts are required; "a.b" or "a.b.c.d" returns Malformed before any
        // decoding.
        if (parts.size != 3) {
            return LicenseResult.Malformed
        }

        val prefixMatches = parts[0] == PREFIX
        val headerBytes = parts[1].decodeBase64()
        val headerDecoded = headerBytes != null

        val signatureBytes = parts[2].decodeBase64()
        val signatureDecoded = signatureBytes != null

        val payload = headerBytes?.decodePayload()
        val payloadParsed = payload != null

        // The signature is checked over the decoded payload bytes, not a re-serialized payload, so
        // the payload must match the signed bytes exactly.
        val signatureValid = headerBytes != null &&
            signatureBytes != null &&
            verifySignature(headerBytes, signatureBytes)

        val customerIdAvailable = expectedCustomerId != null
        // A null expected id is still rejected, through customerIdAvailable.
        val customerMatches = payload?.let { it.sub == expectedCustomerId } == true

        return LicenseResultFactory.create(
            prefixMatches,
            headerDecoded,
            signatureDecoded,
            payloadParsed,
            signatureValid,
            customerIdAvailable,
            customerMatches,
            payload,
            token
        )
    }

    private fun String.decodeBase64(): ByteArray? =
        try {
            // The URL decoder needs '-' and '_' and accepts missing padding; '+', '/' or other
            // invalid input throws IllegalArgumentException and yields null.
            Base64.getUrlDecoder().decode(this)
        } catch (_: IllegalArgumentException) {
            null
        }

    private fun ByteArray.decodePayload(): LicensePayload? =
        try {
            // kotlinx SerializationException extends IllegalArgumentException, so invalid or
            // incomplete JSON lands in this catch.
            json.decodeFromString(LicensePayload.serializer(), decodeToString())
        } catch (_: IllegalArgumentException) {
            null
        }

    private fun verifySignature(headerBytes: ByteArray, signatureBytes: ByteArray): Boolean {
        // Ed25519 signatures are 64 bytes, so any other length fails before a verifier is built.
        if (signatureBytes.size != 64) return false

        return try {
            // The key is rebuilt on each call from the decoded bytes, starting at offset 0.
            val publicKey = Ed25519PublicKeyParameters(hexToBytes(SIGNING_KEY_HEX), 0)
            val verifier = Ed25519Signer()
            verifier.init(false, publicKey)
            verifier.update(headerBytes, 0, headerBytes.size)
            verifier.verifySignature(signatureBytes)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The output length is hex.length / 2 rounded down, so an odd trailing character is ignored:
     * "0aF" gives the single byte 0x0A.
     */
    private fun hexToBytes(hex: String): ByteArray {
        val bytes = ByteArray(hex.length / 2)
        for (index in bytes.indices) {
            bytes[index] = ((Character.digit(hex[index * 2], 16) shl 4) +
                Character.digit(hex[index * 2 + 1], 16)).toByte()
        }
        return bytes
    }
}
