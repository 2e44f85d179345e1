package com.dalratia.app.pipeline.text.embeddings

import logging.Logger2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Persists the accumulator's evidence with a timestamp and restores it decayed by
 * its age, so it survives a restart.
 */
class ScamFilterCarry(private val file: File) {

    /** Writes [logM] and [timeSec] to a temp file and renames it over [file]; failures are only logged. */
    fun save(logM: Long, timeSec: Long) {
        try {
            // The temp file sits beside the target, so a failed write leaves the previous carry
            // under the target's name.
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(JsonObject().apply { addProperty("logM", logM); addProperty("time", timeSec) }.toString())
            if (!tmp.renameTo(file)) Logger2.warn("Scam filter carry not saved")
        } catch (e: Exception) {
            Logger2.warn("Scam filter carry not saved: %s", e.javaClass.simpleName)
        }
    }

    /** The age-decayed evidence to resume from, or 0 when nothing usable is carried. */
    fun restore(nowSec: Long): Long = try {
        if (file.exists()) {
            val o = JsonParser.parseString(file.readText()).asJsonObject
            // Age is counted in whole days by integer division, so less than a day decays nothing.
            // A missing key makes get return null, and the read throws into the catch below.
            ScamFilter.decayLogM(o.get("logM").asLong, (nowSec - o.get("time").asLong) / 86400)
        } else {
            0
        }
    } catch (e: Exception) {
        Logger2.warn("Scam filter carry unreadable, starting from zero: %s", e.javaClass.simpleName)
        0
    }

    companion object {
        const val FILE_NAME = "scam-filter-carry.json"
    }
}
