package app.jalravik;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Manages visual effects for the slide sheet transitions.
 */
public class EffectManager {
    public static final String TAG = "EffectManager";

    // List of effects to apply
    public List<SlideEffect> effects = new ArrayList<>();

    // Container views
    public View rootView;
    public View sheetContainer;
    public View backgroundEffectsContainer;
    public View blackBackground;
    public View unblurredBackground;
    public View blurredBackground;
    public View lightBlurBackground;
    public View mediumBlurBackground;
    public View dimmingOverlay;

    public EffectManager() {
    }

    /**
     * Add an effect to the manager. Effects are applied in the order they are added.
     *
     * @param effect Effect to add
     */
    public void addEffect(SlideEffect effect) {
        // Only effects already in the list when initialize runs receive bindViews. Add effects
        // before calling it.
        effects.add(effect);
        Logger2.debug("Added effect: " + effect.getClass().getSimpleName());
    }

    /**
     * Initialize all effects with the UI views.
     *
     * @param rootView Root view of the slide sheet layout
     * @param sheetContainer Container for the sheet
     * @param backgroundEffectsContainer Container for effect views
     * @param blackBackground Black background
     * @param blurredBackground Blurred screenshot background
     * @param lightBlurBackground Light blur background
     * @param mediumBlurBackground Medium blur background
     * @param unblurredBackground Unblurred screenshot background
     * @param dimmingOverlay Dimming overlay for background fade effect
     */
    public void initialize(View rootView, View sheetContainer, View backgroundEffectsContainer,
                           View blackBackground, View blurredBackground, View lightBlurBackground, View mediumBlurBackground,
                           View unblurredBackground, View dimmingOverlay) {
        this.rootView = rootView;
        this.sheetContainer = sheetContainer;
        this.backgroundEffectsContainer = backgroundEffectsContainer;
        this.blackBackground = blackBackground;
        this.unblurredBackground = unblurredBackground;
        this.blurredBackground = blurredBackground;
        this.lightBlurBackground = lightBlurBackground;
        this.mediumBlurBackground = mediumBlurBackground;
        this.dimmingOverlay = dimmingOverlay;

        // Initialize all effects with the view references in order
        for (SlideEffect effect : effects) {
            // Every effect gets the same full set of views, in list order. Each effect picks the
            // views it uses, and any may be null.
            effect.bindViews(rootView, sheetContainer, backgroundEffectsContainer,
                    blackBackground, blurredBackground, lightBlurBackground, mediumBlurBackground, unblurredBackground,
                    dimmingOverlay);
        }

        Logger2.debug("EffectManager initialized with " + effects.size() + " effects");
    }

    /**
     * Reset the capture of the given blur effect.
     *
     * @param blurEffect BlurEffect whose capture is reset
     */
    public void resetBlurCapture(BlurEffect blurEffect) {
        // Only clears the effect's capture state; it does not show any views.
        blurEffect.resetCapture();
    }

    /**
     * Set the blur to visible by either capturing a fresh screenshot or restoring the last captured blur,
     * then show the effect views.
     *
     * @param blurEffect BlurEffect to show
     * @param captureFresh true to capture a fresh screenshot, false to restore the previous blur
     */
    public void setBlurVisible(final BlurEffect blurEffect, boolean captureFresh) {
        // captureFresh takes a new screenshot. Otherwise the blur captured last time is shown
        // again.
        if (captureFresh) {
            blurEffect.captureScreenshot();
        } else {
            blurEffect.showBackground();
        }

        // Make sure background and effect views are visible
        showEffectViews();
    }

    /**
     * Apply all effects for the given progress.
     * Effects are applied in the order they were added.
     *
     * @param progress Current progress value
     */
    public void dispatchProgress(float progress) {
        // Apply effects in the order they were added
        for (SlideEffect effect : effects) {
            // All effects get the same raw progress. Each maps it through its own endProgress.
            effect.applyProgress(progress);
        }
    }

    /**
     * Make the background effects container visible.
     */
    public void showEffectViews() {
        Logger2.debug("Show effect views");
        // Requires initialize first. A null backgroundEffectsContainer throws here and in
        // hideEffectViews.
        backgroundEffectsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the background effects container.
     */
    public void hideEffectViews() {
        Logger2.debug("Hide effect views");
        backgroundEffectsContainer.setVisibility(View.GONE);
    }
}
