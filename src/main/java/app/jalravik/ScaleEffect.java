package app.jalravik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import logging.Logger2;

/**
 * Effect: Scale the screenshot from maxScale to minScale as progress goes from 0 to endProgress.
 * Uses pre-existing ImageView views from the layout.
 */
public class ScaleEffect extends SlideEffect {
    public static final String TAG = "JalraVikEffectScale";

    public final float minScale;
    public final float maxScale;
    public final float startProgress;
    public final float endProgress;

    public ViewGroup effectsContainer;
    public ImageView blurredImage;
    public ImageView unblurredImage;

    public float currentScale;

    public ScaleEffect(float minScale, float maxScale, float startProgress, float endProgress) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        // Starts at maxScale to match progress 0 before any progress arrives.
        this.currentScale = maxScale;
    }

    @Override
    public void bindViews(View rootView, View sheetContainer, View backgroundEffectsContainer, View blackBackground, View blurredBackground,
                          View lightBlurBackground, View mediumBlurBackground, View unblurredBackground, View dimmingOverlay) {
        // The views passed must be ImageViews and a ViewGroup, or null; anything else throws
        // ClassCastException.
        this.blurredImage = (ImageView) blurredBackground;
        this.unblurredImage = (ImageView) unblurredBackground;
        this.effectsContainer = (ViewGroup) backgroundEffectsContainer;

        // Apply initial settings
        if (blurredImage != null) {
            // Sets the progress-0 look at bind time so the first frame is right before any
            // applyProgress call.
            blurredImage.setScaleX(maxScale);
            blurredImage.setScaleY(maxScale);
        }
        if (unblurredImage != null) {
            unblurredImage.setScaleX(maxScale);
            unblurredImage.setScaleY(maxScale);
        }

        Logger2.debug("ScaleEffect initialized with pre-existing views from layout: blurred=" + (blurredImage != null) + ", unblurred=" + (unblurredImage != null));
    }

    @Override
    public void applyProgress(float progress) {
        // Calculate interpolated scale value
        float eased = Math.min(1.0f, progress / endProgress);
        // With max 1.0, min 0.9 and endProgress 0.5, progress 0.25 gives eased 0.5 and scale 0.95.
        // Past endProgress the scale stays at minScale.
        currentScale = maxScale - (eased * (maxScale - minScale));

        // Calculate vertical translation from the scale and 80% of the container height
        float translationY = 0;
        if (effectsContainer != null) {
            int containerHeight = effectsContainer.getHeight();
            // Height is 0 before layout, so the images are only scaled, not moved.
            if (containerHeight > 0) {
                // Half the height lost (or gained) by scaling 80% of the container height
                translationY = (1.0f - currentScale) * containerHeight * 0.8f / 2f;
            }
        }

        // Apply scale to both blurred and unblurred images
        if (blurredImage != null) {
            blurredImage.setScaleX(currentScale);
            blurredImage.setScaleY(currentScale);
            blurredImage.setTranslationY(translationY);
        }

        if (unblurredImage != null) {
            unblurredImage.setScaleX(currentScale);
            unblurredImage.setScaleY(currentScale);
            unblurredImage.setTranslationY(translationY);
        }
    }
}
