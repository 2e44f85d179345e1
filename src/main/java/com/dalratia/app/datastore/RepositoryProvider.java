/*
 * Gives static access to one VoiceNoteRepository, built from the application instance on first use
 * and cached in a static field; every other method delegates to it.
 */
package com.dalratia.app.datastore;

import androidx.lifecycle.LiveData;

import com.dalratia.app.ApplicationImpl;

import java.util.List;

public class RepositoryProvider {
    public static VoiceNoteRepository repository;

    public static List<QuickContact> getQuickContacts() {
        return getRepository().getQuickContacts();
    }

    public static LiveData<List<QuickContact>> getQuickContactsLiveData() {
        return getRepository().getQuickContactsLiveData();
    }

    public static VoiceNoteRepository getRepository() {
        if (repository == null) {
            // Built only when no repository is cached, so later calls reuse this one.
            repository = new VoiceNoteRepository(ApplicationImpl.getInstance());
        }
        return repository;
    }

    public static void saveVoiceNote(VoiceNote voiceNote) {
        getRepository().saveVoiceNote(voiceNote);
    }

    public static void purgeAll() {
        getRepository().purgeAll();
    }
}
