/*
 * Wraps an inflated education card in a RecyclerView view holder and keeps a count label in step
 * with the integer held by BadgeCounter. create() fills the label once, then refreshes it through
 * a LiveData observer that is added when the card is attached to a window and removed when it is
 * detached. release() runs the dialer card through onResume then onPause, asks the education view
 * to show itself if first time, and resets the counter.
 */
package app.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.R;
import com.dalratia.app.ui.SwipeEducationView;
import com.dalratia.app.ui.dialer.CardViewDialer;

import androidx.annotation.NonNull;

import analytics.BadgeCounter;

public class EducationViewHolder extends RecyclerView.ViewHolder {
    public CardViewDialer cardView;
    public SwipeEducationView educationView;

    public EducationViewHolder(@NonNull View itemView, CardViewDialer cardView) {
        super(itemView);
        this.cardView = cardView;
        educationView = itemView.findViewById(R.id.swipe_education);
    }

    public static EducationViewHolder create(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_education, parent, false);
        CardViewDialer cardView = root.findViewById(R.id.card_dialer);
        TextView countLabel = root.findViewById(R.id.item_count);

        // The lambda captures the label and root, so the same update runs at creation and on every
        // later change.
        Runnable refresh = () -> updateCountLabel(countLabel, root);
        refresh.run();

        // Refresh the label whenever the count changes while the card is attached
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Observer<Integer> observer = count -> onCountChanged(refresh, count);
        // The process lifecycle owner is never destroyed, so removal on detach is what stops
        // updates to this card.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                BadgeCounter.getCount().observe(owner, observer);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                BadgeCounter.getCount().removeObserver(observer);
            }
        });

        return new EducationViewHolder(root, cardView);
    }

    public void release() {
        if (cardView != null) {
            cardView.onResume();
            cardView.onPause();
        }
        if (educationView != null) educationView.showIfFirstTime();
        BadgeCounter.reset();
    }

    public static void updateCountLabel(TextView countLabel, ViewGroup root) {
        Integer badgeInt = BadgeCounter.getCount().getValue();
        // A null value means the counter holds nothing yet; INVISIBLE keeps the label's layout
        // space, unlike GONE.
        if (badgeInt == null) {
            countLabel.setVisibility(View.INVISIBLE);
        } else {
            int count = badgeInt;
            if (count > 0) {
                // For a count of 3, the 3 is passed both as the plural quantity and as the format
                // argument.
                countLabel.setText(root.getResources().getQuantityString(R.plurals.logbook_missed_count, count, count));
            } else {
                countLabel.setText(R.string.logbook_happy_stuff);
            }
            countLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new count is not used; refresh reads the current value again from BadgeCounter.
     */
    public static void onCountChanged(Runnable refresh, Integer count) {
        refresh.run();
    }
}
