/*
 * Encrypts and decrypts the top-level fields of a JSON object one at a time with an
 * InferenceCipherSession. Fields named in the exclusion set are copied unchanged. The rest are
 * visited in key order, and each gets a sequence number counting up from 0, so both directions
 * must see the same keys and exclusion set for the numbers to line up. The companion makes random
 * Base64 keys.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.util.Base64

class JsonFieldEncryptor(
    private val gson: Gson
) {
    fun decryptResponseFields(
        requestJson: String,
        cipher: InferenceCipherSession,
        doNotEncryptFields: Set<String>
    ): String {
        val fields = JsonParser.parseString(requestJson).asJsonObject
        val output = JsonObject()

        // Copy fields that are not encrypted as-is
        for (fieldName in doNotEncryptFields) {
            if (fields.has(fieldName)) {
                output.add(fieldName, fields.get(fieldName))
            }
        }

        val nonce = cipher.nonce

        // Decrypt the remaining fields one by one in key order, each with the next sequence number
        val sortedEncryptFields = fields.entrySet().sortedBy { it.key }
        // Example: with keys model, messages and temperature, and model excluded, messages gets
        // seq 0 and temperature gets seq 1.
        var seq = 0u
        for ((fieldKey, fieldValue) in sortedEncryptFields) {
            if (fieldKey !in doNotEncryptFields) {
                // Each encrypted value must be a JSON primitive; the decrypted plaintext is stored
                // back as a JSON string and is not re-parsed.
                val fieldJsonString = fieldValue.asString

                output.addProperty(
                    fieldKey,
                    InferenceCipherSession.decryptMessage(fieldJsonString, cipher.secret, nonce, seq)
                )

                seq++
            }
        }

        return output.toString()
    }

    fun encryptRequestFields(
        requestJson: String,
        cipher: InferenceCipherSession,
        doNotEncryptFields: Set<String>
    ): String {
        val fields = JsonParser.parseString(requestJson).asJsonObject
        val output = JsonObject()

        // Copy fields that should not be encrypted as-is
        for (fieldName in doNotEncryptFields) {
            if (fields.has(fieldName)) {
                output.add(fieldName, fields.get(fieldName))
            }
        }

        // Encrypt the remaining fields one by one in key order, each with the next sequence number
        val sortedEncryptFields = fields.entrySet().sortedBy { it.key }
        var seq = 0u
        for ((fieldKey, fieldValue) in sortedEncryptFields) {
            if (fieldKey !in doNotEncryptFields) {
                // Temperature is encrypted as its bare primitive text, so 0.7 becomes 0.7 and a
                // string loses its quotes; every other field is encrypted as its JSON text, so
                // strings keep their quotes.
                val fieldJsonString = when (fieldKey) {
                    "temperature" -> fieldValue.asString
                    else -> fieldValue.toString()
                }

                val encrypted = InferenceCipherSession.encryptMessage(
                    fieldJsonString, cipher.secret, cipher.id, cipher.nonce, seq
                )

                // The cipher output is parsed so that it nests as JSON rather than as a quoted
                // string.
                output.add(fieldKey, JsonParser.parseString(encrypted))

                seq++
            }
        }

        return output.toString()
    }

    companion object {
        /**
         * Generates a random 256-bit key, Base64-encoded.
         */
        fun generateRandomKey(): String {
            // 32 bytes give a 44-character Base64 string, including one padding '='.
            val key = ByteArray(32)
            SecureRandom().nextBytes(key)
            return Base64.getEncoder().encodeToString(key)
        }
    }
}
