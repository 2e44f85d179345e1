/*
 * Shows a note card's actions as a row of small clickable cards in a RecyclerView. setItems
 * supplies the CardAction list, onBindViewHolder fills each holder through bindAction and tags the
 * card with its position, and the click handler reads that tag back to find the action. Expand,
 * dismiss and play clicks go to the CardActionListener set through setListener, while every other
 * action fires its own PendingIntent. Views are inflated and icons loaded with a context wrapped
 * in the outlined-card theme.
 */
package com.dalratia.app.ui.contentcard;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;
import com.dalratia.app.velmenex.AudioCaptureAccessibilityService;
import com.squareup.picasso.Picasso;

import actions.CardAction;
import app.featureflags.ModeGate;

import java.util.List;

public class CardActionAdapter extends RecyclerView.Adapter<CardActionAdapter.CardActionViewHolder> {
    public CardActionListener listener;
    /**
     * Read by getItemCount, onBindViewHolder and the click handler, so setItems must be called
     * before the adapter is attached; the list is held by reference as given.
     */
    public List<CardAction> items;
    public Context themedContext;

    public static class CardActionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public MaterialCardView card;

        public CardActionViewHolder(View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.card);
            this.title = itemView.findViewById(R.id.title);
            this.icon = itemView.findViewById(R.id.icon);
        }

        /**
         * Swaps the icon and title between the pause and play forms; the card's content
         * description is copied from the new title so accessibility reads the current state rather
         * than the one it was bound with.
         */
        public void updatePlayState(boolean isPlaying) {
            if (isPlaying) {
                this.icon.setImageResource(R.drawable.phone_pause_button);
                this.icon.setScaleType(ScaleType.CENTER);
                this.title.setText(R.string.voicenote_action_pause);
                this.card.setContentDescription(this.title.getText());
            } else {
                this.icon.setImageResource(R.drawable.ic_play_outline_white_36dp);
                this.icon.setScaleType(ScaleType.CENTER);
                this.title.setText(R.string.voicenote_action_play);
                this.card.setContentDescription(this.title.getText());
            }
        }
    }

    class CardClickListener implements View.OnClickListener {
        CardClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder, so it indexes the items
            // list as it stood at the last bind.
            int pos = ((Integer) ((CardView) view).getTag()).intValue();
            CardAction action = CardActionAdapter.this.items.get(pos);
            // Expand, dismiss (delete the note) and play actions go to the listener, and their
            // placeholder PendingIntents are never sent. Without a listener, these clicks do nothing.
            if (action.isExpand()) {
                if (CardActionAdapter.this.listener != null) {
                    CardActionAdapter.this.listener.onCardSelected();
                }
            } else if (action.isDismiss()) {
                if (CardActionAdapter.this.listener != null) {
                    CardActionAdapter.this.listener.onDismissRequested();
                }
            } else if (action.isPlayAction()) {
                if (CardActionAdapter.this.listener != null) {
                    CardActionAdapter.this.listener.onPlayPauseClick();
                }
            } else {
                // Any other action, such as share, message or a classifier action, fires its
                // PendingIntent; if that intent was cancelled, send throws CanceledException,
                // which is printed and the click is otherwise dropped.
                PendingIntent intent = action.getPendingIntent();
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CardActionListener {
        void onPlayPauseClick();

        void onCollapseRequested();

        void onDismissRequested();

        void onEditRequested();

        void onCardSelected();
    }

    public CardActionAdapter(Context context) {
        // Wrapping once here means every inflated card and every loaded icon picks up the
        // outlined-card style, whatever theme the caller's context has.
        this.themedContext = new ContextThemeWrapper(context, R.style.Theme_SectionScoreboard_Dark_OutlinedCard);
    }

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    public CardActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.themedContext).inflate(R.layout.card_action, parent, false);
        CardActionViewHolder viewHolder = new CardActionViewHolder(itemView);
        // Each holder gets its own listener, but it keeps no state: the action is found from the
        // card's tag at click time.
        viewHolder.card.setOnClickListener(new CardClickListener());
        return viewHolder;
    }

    public void onBindViewHolder(CardActionViewHolder holder, int position) {
        bindAction(holder, this.items.get(position));
        // Set on every bind, because a recycled holder may be shown at a new position and its old
        // tag would send the click to the wrong action.
        holder.card.setTag(Integer.valueOf(position));
    }

    public final void bindAction(CardActionViewHolder holder, CardAction action) {
        String title = action.getTitle().toString();
        String contentDescription = action.getContentDescription().toString();
        Drawable iconDrawable = action.getIcon().loadDrawable(this.themedContext);
        holder.title.setText(title);
        holder.title.setContentDescription(contentDescription);
        holder.card.setContentDescription(contentDescription);
        // With touch exploration on, each card gets a minimum height of 48dp converted to pixels;
        // at density 2.0 that is 96 px.
        if (AudioCaptureAccessibilityService.isAccessibilityAndTouchExplorationEnabled(this.themedContext)) {
            holder.card.setMinimumHeight((int) (this.themedContext.getResources().getDisplayMetrics().density * 48.0f));
        }
        // Icon visibility, scale type and title visibility are set on every bind because holders
        // are recycled and would otherwise keep the previous action's state.
        holder.icon.setVisibility(View.VISIBLE);
        if (action.getDomain() == null || !ModeGate.isOnline()) {
            holder.icon.setImageDrawable(iconDrawable);
        } else {
            // With a domain and online mode, the domain's favicon is fetched into the icon view,
            // and the action's own icon shows as the placeholder while it loads.
            Picasso.get().load("https://www.google.com/s2/favicons?domain=" + action.getDomain()).placeholder(iconDrawable).into(holder.icon);
        }
        // Expand and play icons are centred at their own size. Favicons and classifier icons
        // of any size are scaled to fit.
        if (action.isPlayAction() || action.isExpand()) {
            holder.icon.setScaleType(ScaleType.CENTER);
        } else {
            holder.icon.setScaleType(ScaleType.FIT_CENTER);
        }
        // Icon-only buttons, whose titles are empty, hide the title view so it takes no space.
        if (title.isEmpty()) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(List<CardAction> items) {
        this.items = items;
    }

    public List<CardAction> getItems() {
        return this.items;
    }
}
