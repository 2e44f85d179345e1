/*
 * Holds static helpers for voice notes and quick contacts. They compare notes field by field,
 * check whether a note's audio file exists, and convert between call-list entries and QuickContact
 * rows. loadQuickContacts turns the recent, missed and frequent lists into rows keyed by type and
 * position. filterByType turns stored rows of one type back into contact entries.
 */
package com.dalratia.app.datastore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.CallListManager;

import analytics.ContactList;

import java.util.Objects;

import logging.Logger2;

public class VoiceNoteUtils {
    public static final String TAG = "VoiceNoteUtils";

    /**
     * Lists match only when they have equal size and equal notes at each index, so the same notes
     * in another order differ; two empty lists match.
     */
    public static boolean sameNoteLists(List<VoiceNote> list, List<VoiceNote> list2) {
        if (list.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list2.size(); i++) {
            if (!isSameNote(list.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Full comparison: times exactly, and text fields through Objects.equals. Each call
     * logs. processingState and processingPid are not compared.
     */
    public static boolean isSameNote(VoiceNote voiceNote, VoiceNote voiceNote2) {
        Logger2.debug("equals");
        return voiceNote.callCreationTime == voiceNote2.callCreationTime && voiceNote.creationTime == voiceNote2.creationTime && voiceNote.startRecordingTime == voiceNote2.startRecordingTime && Objects.equals(voiceNote.phoneNumber, voiceNote2.phoneNumber) && Objects.equals(voiceNote.fileName, voiceNote2.fileName) && Objects.equals(voiceNote.text, voiceNote2.text) && Objects.equals(voiceNote.textSummary, voiceNote2.textSummary) && Objects.equals(voiceNote.displayName, voiceNote2.displayName) && Objects.equals(voiceNote.illustrationFile, voiceNote2.illustrationFile);
    }

    /**
     * Compares only the times, phone number, file name and display name, and does not log; notes
     * whose text, summary or illustration differ still match.
     */
    public static boolean isSameNoteBasic(VoiceNote voiceNote, VoiceNote voiceNote2) {
        return voiceNote.callCreationTime == voiceNote2.callCreationTime && voiceNote.creationTime == voiceNote2.creationTime && voiceNote.startRecordingTime == voiceNote2.startRecordingTime && Objects.equals(voiceNote.phoneNumber, voiceNote2.phoneNumber) && Objects.equals(voiceNote.fileName, voiceNote2.fileName) && Objects.equals(voiceNote.displayName, voiceNote2.displayName);
    }

    /**
     * Keeps the input order; the third entry field is always passed as null.
     */
    public static List<ContactList.ContactEntry> filterByType(List<QuickContact> quickContacts, int type) {
        ArrayList arrayList = new ArrayList();
        for (QuickContact quickContact : quickContacts) {
            if (quickContact.type == type) {
                arrayList.add(new ContactList.ContactEntry(quickContact.phoneNumber, quickContact.displayName, null, quickContact.lookupKey, quickContact.photoId, quickContact.photoUri));
            }
        }
        return arrayList;
    }

    public static List<QuickContact> loadQuickContacts() {
        // Reloaded first so that the three getters below return fresh data.
        CallListManager.getInstance().reload();
        List<QuickContact> quickContacts = new ArrayList<>();
        List<ContactList.ContactEntry> recentCalls = CallListManager.getInstance().getRecentCalls();
        int size = recentCalls.size();
        for (int i = 0; i < size; i++) {
            ContactList.ContactEntry contactEntry = recentCalls.get(i);
            // idx is the position within its own list, so (type, idx) is unique; for example, two
            // recent calls and one missed call give (RECENT, 0), (RECENT, 1) and (MISSED, 0).
            quickContacts.add(new QuickContact(contactEntry.getPhoneNumber(), contactEntry.getDisplayName(), QuickContact.TYPE_RECENT, i, contactEntry.getLookupKey(), contactEntry.getPhotoId(), contactEntry.getPhotoUri()));
        }
        List<ContactList.ContactEntry> missedContacts = CallListManager.getInstance().getMissedContacts();
        size = missedContacts.size();
        for (int i = 0; i < size; i++) {
            ContactList.ContactEntry contactEntry = missedContacts.get(i);
            quickContacts.add(new QuickContact(contactEntry.getPhoneNumber(), contactEntry.getDisplayName(), QuickContact.TYPE_MISSED, i, contactEntry.getLookupKey(), contactEntry.getPhotoId(), contactEntry.getPhotoUri()));
        }
        List<ContactList.ContactEntry> frequentContacts = CallListManager.getInstance().getFrequentContacts();
        size = frequentContacts.size();
        for (int i = 0; i < size; i++) {
            ContactList.ContactEntry contactEntry = frequentContacts.get(i);
            quickContacts.add(new QuickContact(contactEntry.getPhoneNumber(), contactEntry.getDisplayName(), QuickContact.TYPE_FREQUENT, i, contactEntry.getLookupKey(), contactEntry.getPhotoId(), contactEntry.getPhotoUri()));
        }
        return quickContacts;
    }

    public static boolean hasAudioFile(VoiceNote voiceNote) {
        // A note without a file name counts as having no audio.
        if (voiceNote.fileName == null) {
            return false;
        }
        // Only existence is checked, not whether the file can be read or holds any data.
        return new File(voiceNote.fileName).exists();
    }

    public static boolean isMissingFile(VoiceNote voiceNote) {
        return !hasAudioFile(voiceNote);
    }

    /**
     * Null in gives null out; otherwise the fields are copied into a new parcelable.
     */
    public static VoiceNoteParcelable toParcelable(@androidx.annotation.Nullable VoiceNote voiceNote) {
        if (voiceNote != null) {
            return new VoiceNoteParcelable(voiceNote);
        }
        return null;
    }

    public static void removeMissingFiles(List<VoiceNote> list) {
        // Removes in place, so the list must be mutable; each note costs one file system check.
        list.removeIf(note -> isMissingFile(note));
    }
}
