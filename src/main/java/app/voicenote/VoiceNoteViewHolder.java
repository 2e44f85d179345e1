package app.voicenote;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.ui.contentcard.CardViewContent;

/** Holds one note card of the stack and the offset it had when it expanded. */
public class VoiceNoteViewHolder extends RecyclerView.ViewHolder {
    public final CardViewContent card;
    public float savedScrollY;

    public VoiceNoteViewHolder(@NonNull CardViewContent card) {
        super(card);
        this.card = card;
    }

    /** Keeps the card's top offset in the list so collapsing can return to it. */
    public void saveScrollY() {
        savedScrollY = itemView.getTop();
    }

    public float getSavedScrollY() {
        return savedScrollY;
    }
}
