/*
 * Exposes the repository's voice notes to the UI together with the selected note id. notesData
 * merges two sources. A change in the note list publishes a copy of the new list, and a change in
 * selection republishes a copy of the current list so observers redraw. Snapshots, counts and all
 * writes go straight to the repository.
 */
package com.dalratia.app.datastore;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceNoteViewModel extends AndroidViewModel {
    public final LiveData<List<VoiceNote>> notes;
    public final MediatorLiveData<List<VoiceNote>> notesData;
    public final VoiceNoteRepository repository;
    public final MutableLiveData<Long> selectedId;

    public VoiceNoteViewModel(@NonNull Application application) {
        super(application);
        // -1 is the starting id and also what getSelectedId returns when no value is set.
        this.selectedId = new MutableLiveData<>(-1L);
        this.notesData = new MediatorLiveData<>();
        this.repository = RepositoryProvider.getRepository();
        LiveData<List<VoiceNote>> notesLiveData = this.repository.getNotesLiveData();
        this.notes = notesLiveData;
        // Observers get an empty list, not null, before the repository first emits.
        this.notesData.setValue(Collections.emptyList());
        this.notesData.addSource(notesLiveData, list -> onNotesChanged(list));
        this.notesData.addSource(this.selectedId, id -> onSelectedIdChanged(id));
    }

    public void saveNote(VoiceNote voiceNote) {
        this.repository.saveNote(voiceNote);
    }

    public LiveData<List<VoiceNote>> getNotes() {
        return this.notesData;
    }

    public List<VoiceNote> getNotesSnapshot() {
        return this.repository.getNotesSnapshot();
    }

    public int getNoteCount() {
        List<VoiceNote> notesSnapshot = getNotesSnapshot();
        // A null snapshot counts as zero notes.
        return notesSnapshot != null ? notesSnapshot.size() : 0;
    }

    public long getSelectedId() {
        Long value = this.selectedId.getValue();
        if (value != null) {
            return value.longValue();
        }
        return -1L;
    }

    public void deleteNote(VoiceNote voiceNote) {
        this.repository.deleteNote(voiceNote);
    }

    public final void onNotesChanged(List<VoiceNote> list) {
        // Null and empty both become the shared immutable empty list; otherwise a new list is
        // published, so observers get a new object each time.
        if (list == null || list.isEmpty()) {
            this.notesData.setValue(Collections.emptyList());
        } else {
            this.notesData.setValue(new ArrayList(list));
        }
    }

    // Re-publishes the current notes when the selection changes.
    public final void onSelectedIdChanged(Long id) {
        List<VoiceNote> current = this.notesData.getValue();
        // The id is not read; the same notes are published as a new list, or the empty list when
        // there are none.
        if (current == null || current.isEmpty()) {
            this.notesData.setValue(Collections.emptyList());
        } else {
            this.notesData.setValue(new ArrayList(current));
        }
    }

    public void setSelectedId(long id) {
        this.selectedId.setValue(Long.valueOf(id));
    }
}
