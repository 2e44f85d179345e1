package com.dalratia.app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.dalratia.app.entitlement.EntitlementGate
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class SettingsDataSerializer : Serializer<SettingsData> {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Evaluated once when the serializer is built, so later entitlement changes don't alter it:
     * entitled gives ALERT, otherwise HOLD. Arguments follow SettingsData's constructor order, and
     * the named scamDetectionMode must stay fifth for the later positional ones to compile.
     */
    override val defaultValue: SettingsData = SettingsData(
        0,
        null,
        null,
        null,
        scamDetectionMode = if (EntitlementGate.isEntitled()) ScamProtectionMode.ALERT.value else ScamProtectionMode.HOLD.value,
        0.0F,
        null,
        -1,
        "BASIC",
        0
    )

    override suspend fun readFrom(input: InputStream): SettingsData {
        try {
            return json.decodeFromString(
                SettingsData.serializer(),
                input.readBytes().decodeToString()
            )
        } catch (serialization: SerializationException) {
            // Decoding failures are surfaced as corruption, not as a generic read error.
            throw CorruptionException("Unable to read Settings", serialization)
        }
    }

    override suspend fun writeTo(t: SettingsData, output: OutputStream) {
        withContext(Dispatchers.IO) {
            output.write(
                json.encodeToString(SettingsData.serializer(), t).encodeToByteArray()
            )
        }
    }
}
