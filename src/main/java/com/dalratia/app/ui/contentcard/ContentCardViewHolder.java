/*
 * Hosts a stack of note cards in an ExpandableRecyclerView and acts as the delegate for every card
 * in it. Expand requests and closes change the list's expansion and then report the list's new
 * expanded state, while open, change and dismiss events pass the card's note on to the
 * ContentCardCallbacks. setVoiceNotes feeds the list, and scrollToExpandedItem and collapseAll let
 * the owner drive expansion from outside.
 */
package com.dalratia.app.ui.contentcard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.R;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.ui.ExpandableRecyclerView;
import com.dalratia.app.ui.NestedScrollableHost;

import app.voicenote.VoiceNoteList;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * ViewHolder for a container item that hosts `CardViewContent` cards inside a nested
 * `ExpandableRecyclerView`.
 *
 * <p>Card lifecycle and interaction events are forwarded to a `ContentCardCallbacks`
 * implementation.
 */
public class ContentCardViewHolder extends RecyclerView.ViewHolder implements CardViewContent.CardViewDelegate {
    public ExpandableRecyclerView list;
    public ContentCardCallbacks delegate;
    public NestedScrollableHost scrollHost;

    public interface ContentCardCallbacks {
        void onExpansionChanged(boolean expanded);

        void onNoteChanged(VoiceNote voiceNote);

        void onNoteOpened(VoiceNote voiceNote);

        void onNoteDeleted(VoiceNote voiceNote);
    }

    /**
     * The stack itself is made neither clickable nor focusable, while the item view is marked
     * important for accessibility.
     */
    public ContentCardViewHolder(@NonNull View itemView, ContentCardCallbacks delegate) {
        super(itemView);
        ExpandableRecyclerView stack = itemView.findViewById(R.id.content_card_stack);
        this.list = stack;
        stack.setNestedScrollingEnabled(true);
        this.list.setHasFixedSize(false);
        this.list.setCardViewDelegate(this);

        this.list.setClickable(false);
        this.list.setFocusable(false);
        this.list.setFocusableInTouchMode(false);

        this.scrollHost = itemView.findViewById(R.id.scroll_host);

        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        this.delegate = delegate;
    }

    public static ContentCardViewHolder create(ViewGroup parent, ContentCardCallbacks delegate) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_note_list_single, parent, false);
        return new ContentCardViewHolder(view, delegate);
    }

    @Override
    public void onCardExpanded(CardViewContent view) {
        // An already expanded stack is collapsed first, then the opened note is reported.
        if (this.list.isExpanded()) {
            onCardClosed(view);
        }
        this.delegate.onNoteOpened(view.getData());
    }

    @Override
    public void onCardRequestExpand(CardViewContent view) {
        this.list.expandItem(view);

        // Notify coordinator of expansion state change
        if (this.delegate != null) {
            // The state is read after expandItem, so the callback reports the result of the
            // request rather than the state before it.
            this.delegate.onExpansionChanged(this.list.isExpanded());
        }
    }

    @Override
    public void onCardChanged(CardViewContent view) {
        this.delegate.onNoteChanged(view.getData());
    }

    @Override
    public void onCardClosed(CardViewContent view) {
        this.list.collapseAndRestoreScroll();

        // Notify coordinator of expansion state change
        if (this.delegate != null) {
            this.delegate.onExpansionChanged(this.list.isExpanded());
        }
    }

    @Override
    public void onCardDismissed(CardViewContent view) {
        this.delegate.onNoteDeleted(view.getData());
    }

    /**
     * Returns true only when noteId is a real id and a note with that id is in the list's current
     * items; the list is then asked to expand that index, smoothly if requested.
     */
    public boolean scrollToExpandedItem(long noteId, boolean smooth) {
        if (noteId != RecyclerView.NO_ID) {
            int index = VoiceNoteList.findNoteIndexById(this.list.getCurrentList(), noteId);
            if (index >= 0) {
                this.list.expandOnLayout(index, smooth);
                return true;
            }
        }
        return false;
    }

    /**
     * Collapses the stack, sends a focus event from the list, then reports the expansion state
     * read after the collapse.
     */
    public void collapseAll() {
        this.list.collapseAndRestoreScroll();
        this.list.sendFocusEvent();
        if (this.delegate != null) {
            this.delegate.onExpansionChanged(this.list.isExpanded());
        }
    }

    /**
     * Each call wraps the notes in a fresh VoiceNoteList before submitting it.
     */
    public void setVoiceNotes(List<VoiceNote> notes) {
        VoiceNoteList noteList = new VoiceNoteList(notes);
        list.submitList(noteList);
    }
}
