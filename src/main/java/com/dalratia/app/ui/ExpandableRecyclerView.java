package com.dalratia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;

import com.dalratia.app.ui.contentcard.CardViewContent;

import metadata.P_2;

import logging.Logger2;

import app.voicenote.VoiceNoteAdapter;
import app.voicenote.VoiceNoteItem;
import app.voicenote.VoiceNoteViewHolder;

import java.util.List;

/**
 * Vertical list of voice note cards with at most one card expanded at a time. While a card is
 * expanded, vertical scrolling is off and cards cannot be swiped.
 */
public class ExpandableRecyclerView extends RecyclerView {
    public static final int NO_POSITION = -1;
    public final ExpandableManager layoutManager;
    public final VoiceNoteAdapter adapter;
    /**
     * NO_POSITION means no card is expanded.
     */
    public int expandedPosition = NO_POSITION;
    public m_2 itemTouchHelper;
    public m_2.i_2 swipeCallback;

    public ExpandableRecyclerView(Context context) {
        this(context, null);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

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
     * Returns to the offset saved when the card expanded. Scrolling is re-enabled and the state is
     * reset even when nothing was expanded.
     */
    public void collapseAndRestoreScroll() {
        if (expandedPosition != NO_POSITION) {
            VoiceNoteViewHolder viewHolder =
                    (VoiceNoteViewHolder) g0(expandedPosition);
            float scrollY = viewHolder.getSavedScrollY();
            // The int cast truncates the saved offset toward zero.
            layoutManager.scrollToPositionWithOffset(expandedPosition, (int) scrollY);
        }
        expandedPosition = NO_POSITION;
        layoutManager.setExpandable(true);
    }

    /**
     * The scroll offset is saved before the list moves, so collapsing can return to where the user
     * was. The card is pinned at the top and scrolling is locked. If no holder is found for
     * cardView, nothing changes.
     */
    public void expandItem(CardViewContent cardView) {
        VoiceNoteViewHolder viewHolder = (VoiceNoteViewHolder) b0(cardView);
        if (viewHolder != null) {
            viewHolder.saveScrollY();
            expandedPosition = viewHolder.getPosition();
            layoutManager.scrollToPositionWithOffset(expandedPosition, 0);
            layoutManager.setExpandable(false);
        }
    }

    public void sendFocusEvent() {
        C1(0);
        VoiceNoteViewHolder firstCard =
                (VoiceNoteViewHolder) g0(0);
        // The focus event goes only to the holder at adapter position 0, and only when one is
        // returned.
        if (firstCard != null) {
            Logger2.D("Sending TYPE_VIEW_FOCUSED");
            firstCard.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Expansion waits for the next global layout, when a holder for position may exist. The
     * listener removes itself after one call whether or not it expanded anything, and it skips
     * position if that card is already expanded.
     */
    public void expandOnLayout(int position, boolean clicked) {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getExpandedPosition(ExpandableRecyclerView.this) != position) {
                            VoiceNoteViewHolder viewHolder = (VoiceNoteViewHolder)
                                    g0(position);
                            if (viewHolder != null && viewHolder.card != null) {
                                viewHolder.card.expand(clicked);
                            }
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public void submitList(List<VoiceNoteItem> list) {
        Logger2.e("currentList " + adapter.f());
        Logger2.e("submitList " + list);
        adapter.h(list);
    }

    public void setCardViewDelegate(CardViewContent.CardViewContentDelegate delegate) {
        adapter.setDelegate(delegate);
    }

    public CardViewContent.CardViewContentDelegate getCardViewDelegate() {
        return adapter.getDelegate();
    }

    public List<VoiceNoteItem> getCurrentList() {
        return adapter.f();
    }

    public final void initSwipeHelper() {
        swipeCallback =
                new m_2.i_2(0, 8) {
                    @Override
                    public boolean A(
                            RecyclerView recyclerView, F_2 viewHolder, F_2 target) {
                        return false;
                    }

                    @Override
                    public float n(@P_2 F_2 viewHolder) {
                        return 0.7f;
                    }

                    @Override
                    public float o(float defaultValue) {
                        return defaultValue * 1.2f;
                    }

                    @Override
                    public float m(float defaultValue) {
                        return defaultValue * 1.5f;
                    }

                    @Override
                    public void D(F_2 viewHolder, int swipeDir) {
                        // A completed swipe does not remove the card; it hands the card to the
                        // delegate's onCardExpanded.
                        VoiceNoteViewHolder holder = (VoiceNoteViewHolder) viewHolder;
                        getExpandableAdapter(ExpandableRecyclerView.this)
                                .getDelegate()
                                .onCardExpanded(holder.card);
                    }

                    @Override
                    public int F(RecyclerView recyclerView, F_2 viewHolder) {
                        // View types -2 and -3 always return 0. Type -1 returns 8 only while no
                        // card is expanded. Any other type falls through to super.
                        if (viewHolder.getItemViewType() == -2) {
                            return 0;
                        }
                        if (viewHolder.getItemViewType() == -3) {
                            return 0;
                        }
                        if (viewHolder.getItemViewType() == -1) {
                            // Cards cannot be swiped away while one of them is expanded
                            if (getExpandedPosition(ExpandableRecyclerView.this)
                                    != NO_POSITION) {
                                return 0;
                            }
                            return 8;
                        }
                        return super.F(recyclerView, viewHolder);
                    }
                };

        itemTouchHelper = new m_2(swipeCallback);
        itemTouchHelper.m(this);
    }

    public static VoiceNoteAdapter getExpandableAdapter(
            ExpandableRecyclerView recyclerView) {
        return recyclerView.adapter;
    }

    public static int getExpandedPosition(ExpandableRecyclerView recyclerView) {
        return recyclerView.expandedPosition;
    }

    /**
     * The expandable flag gates vertical scrolling: false blocks it regardless of super.
     * expandItem clears it and collapseAndRestoreScroll sets it again.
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
