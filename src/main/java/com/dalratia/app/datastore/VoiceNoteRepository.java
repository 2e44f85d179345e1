package com.dalratia.app.datastore;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The one access point to the stored voice notes and quick contacts: the voice note database
 * (writes on its EXECUTOR) and the quick contact database, whose rows are rebuilt from the call log
 * (VoiceNoteUtils.loadQuickContacts) on its single-thread EXECUTOR.
 */
public class VoiceNoteRepository {
    public final VoiceNoteRoomDatabase voiceNoteDatabase;
    public final VoiceNoteDao voiceNoteDao;
    public final QuickContactRoomDatabase quickContactDatabase;
    public final QuickContactDao quickContactDao;
    public final LiveData<List<VoiceNote>> notesLiveData;

    public VoiceNoteRepository(Application application) {
        this.voiceNoteDatabase = VoiceNoteRoomDatabase.getDatabase(application);
        this.voiceNoteDao = voiceNoteDatabase.getVoiceNoteDao();
        this.quickContactDatabase = QuickContactRoomDatabase.getDatabase(application);
        this.quickContactDao = quickContactDatabase.getQuickContactDao();
        this.notesLiveData = voiceNoteDao.observeAll();
    }

    /** All notes, newest first, updated on every change to voice_notes. */
    public LiveData<List<VoiceNote>> getNotesLiveData() {
        return notesLiveData;
    }

    /** The notes as stored now, newest first (read on the calling thread). */
    public List<VoiceNote> getNotesSnapshot() {
        return voiceNoteDao.getAll();
    }

    /** Inserts the note, replacing a stored note with the same creation time. */
    public void saveVoiceNote(VoiceNote voiceNote) {
        VoiceNoteRoomDatabase.EXECUTOR.execute(() -> voiceNoteDao.insert(voiceNote));
    }

    public void saveNote(VoiceNote voiceNote) {
        saveVoiceNote(voiceNote);
    }

    public void deleteNote(VoiceNote voiceNote) {
        VoiceNoteRoomDatabase.EXECUTOR.execute(() -> voiceNoteDao.delete(voiceNote));
    }

    /**
     * Rebuilds the quick contacts from the call log and returns them as stored. Rows of a longer
     * earlier list are dropped first, so no stale (type, idx) row survives. Not on the main thread.
     */
    public List<QuickContact> getQuickContacts() {
        List<QuickContact> contacts = VoiceNoteUtils.loadQuickContacts();
        quickContactDatabase.clearAllTables();
        quickContactDao.insertAll(contacts);
        return quickContactDao.getAll();
    }

    /** The stored quick contacts; a rebuild from the call log is queued, and the data follows it. */
    public LiveData<List<QuickContact>> getQuickContactsLiveData() {
        QuickContactRoomDatabase.EXECUTOR.execute(this::getQuickContacts);
        return quickContactDao.observeAll();
    }

    /** Deletes every voice note and quick contact. */
    public void purgeAll() {
        VoiceNoteRoomDatabase.EXECUTOR.execute(voiceNoteDatabase::clearAllTables);
        QuickContactRoomDatabase.EXECUTOR.execute(quickContactDatabase::clearAllTables);
    }
}
