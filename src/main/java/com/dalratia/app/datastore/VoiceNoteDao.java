/*
 * Room data-access interface for voice_notes, with blocking and observable reads that both sort
 * newest first by creation_time, a single-note upsert that replaces a note with the same key, and
 * a delete by that key.
 */
package com.dalratia.app.datastore;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VoiceNoteDao {
    // ==== Methoden ====
    @Query("SELECT * FROM voice_notes ORDER BY creation_time DESC")
    LiveData<List<VoiceNote>> observeAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VoiceNote voiceNote);

    @Delete
    void delete(VoiceNote voiceNote);

    @Query("SELECT * FROM voice_notes ORDER BY creation_time DESC")
    List<VoiceNote> getAll();
}
