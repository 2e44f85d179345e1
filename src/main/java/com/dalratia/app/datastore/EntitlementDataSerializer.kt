/*
 * Converts EntitlementData to and from UTF-8 JSON for DataStore, and turns undecodable content
 * into the CorruptionException that DataStore expects for a corrupt file.
 */
package com.dalratia.app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class EntitlementDataSerializer : Serializer<EntitlementData> {
    private val json = Json {
        // Keys in stored JSON that have no matching field are skipped instead of failing the read.
        ignoreUnknownKeys = true
        // Fields at their default values are still written, so watermarkMs 0 appears explicitly in
        // the output.
        encodeDefaults = true
    }

    /**
     * All fields null and watermarkMs 0.
     */
    override val defaultValue: EntitlementData = EntitlementData()

    override suspend fun readFrom(input: InputStream): EntitlementData {
        try {
            return json.decodeFromString(
                EntitlementData.serializer(),
                input.readBytes().decodeToString()
            )
        } catch (serialization: SerializationException) {
            // Only SerializationException is wrapped, so other exceptions, such as I/O errors,
            // reach the caller unchanged.
            throw CorruptionException("Unable to read EntitlementData", serialization)
        }
    }

    override suspend fun writeTo(t: EntitlementData, output: OutputStream) {
        withContext(Dispatchers.IO) {
            output.write(
                json.encodeToString(EntitlementData.serializer(), t).encodeToByteArray()
            )
        }
    }
}
