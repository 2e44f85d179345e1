/*
 * Shows a vertical list of voice-note cards, with its own layout manager and adapter created in
 * the constructor. At most one card is expanded at a time, and expandedPosition records which one.
 * Expanding saves the card's scroll offset, pins the card to the top and turns off vertical
 * scrolling through ExpandableManager. collapseAndRestoreScroll reverses all three steps. A right
 * swipe on a note card does not remove it; the card goes to the adapter's delegate and is rebound
 * in place.
 */
package com.dalratia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.dalratia.app.ui.contentcard.CardViewContent;

import androidx.annotation.NonNull;

import logging.Logger2;

import app.voicenote.VoiceNoteAdapter;
import app.voicenote.VoiceNoteItem;
import app.voicenote.VoiceNoteViewHolder;

import java.util.List;

public class ExpandableRecyclerView extends RecyclerView {
    /**
     * Sentinel for "no card expanded"; isExpanded and the swipe callback both compare against it.
     */
    public static final int NO_POSITION = -1;
    public final ExpandableManager layoutManager;
    public final VoiceNoteAdapter adapter;
    public int expandedPosition = NO_POSITION;
    public ItemTouchHelper itemTouchHelper;
    public ItemTouchHelper.SimpleCallback swipeCallback;

    public ExpandableRecyclerView(Context context) {
        this(context, null);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout manager and adapter must be set before initSwipeHelper, because the swipe
     * callback reads both through the static accessors once touches arrive.
     */
    public ExpandableRecyclerView(
            Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        layoutManager = new ExpandableManager(context);
        setLayoutManager(layoutManager);
        adapter = new VoiceNoteAdapter();
        setAdapter(adapter);
        initSwipeHelper();
    }

    public boolean isExpanded() {
        return expandedPosition != NO_POSITION;
    }

    /**
     * If the expanded card's holder is not currently attached, the saved offset cannot be read and
     * the scroll is not restored. Even so, the expanded state is cleared and scrolling is turned
     * back on.
     */
    public void collapseAndRestoreScroll() {
        if (expandedPosition != NO_POSITION) {
            VoiceNoteViewHolder viewHolder =
                    (VoiceNoteViewHolder) findViewHolderForAdapterPosition(expandedPosition);
            if (viewHolder != null) {
                float scrollY = viewHolder.getSavedScrollY();
                // The saved float offset is truncated toward zero by the int cast; for example,
                // 120.8 becomes 120.
                layoutManager.scrollToPositionWithOffset(expandedPosition, (int) scrollY);
            }
        }
        expandedPosition = NO_POSITION;
        layoutManager.setExpandable(true);
    }

    /**
     * Does nothing if cardView is not inside one of this list's holders. Otherwise it records the
     * holder's current scroll offset so collapse can return to it.
     */
    public void expandItem(CardViewContent cardView) {
        VoiceNoteViewHolder viewHolder = (VoiceNoteViewHolder) findContainingViewHolder(cardView);
        if (viewHolder != null) {
            viewHolder.saveScrollY();
            expandedPosition = viewHolder.getPosition();
            layoutManager.scrollToPositionWithOffset(expandedPosition, 0);
            // Disables vertical scrolling only after the scroll request, so the pinned card cannot
            // be scrolled away while it is expanded.
            layoutManager.setExpandable(false);
        }
    }

    /**
     * Position 0 may have no attached holder when the lookup runs; in that case no focus event is
     * sent.
     */
    public void sendFocusEvent() {
        scrollToPosition(0);
        VoiceNoteViewHolder firstCard =
                (VoiceNoteViewHolder) findViewHolderForAdapterPosition(0);
        if (firstCard != null) {
            Logger2.debug("Sending TYPE_VIEW_FOCUSED");
            firstCard.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Defers the expansion to the next global layout pass, when the holder for position exists.
     * The listener removes itself after its first callback whether or not the card expanded, so
     * each call expands at most once. A card already at expandedPosition is not expanded again.
     */
    public void expandOnLayout(int position, boolean clicked) {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getExpandedPosition(ExpandableRecyclerView.this) != position) {
                            VoiceNoteViewHolder viewHolder = (VoiceNoteViewHolder)
                                    findViewHolderForAdapterPosition(position);
                            if (viewHolder != null && viewHolder.card != null) {
                                viewHolder.card.expand(clicked);
                            }
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public void submitList(List<VoiceNoteItem> list) {
        Logger2.debug("currentList " + adapter.getCurrentList());
        Logger2.debug("submitList " + list);
        // Both lists are logged before the adapter receives the new one, so the old contents
        // appear in the log.
        adapter.submitList(list);
    }

    public void setCardViewDelegate(CardViewContent.CardViewDelegate delegate) {
        adapter.setDelegate(delegate);
    }

    public CardViewContent.CardViewDelegate getCardViewDelegate() {
        return adapter.getDelegate();
    }

    public List<VoiceNoteItem> getCurrentList() {
        return adapter.getCurrentList();
    }

    /**
     * The callback allows no drag directions and only rightward swipes. A swipe must cross 70% of
     * the item width, and fling thresholds are raised to 1.2 and 1.5 times their defaults, so a
     * short or slow fling does not count.
     */
    public final void initSwipeHelper() {
        swipeCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(
                            RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                        // Returning false rejects every drag-to-reorder move.
                        return false;
                    }

                    @Override
                    public float getSwipeThreshold(@NonNull ViewHolder viewHolder) {
                        return 0.7f;
                    }

                    @Override
                    public float getSwipeVelocityThreshold(float defaultValue) {
                        return defaultValue * 1.2f;
                    }

                    @Override
                    public float getSwipeEscapeVelocity(float defaultValue) {
                        return defaultValue * 1.5f;
                    }

                    @Override
                    public void onSwiped(ViewHolder viewHolder, int swipeDir) {
                        // A completed swipe does not remove the card; it hands the card to the
                        // delegate's onCardExpanded and rebinds it, which brings it back in place.
                        VoiceNoteViewHolder holder = (VoiceNoteViewHolder) viewHolder;
                        getExpandableAdapter(ExpandableRecyclerView.this)
                                .getDelegate()
                                .onCardExpanded(holder.card);
                        adapter.notifyItemChanged(holder.getBindingAdapterPosition());
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, ViewHolder viewHolder) {
                        // View types -2 and -3 always return 0. Type -1 (TYPE_NOTE) returns RIGHT
                        // only while no card is expanded. Any other type falls through to super.
                        if (viewHolder.getItemViewType() == -2) {
                            return 0;
                        }
                        if (viewHolder.getItemViewType() == -3) {
                            return 0;
                        }
                        if (viewHolder.getItemViewType() == VoiceNoteItem.TYPE_NOTE) {
                            // Cards cannot be swiped away while one of them is expanded
                            if (getExpandedPosition(ExpandableRecyclerView.this)
                                    != NO_POSITION) {
                                return 0;
                            }
                            return ItemTouchHelper.RIGHT;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }
                };

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * Static accessors that the anonymous callbacks use to reach the enclosing list's adapter and
     * expanded position.
     */
    public static VoiceNoteAdapter getExpandableAdapter(
            ExpandableRecyclerView recyclerView) {
        return recyclerView.adapter;
    }

    public static int getExpandedPosition(ExpandableRecyclerView recyclerView) {
        return recyclerView.expandedPosition;
    }

    /**
     * A vertical, non-reversed linear layout. Touch scrolling depends on canScrollVertically, so
     * setting expandable to false stops user scrolling without detaching the manager.
     */
    public class ExpandableManager extends LinearLayoutManager {
        public boolean expandable = true;

        public ExpandableManager(Context context) {
            super(context, RecyclerView.VERTICAL, false);
        }

        public void setExpandable(boolean expandable) {
            this.expandable = expandable;
        }

        @Override
        public boolean canScrollVertically() {
            return expandable && super.canScrollVertically();
        }
    }
}
