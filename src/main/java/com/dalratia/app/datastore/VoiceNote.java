/*
 * Room entity for the voice_notes table, where each row is one recording tied to a phone number
 * and a call. It carries the audio file name, transcript, optional summary and illustration path,
 * plus processing_state and processing_pid columns. creationTime identifies a note and also sets
 * its natural order, and the helper getters decide which text and image a note exposes.
 */
package com.dalratia.app.datastore;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * creation_time is the primary key, so two notes with the same creationTime cannot coexist. The
 * DAO's REPLACE insert overwrites the older note, and its delete matches on this value alone.
 */
@Entity(indices = {@Index(value = { "creation_time", "phone_number" }, unique = true)}, tableName = "voice_notes")
public class VoiceNote implements Comparable<VoiceNote> {
    // ==== Instanzvariablen ====
    @ColumnInfo(name = "phone_number")
    public String phoneNumber;
    @ColumnInfo(name = "call_creation_time")
    public long callCreationTime;
    @ColumnInfo(name = "file_name")
    public String fileName;
    @PrimaryKey
    @ColumnInfo(name = "creation_time")
    public long creationTime;
    @ColumnInfo(name = "start_recording_time")
    public long startRecordingTime;
    @ColumnInfo(name = "text")
    public String text;
    @ColumnInfo(name = "text_summary")
    public String textSummary;
    @ColumnInfo(name = "illustration_file", defaultValue = "NULL")
    public String illustrationFile;
    @ColumnInfo(name = "display_name")
    public String displayName;
    @ColumnInfo(name = "processing_state", defaultValue = "NULL")
    public String processingState;
    @ColumnInfo(name = "processing_pid", defaultValue = "0")
    public int processingPid;


    // processingState and processingPid are not parameters, so they start as null and 0. The DAO
    // sets them from the row after calling this constructor.
    public VoiceNote(String phoneNumber, long callCreationTime, String fileName, long creationTime, long startRecordingTime, String text, String textSummary, String illustrationFile, String displayName) {
        this.phoneNumber = phoneNumber;
        this.callCreationTime = callCreationTime;
        this.fileName = fileName;
        this.creationTime = creationTime;
        this.startRecordingTime = startRecordingTime;
        this.text = text;
        this.textSummary = textSummary;
        this.illustrationFile = illustrationFile;
        this.displayName = displayName;
    }

    // to sort the voice notes
    @Override
    public int compareTo(VoiceNote anotherVoiceNote) {
        // Sorts ascending by creationTime, so a sorted list starts with the oldest note; the DAO
        // queries return the opposite order.
        return Long.compare(this.creationTime, anotherVoiceNote.creationTime);
    }

    // Copy constructor
    public VoiceNote(VoiceNote other) {
        // Copies all eleven fields, including the two the main constructor leaves out. Strings are
        // immutable, so sharing their references is enough.
        this.phoneNumber = other.phoneNumber;
        this.callCreationTime = other.callCreationTime;
        this.fileName = other.fileName;
        this.creationTime = other.creationTime;
        this.startRecordingTime = other.startRecordingTime;
        this.text = other.text;
        this.textSummary = other.textSummary;
        this.illustrationFile = other.illustrationFile;
        this.displayName = other.displayName;
        this.processingState = other.processingState;
        this.processingPid = other.processingPid;
    }

    public String getIllustrationFile() {
        // Only an absolute path, one starting with "/", counts. A relative name, an empty string
        // or null gives null.
        return illustrationFile != null && illustrationFile.startsWith("/") ? illustrationFile : null;
    }

    public String getSummaryOrTranscript() {
        // TextUtils.isEmpty treats null and "" alike, so an empty summary falls back to the
        // transcript, which may itself be null.
        return !TextUtils.isEmpty(textSummary) ? textSummary : text;
    }

    public boolean hasIllustration() {
        return getIllustrationFile() != null;
    }

}
