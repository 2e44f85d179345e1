/*
 * Stores a list of RiskTracker entries in one file as a JSON array of objects with "time" and
 * "kind" fields. load and save work independently of each other. Both catch every exception and
 * log only its class name, so callers get an empty list or a skipped write instead of an error.
 * After clear deletes the file, load returns an empty list.
 */
package com.dalratia.app.pipeline.text.embeddings

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import logging.Logger2
import java.io.File

class ScamSignalMemory(private val file: File) {
    fun clear() {
        file.delete()
    }

    fun load(): List<RiskTracker.Entry> = try {
        if (!file.exists()) {
            emptyList()
        } else {
            JsonParser.parseString(file.readText()).asJsonArray.mapNotNull { element ->
                val obj = element.asJsonObject
                // Kinds are matched by enum name, and mapNotNull drops an element whose kind is
                // missing or unknown instead of failing the whole load.
                RiskTracker.Kind.entries.firstOrNull { it.name == obj.get("kind")?.asString }?.let { kind ->
                    RiskTracker.Entry(obj.get("time").asLong, kind)
                }
            }
        }
    } catch (e: Exception) {
        // Any other parse error, such as a root that is not an array or a missing time field,
        // discards every entry, not just the bad one.
        Logger2.warn("Scam signal memory unreadable, starting empty: %s", e.javaClass.simpleName)
        emptyList()
    }

    fun save(mem: List<RiskTracker.Entry>) {
        try {
            val arr = JsonArray()
            for (entry in mem) {
                arr.add(JsonObject().apply {
                    addProperty("time", entry.time)
                    addProperty("kind", entry.kind.name)
                })
            }
            // Write to a temporary file first, then move it over the real one
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(arr.toString())
            // When the rename fails, the old file is left untouched.
            if (!tmp.renameTo(file)) {
                Logger2.warn("Scam signal memory not saved")
            }
        } catch (e: Exception) {
            Logger2.warn("Scam signal memory not saved: %s", e.javaClass.simpleName)
        }
    }

    companion object {
        const val FILE_NAME = "scam-signal-memory.json"

        @JvmStatic
        fun nowSeconds(): Long = System.currentTimeMillis() / 1000
    }
}
