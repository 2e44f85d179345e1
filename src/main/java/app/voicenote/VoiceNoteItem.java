package app.voicenote;

import com.dalratia.app.datastore.VoiceNote;

/**
 * One row of the notes stack: a voice note card (view type -1, swipeable). Types -2 and -3 are the
 * stack's rows that are not cards and cannot be swiped.
 */
public class VoiceNoteItem {
    public static final int TYPE_NOTE = -1;

    public final int viewType;
    public final VoiceNote note;

    public VoiceNoteItem(VoiceNote note) {
        this(TYPE_NOTE, note);
    }

    public VoiceNoteItem(int viewType, VoiceNote note) {
        this.viewType = viewType;
        this.note = note;
    }

    @Override
    public String toString() {
        return "VoiceNoteItem(" + viewType + ", " + (note == null ? null : note.creationTime) + ")";
    }
}
