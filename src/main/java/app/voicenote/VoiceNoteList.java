package app.voicenote;

import com.dalratia.app.datastore.VoiceNote;

import java.util.ArrayList;
import java.util.List;

/** The notes as rows of the stack, one card each, in the order given. */
public class VoiceNoteList extends ArrayList<VoiceNoteItem> {

    public VoiceNoteList(List<VoiceNote> notes) {
        super(notes == null ? 0 : notes.size());
        if (notes != null) {
            for (VoiceNote note : notes) {
                add(new VoiceNoteItem(note));
            }
        }
    }

    /** The index of the card whose note has this id (its creationTime), or -1. */
    public static int findNoteIndexById(List<VoiceNoteItem> items, long id) {
        for (int i = 0; i < items.size(); i++) {
            VoiceNoteItem item = items.get(i);
            if (item.note != null && item.note.creationTime == id) {
                return i;
            }
        }
        return -1;
    }
}
