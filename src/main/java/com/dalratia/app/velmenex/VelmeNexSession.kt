/*
 * Carries a session's phone number, call creation time, processing start time and voice notes, and
 * parcels them for transfer between processes. writeToParcel writes the fields in the exact order
 * the Parcel constructor reads them, so changing one without the other corrupts the data. CREATOR
 * routes unparcelling through that constructor.
 */
package com.dalratia.app.velmenex

import android.os.Parcel
import android.os.Parcelable
import com.dalratia.app.datastore.VoiceNote
import com.dalratia.app.datastore.VoiceNoteParcelable
import com.dalratia.app.datastore.VoiceNoteUtils
import kotlin.jvm.JvmField

/**
 * Passed via AIDL or serialized.
 * Provides context for the current or recent processing sessions.
 */
class VelmeNexSession : Parcelable {

    var phoneNumber: String? = null
    var callCreationTime = 0L

    /**
     * The time that processing started.
     */
    var startProcessingTime = 0L

    /**
     * Keyed by each note's creationTime, so a later note with the same creation time replaces the
     * earlier one.
     */
    private var voiceNotesById = HashMap<Long, VoiceNote>()

    constructor(phoneNumber: String?, callCreationTime: Long, startProcessingTime: Long) {
        this.phoneNumber = phoneNumber
        this.callCreationTime = callCreationTime
        this.startProcessingTime = startProcessingTime
        this.voiceNotesById = HashMap()
    }
    
    constructor(parcel: Parcel) {
        this.phoneNumber = parcel.readString()
        this.callCreationTime = parcel.readLong()
        this.startProcessingTime = parcel.readLong()
        
        @Suppress("UNCHECKED_CAST")
        val noteParcels = parcel.readArrayList(VoiceNoteParcelable::class.java.classLoader) as List<VoiceNoteParcelable>?
        voiceNotesById = HashMap()
        // Each read entry goes back through addVoiceNote, so duplicate creation times collapse
        // here too. A null list leaves the session without notes.
        noteParcels?.forEach { addVoiceNote(it) }
    }
    
    fun addVoiceNote(voiceNote: VoiceNote?) {
        if (voiceNote != null) {
            voiceNotesById[voiceNote.creationTime] = voiceNote
        }
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * Builds a new converted list on every read, in HashMap iteration order rather than insertion
     * order.
     */
    val voiceNotes: List<VoiceNoteParcelable>
        get() = voiceNotesById.values.map { VoiceNoteUtils.toParcelable(it) }.toList()
    
    /**
     * The phone number is masked, and only the two timestamps are printed.
     */
    override fun toString(): String {
        return "phoneNumber=***" +
            ", creationTime=" + callCreationTime +
            ", startProcessingTime=" + startProcessingTime
    }
    
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(phoneNumber)
        out.writeLong(callCreationTime)
        out.writeLong(startProcessingTime)
        out.writeList(voiceNotes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VelmeNexSession> {
            override fun createFromParcel(parcel: Parcel): VelmeNexSession {
                return VelmeNexSession(parcel)
            }

            override fun newArray(size: Int): Array<VelmeNexSession?> {
                return arrayOfNulls(size)
            }
        }
    }
}
