/*
 * Fades in a dimming overlay as a slide progresses: bindViews keeps the overlay view handed in by
 * the caller, and each later applyProgress call sets its alpha from how far progress has reached
 * toward endProgress.
 */
package app.jalravik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger2;

/**
 * Effect: Change the alpha of the dimming overlay from 0% to 100% as progress goes from 0 to endProgress.
 * Uses the existing View from the layout.
 */
public class DimmingEffect extends SlideEffect {
    public static final String TAG = "JalraVikEffectDimming";

    public final Context context;
    public final float startProgress;
    public final float endProgress;

    public ViewGroup rootView;
    public View dimmingOverlay;
    public float alpha = 0f;

    public DimmingEffect(Context context, float startProgress, float endProgress) {
        this.context = context;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    @Override
    public void bindViews(View rootView, View sheetContainer, View backgroundEffectsContainer, View blackBackground, View blurredBackground,
                          View lightBlurBackground, View mediumBlurBackground, View unblurredBackground, View dimmingOverlay) {
        Logger2.debug("Initialized");

        // rootView must be a ViewGroup, or this cast throws.
        this.rootView = (ViewGroup) rootView;
        this.dimmingOverlay = dimmingOverlay;
    }

    @Override
    public void applyProgress(float progress) {
        // Does nothing until bindViews has supplied an overlay.
        if (dimmingOverlay == null) return;

        // With endProgress 0.5, progress 0.25 gives alpha 0.5, and any progress from 0.5 up stays
        // at 1.
        alpha = Math.min(1.0f, progress / endProgress);
        dimmingOverlay.setAlpha(alpha);
    }
}
