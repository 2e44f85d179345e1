package com.dalratia.app.pipeline.text.embeddings

/** Scam risk across calls: what a call showed is kept for [WINDOW_SECONDS], and a later call with risk alerts sooner. */
object RiskTracker {
    const val WINDOW_SECONDS = 30L * 24 * 60 * 60

    enum class Kind { SCAM, ORG }

    data class Entry(val time: Long, val kind: Kind)

    data class RiskState(val alerted: Boolean, val isOrg: Boolean) {
        companion object {
            @JvmField
            val INITIAL = RiskState(alerted = false, isOrg = false)
        }
    }

    /** One scored window: the detector's verdict, its risk and organisation cues, an organisation named, a strong cue. */
    data class Event(val scam: Boolean, val riskCues: Int, val orgCues: Int, val orgNamed: Boolean, val strong: Boolean)

    data class Update(val state: RiskState, val shouldAlert: Boolean)

    fun record(crossRisk: Boolean, state: RiskState, event: Event): Update {
        val isOrg = state.isOrg || event.orgNamed || event.orgCues > 0
        val alert = event.scam || event.strong || (crossRisk && (event.riskCues > 0 || isOrg))
        return Update(RiskState(state.alerted || alert, isOrg), alert)
    }

    /** Whether an earlier call within the window left a risk entry. */
    fun isCross(entries: List<Entry>, nowSec: Long): Boolean = entries.any { nowSec - it.time < WINDOW_SECONDS }

    /** [entries] still in the window, with this call's state added. */
    fun update(entries: List<Entry>, state: RiskState, nowSec: Long): List<Entry> =
        entries.filter { nowSec - it.time < WINDOW_SECONDS } +
            listOfNotNull(Entry(nowSec, Kind.SCAM).takeIf { state.alerted }, Entry(nowSec, Kind.ORG).takeIf { state.isOrg })
}
