/*
 * Binds the settings_page layout, whose MotionLayout root is also exposed as settingsMotionLayout.
 * It has seven looked-up children: a SettingsGridView, a ViewPager2, a DotsIndicatorView, a
 * PromptEditCardView, a TextView, a FrameLayout and a SwipeEducationView. Both inflate overloads
 * create the tree and hand it to bind, which looks the children up by id, casts the root for
 * settingsMotionLayout, and calls the constructor once all are found. Several field names differ
 * from their ids and constructor parameter names, so the id-to-field mapping is defined only in
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalratia.app.R;
import com.dalratia.app.ui.SwipeEducationView;
import com.dalratia.app.ui.settingspage.settings.SettingsGridView;
import com.dalratia.app.ui.settingspage.suggestions.carousel.DotsIndicatorView;
import com.dalratia.app.ui.settingspage.suggestions.promptedit.PromptEditCardView;

/**
 * View binding for the Settings page.
 */
public final class SettingsPageBinding implements ViewBinding {
    /** The root view of this binding. */
    @NonNull public final MotionLayout rootView;
    /** A grid of settings buttons. */
    @NonNull public final SettingsGridView settingsGrid;
    /** A carousel of cards. */
    @NonNull public final ViewPager2 cardCarousel;
    /** Page indicator dots for the card carousel. */
    @NonNull public final DotsIndicatorView dotsIndicator;
    /** A card that allows the user to edit their prompt. */
    @NonNull public final PromptEditCardView promptCard;
    /** The settings header text. */
    @NonNull public final TextView settingsHeader;
    /** The root motion layout. */
    @NonNull public final MotionLayout settingsMotionLayout;
    /** A container for the swipe education view. */
    @NonNull public final FrameLayout swipeEducationContainer;
    /** The swipe education view. */
    @NonNull public final SwipeEducationView swipeEducationView;

    /**
     * Parameter names do not all match the fields: buttonsContainer goes to settingsGrid,
     * settingsHeaderText to settingsHeader and swipeEducationViewSettings to swipeEducationView.
     * Arguments are stored without checks.
     */
    public SettingsPageBinding(
        @NonNull MotionLayout rootView,
        @NonNull SettingsGridView buttonsContainer,
        @NonNull ViewPager2 cardCarousel,
        @NonNull DotsIndicatorView dotsIndicator,
        @NonNull PromptEditCardView promptCard,
        @NonNull TextView settingsHeaderText,
        @NonNull MotionLayout settingsMotionLayout,
        @NonNull FrameLayout swipeEducationContainer,
        @NonNull SwipeEducationView swipeEducationViewSettings) {
        this.rootView = rootView;
        this.settingsGrid = buttonsContainer;
        this.cardCarousel = cardCarousel;
        this.dotsIndicator = dotsIndicator;
        this.promptCard = promptCard;
        this.settingsHeader = settingsHeaderText;
        this.settingsMotionLayout = settingsMotionLayout;
        this.swipeEducationContainer = swipeEducationContainer;
        this.swipeEducationView = swipeEducationViewSettings;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsPageBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // parent only supplies layout params at this point. The addView call does the attaching
        // and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.settings_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsPageBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break reports the first missing view. For example, with
        // dots_indicator absent, the grid and carousel are found and the exception names
        // dots_indicator.
        missingId: {
            // The settings grid is found under buttons_container, not under an id named after the
            // grid.
            id = R.id.buttons_container;
            SettingsGridView settingsGrid = ViewBindings.findChildViewById(rootView, id);
            if (settingsGrid == null) {
                break missingId;
            }

            id = R.id.card_carousel;
            ViewPager2 cardCarousel = ViewBindings.findChildViewById(rootView, id);
            if (cardCarousel == null) {
                break missingId;
            }

            id = R.id.dots_indicator;
            DotsIndicatorView dotsIndicator = ViewBindings.findChildViewById(rootView, id);
            if (dotsIndicator == null) {
                break missingId;
            }

            id = R.id.prompt_card;
            PromptEditCardView promptCard = ViewBindings.findChildViewById(rootView, id);
            if (promptCard == null) {
                break missingId;
            }

            // The header TextView comes from settings_header_text.
            id = R.id.settings_header_text;
            TextView settingsHeader = ViewBindings.findChildViewById(rootView, id);
            if (settingsHeader == null) {
                break missingId;
            }

            // The root is the motion layout itself, taken by cast. A root of another type throws
            // ClassCastException here, after five lookups and before the last two.
            MotionLayout settingsMotionLayout = (MotionLayout) rootView;

            id = R.id.swipe_education_container;
            FrameLayout swipeEducationContainer = ViewBindings.findChildViewById(rootView, id);
            if (swipeEducationContainer == null) {
                break missingId;
            }

            // This id carries a _settings suffix that the field name drops.
            id = R.id.swipe_education_view_settings;
            SwipeEducationView swipeEducationView = ViewBindings.findChildViewById(rootView, id);
            if (swipeEducationView == null) {
                break missingId;
            }

            // rootView and settingsMotionLayout are passed the same object.
            return new SettingsPageBinding((MotionLayout) rootView, settingsGrid, cardCarousel,
                    dotsIndicator, promptCard, settingsHeader, settingsMotionLayout,
                    swipeEducationContainer, swipeEducationView);
        }
        // Turns the failing int id into its package-qualified name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
