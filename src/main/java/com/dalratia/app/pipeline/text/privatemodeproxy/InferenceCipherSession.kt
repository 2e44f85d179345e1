/*
 * Encrypts requests and decrypts responses with AES-GCM under one shared secret, sending each
 * message as a quoted hex string "id:nonce:iv:ciphertext". A session draws a random twelve-byte
 * nonce once. For every message it binds that nonce plus a per-direction counter into the
 * authenticated data, while each message gets its own random IV. Both sides must therefore handle
 * messages in the same order, and a session encrypts its requests before decrypting any response.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class InferenceCipherSession(
    val secret: ByteArray,
    val id: String,
) {
    /**
     * Sent in every request but not used as the GCM IV; on decryption this local value, not the
     * one in the message, goes into the authenticated data.
     */
    val nonce = MessageCodec.generateNonce()
    private var requestCounter = 0U
    private var responseCounter = 0U

    fun encryptRequest(plaintext: String): String {
        // Resetting the response counter lifts this block again.
        check(responseCounter == 0U) {
            "Can't encrypt another request after decrypting a response"
        }
        val encrypted = MessageCodec.encryptMessage(
            plainText = plaintext,
            inferenceSecret = secret,
            inferenceSecretID = id,
            nonce = nonce,
            counter = requestCounter,
        )
        requestCounter += 1u
        return encrypted
    }

    fun resetResponseCounter() {
        responseCounter = 0u
    }

    fun decryptResponse(ciphertext: String): String {
        val decrypted = MessageCodec.decryptMessage(
            cipherText = ciphertext,
            inferenceSecret = secret,
            nonce = nonce,
            counter = responseCounter,
        )
        // A tag mismatch throws from doFinal first, so a failed decryption leaves the counter
        // unchanged and the next attempt reuses it.
        responseCounter += 1u
        return decrypted
    }

    companion object MessageCodec {
        const val NONCE_LENGTH = 12
        const val TAG_LENGTH_BITS = 128

        fun encryptMessage(
            plainText: String,
            inferenceSecret: ByteArray,
            inferenceSecretID: String,
            nonce: ByteArray,
            counter: UInt,
        ): String {
            val iv = generateNonce()
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(inferenceSecret, "AES"),
                GCMParameterSpec(TAG_LENGTH_BITS, iv),
            )
            // Authenticated data only: a different nonce or counter on the other side makes
            // doFinal reject the message.
            cipher.updateAAD(appendCounter(nonce, counter))
            val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            return "\"$inferenceSecretID:${toHex(nonce)}:${toHex(iv)}:${toHex(cipherText)}\""
        }

        fun decryptMessage(
            cipherText: String,
            inferenceSecret: ByteArray,
            nonce: ByteArray,
            counter: UInt,
        ): String {
            // The id and nonce fields count toward the four parts but are not read here.
            val parts = cipherText.trim('"').split(":")
            require(parts.size == 4) {
                "Invalid message format: expected format '\"id:nonce:iv:cipher\"'"
            }
            val iv = hexToBytes(parts[2])
            val encrypted = hexToBytes(parts[3])
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(inferenceSecret, "AES"),
                GCMParameterSpec(TAG_LENGTH_BITS, iv),
            )
            cipher.updateAAD(appendCounter(nonce, counter))
            return String(cipher.doFinal(encrypted))
        }

        fun extractId(cipherText: String): String {
            val parts = cipherText.trim('"').split(":")
            require(parts.size != 0) {
                "Invalid message format: expected format '\"id:nonce:iv:cipher\"'"
            }
            return parts[0]
        }

        fun extractNonce(cipherText: String): ByteArray {
            val parts = cipherText.trim('"').split(":")
            require(parts.size == 4) {
                "Invalid message format: expected format '\"id:nonce:iv:cipher\"'"
            }
            return hexToBytes(parts[1])
        }

        /**
         * Twelve random bytes, used both for session nonces and for per-message IVs.
         */
        fun generateNonce(): ByteArray = ByteArray(NONCE_LENGTH).also { SecureRandom().nextBytes(it) }

        /**
         * Appends the counter little-endian, so counter 258 adds bytes 02 01 00 00 and a
         * twelve-byte nonce yields sixteen bytes.
         */
        private fun appendCounter(nonce: ByteArray, counter: UInt): ByteArray {
            val counterBytes = ByteArray(4)
            counterBytes[0] = counter.toByte()
            counterBytes[1] = (counter shr 8).toByte()
            counterBytes[2] = (counter shr 16).toByte()
            counterBytes[3] = (counter shr 24).toByte()
            return nonce + counterBytes
        }

        private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }

        private fun hexToBytes(hex: String): ByteArray {
            require(hex.length % 2 == 0) { "Must have an even length" }
            // A pair that is not hex makes toInt throw NumberFormatException.
            return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        }
    }
}
